/*
 * Declares a reader that pulls typed values out by integer index. Some reads are keyed by a
 * FieldContext and others by a Record. Nested reads yield a FieldValue, and two reads go through a
 * ValueResolver with an extra object argument.
 */
package app.reader;

import data.Record;
import field.FieldContext;
import resolve.ValueResolver;

import com.google.android.gms.measurement.internal.c0_2;

public interface FieldReader {
  String readString(FieldContext fieldContext, int i);

  c0_2 getSchema();

  void prepare(FieldContext fieldContext);

  int size(FieldContext fieldContext);

  long readLong(FieldContext fieldContext, int i);

  byte readByte(Record record, int i);

  boolean readBoolean(Record record, int i);

  char readChar(Record record, int i);

  int readInt(FieldContext fieldContext, int i);

  FieldValue readNested(Record record, int i);

  double readDouble(Record record, int i);

  Object readValueWith(FieldContext fieldContext, int i, ValueResolver valueResolver, Object obj);

  short readShort(Record record, int i);

  Object readValueFrom(FieldContext fieldContext, int i, ValueResolver valueResolver, Object obj);

  float readFloat(Record record, int i);
}
