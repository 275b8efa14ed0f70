/*
 * Declares one value that converts to each primitive or to a string, reports null or empty,
 * resolves through a ValueResolver and yields a FieldReader for a context.
 */
package app.reader;

import field.FieldContext;
import resolve.ValueResolver;

public interface FieldValue {
  double asDouble();

  boolean isNull();

  char asChar();

  FieldValue withContext(FieldContext fieldContext);

  int asInt();

  Object resolve(ValueResolver valueResolver);

  String asString();

  long asLong();

  boolean isEmpty();

  FieldReader toAccessor(FieldContext fieldContext);

  byte asByte();

  short asShort();

  float asFloat();
}
