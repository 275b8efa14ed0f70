/*
 * Collects static helpers, reached through the companion of an abstract class. Most of them write
 * fields into an Android Parcel in a tagged layout, where each field starts with a header int that
 * holds a field id and either a fixed size or a marker saying a length int follows. Field writers
 * write nothing at all for a null value. Variable-length writers reserve the length slot with
 * beginHeader and fill it in with finishHeader once the payload is written, so those two calls
 * must wrap exactly one payload. The other helpers stand alone: bitmap decoding with EXIF
 * rotation, geometry distances, hex and MD5 output, header parsing, strict integer reading from a
 * buffered source, class lookups and an undispatched coroutine start.
 */
package app.util3

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import app.util.helpers.AppUtils
import codec.ByteStringFactory
import concurrent.FutureResult
import continuation.BaseContinuation
import coroutine.CoroutineState
import files.FileUtils
import formatting.LenientFormatter
import functions.BinaryFunction
import functions.UnaryFunction
import futures.DeferredResolver
import geo.Point
import http.HeaderList
import http.RequestUrl
import job.AsyncResult
import job.CompletedWithError
import job.DispatchFailure
import job.JobStates
import paths.PathUtils
import radix.RadixChecks
import reflection.ClassReference
import scope.ScopedCoroutine
import shapes.Segment
import state.ItemState
import stream.BufferedDataSink
import stream.BufferedDataSource
import stream.ByteSequence
import stream.DataSink
import stream.DataSource
import stream.InputStreamSource
import stream.Timeout
import support.SharedContract
import text.HexTables
import text.StringExtensions
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.NoSuchAlgorithmException
import java.util.TreeSet

abstract class ParcelUtils : SharedContract {

    companion object {

        /**
         * Writes the element count and then each int, all inside a length-prefixed field. A null
         * list writes nothing, but an empty list still writes a header and a count of 0, so a
         * reader can tell the two apart.
         */
        @JvmStatic
        fun writeIntList(parcel: Parcel, fieldId: Int, list: List<Int>?) {
            if (list == null) {
                return
            }
            val headerSize = beginHeader(fieldId, parcel)
            val size = list.size
            parcel.writeInt(size)
            for (i in 0 until size) {
                parcel.writeInt(list[i])
            }
            finishHeader(headerSize, parcel)
        }

        /**
         * Integers use the fixed-size header form, so nothing has to be filled in later: the 4 in
         * the header is the byte size of the single int that follows.
         */
        @JvmStatic
        fun writeInteger(parcel: Parcel, fieldId: Int, value: Int?) {
            if (value == null) {
                return
            }
            writeHeader(parcel, fieldId, 4)
            parcel.writeInt(value)
        }

        /**
         * The payload is whatever value.writeToParcel writes with the given flags, and its length
         * is known only afterwards, which is why beginHeader and finishHeader wrap it.
         */
        @JvmStatic
        fun writeParcelable(parcel: Parcel, fieldId: Int, value: Parcelable?, flags: Int) {
            if (value == null) {
                return
            }
            val headerSize = beginHeader(fieldId, parcel)
            value.writeToParcel(parcel, flags)
            finishHeader(headerSize, parcel)
        }

        @JvmStatic
        fun writeString(parcel: Parcel, fieldId: Int, value: String?) {
            if (value == null) {
                return
            }
            val headerSize = beginHeader(fieldId, parcel)
            parcel.writeString(value)
            finishHeader(headerSize, parcel)
        }

        @JvmStatic
        fun writeStringArray(parcel: Parcel, fieldId: Int, data: Array<String?>?) {
            if (data == null) {
                return
            }
            val headerSize = beginHeader(fieldId, parcel)
            parcel.writeStringArray(data)
            finishHeader(headerSize, parcel)
        }

        @JvmStatic
        fun writeStringList(parcel: Parcel, fieldId: Int, list: List<String?>?) {
            if (list == null) {
                return
            }
            val headerSize = beginHeader(fieldId, parcel)
            parcel.writeStringList(list)
            finishHeader(headerSize, parcel)
        }

        /**
         * Writes the array length, then for each element either a single 0 for null or a record
         * that starts with its size.
         */
        @JvmStatic
        fun writeParcelableArray(parcel: Parcel, fieldId: Int, data: Array<Parcelable?>?, flags: Int) {
            if (data == null) {
                return
            }
            val headerSize = beginHeader(fieldId, parcel)
            val length = data.size
            parcel.writeInt(length)
            for (i in 0 until length) {
                val parcelable = data[i]
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    // Each element is prefixed with its size, back-filled once it is written
                    val pos1 = parcel.dataPosition()
                    // The 1 is only a placeholder. After writeToParcel the code seeks back to
                    // pos1, overwrites it with pos3 - pos2 (the element's byte count) and returns
                    // to pos3 so the next element follows; an element that writes 24 bytes leaves
                    // 24 in that slot.
                    parcel.writeInt(1)
                    val pos2 = parcel.dataPosition()
                    parcelable.writeToParcel(parcel, flags)
                    val pos3 = parcel.dataPosition()
                    parcel.setDataPosition(pos1)
                    parcel.writeInt(pos3 - pos2)
                    parcel.setDataPosition(pos3)
                }
            }
            finishHeader(headerSize, parcel)
        }

        /**
         * Same layout as writeParcelableArray, except that elements are always written with flags
         * 0 because this method takes no flags parameter.
         */
        @JvmStatic
        fun writeParcelableList(parcel: Parcel, fieldId: Int, list: List<Parcelable?>?) {
            if (list == null) {
                return
            }
            val headerSize = beginHeader(fieldId, parcel)
            val size = list.size
            parcel.writeInt(size)
            for (i in 0 until size) {
                val parcelable = list[i]
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    val pos1 = parcel.dataPosition()
                    parcel.writeInt(1)
                    val pos2 = parcel.dataPosition()
                    parcelable.writeToParcel(parcel, 0)
                    val pos3 = parcel.dataPosition()
                    parcel.setDataPosition(pos1)
                    parcel.writeInt(pos3 - pos2)
                    parcel.setDataPosition(pos3)
                }
            }
            finishHeader(headerSize, parcel)
        }

        /**
         * The loop compares value - 1 with the ordinal, so ordinals 0 to 5 return ordinal + 1
         * (ordinal 2 gives 3) and any other ordinal falls through to 1.
         */
        @JvmStatic
        fun lookupValue(ordinal: Int): Int {
            val values = intArrayOf(1, 2, 3, 4, 5, 6)
            for (i in 0 until 6) {
                val value = values[i]
                if (ordinal == if (value != 0) value - 1 else throw NullPointerException()) {
                    return value
                }
            }
            return 1
        }

        /**
         * Checks only the first count slots and reports the first null index it finds; a count
         * larger than the array raises ArrayIndexOutOfBoundsException unless a null comes first.
         */
        @JvmStatic
        fun checkNoNullElements(count: Int, array: Array<Any?>) {
            for (i in 0 until count) {
                if (array[i] == null) {
                    throw NullPointerException(
                        AppUtils.appendWithPrefix(i, "at index ", StringBuilder(9 + i.toString().length))
                    )
                }
            }
        }

        /**
         * Packs the size into the upper 16 bits and ORs the id into the same int; for example, id
         * 3 with size 4 gives 0x00040003. Use it only for fields whose size is known before
         * writing.
         */
        @JvmStatic
        fun writeHeader(parcel: Parcel, id: Int, size: Int) {
            parcel.writeInt(id or (size shl 16))
        }

        // Writes a header with a placeholder length and returns where the payload starts
        @JvmStatic
        fun beginHeader(id: Int, parcel: Parcel): Int {
            // Setting all 16 upper bits marks the variable-length form, so a reader takes the real
            // length from the next int. Example: a header at position 100 puts the tag at 100 and
            // the zero placeholder at 104, and the method returns 108.
            parcel.writeInt(id or 0xffff0000.toInt())
            parcel.writeInt(0)
            return parcel.dataPosition()
        }

        // Back-fills the payload length into the placeholder written by beginHeader
        @JvmStatic
        fun finishHeader(headerSize: Int, parcel: Parcel) {
            // headerSize is the position beginHeader returned, so headerSize - 4 is the
            // placeholder slot. Continuing the example, a 12-byte payload ends at 120, 12 is
            // written at 104, and the position goes back to 120 so later writes append.
            val pos = parcel.dataPosition()
            parcel.setDataPosition(headerSize - 4)
            parcel.writeInt(pos - headerSize)
            parcel.setDataPosition(pos)
        }

        /**
         * Wraps block in a DeferredResolver and passes that to FileUtils.toFuture.
         */
        @JvmStatic
        fun asFlow(block: AsyncResult): FutureResult<Any?> = FileUtils.toFuture(DeferredResolver(block))

        @JvmStatic
        fun toBufferedSink(sink: DataSink): BufferedDataSink = BufferedDataSink(sink)

        @JvmStatic
        fun toBufferedSource(source: DataSource): BufferedDataSource = BufferedDataSource(source)

        /**
         * The template is formatted only when the check fails, so a passing check costs just the
         * vararg array.
         */
        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessageTemplate: String, vararg errorMessageArgs: Any?) {
            if (!expression) {
                throw IllegalArgumentException(LenientFormatter.format(errorMessageTemplate, errorMessageArgs))
            }
        }

        /**
         * Same contract as checkNoNullElements, including the bound on size; only the way the
         * message is built differs.
         */
        @JvmStatic
        fun checkNoNullsInArray(size: Int, array: Array<Any?>) {
            var index = 0
            while (index < size) {
                if (array[index] == null) {
                    throw NullPointerException(PathUtils.withPrefix(index, "at index "))
                }
                index += 1
            }
        }

        /**
         * Builds a new Segment that copies id, name, style, category and details from segment,
         * puts start and end in their slots, and passes the fixed values 2 and 0 for the other two
         * arguments.
         */
        @JvmStatic
        fun withPoints(segment: Segment, start: Point, end: Point): Segment {
            return Segment(segment.id, 2, segment.name, 0, segment.style, segment.category, start, segment.details, end)
        }

        /**
         * The first decode reads only the bounds. The sample size then doubles while both halved
         * dimensions, divided by it, still reach the requested size. Example: a 4000x3000 file
         * with 1000x750 requested has halves 2000x1500; size 2 passes, size 4 passes (1000>=1000,
         * 750>=750), size 8 fails, so the image decodes at 1000x750.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun decodeRotatedBitmap(file: File, requiredWidth: Int, requiredHeight: Int): Bitmap {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, options)
            val height = options.outHeight
            val width = options.outWidth
            var sampleSize = 1
            if (height > requiredHeight || width > requiredWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2
                while (halfHeight / sampleSize >= requiredHeight && halfWidth / sampleSize >= requiredWidth) {
                    sampleSize *= 2
                }
            }
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            var decodeFile = BitmapFactory.decodeFile(file.absolutePath, options)
            // EXIF orientations 6, 3 and 8 are the standard codes for rotations of 90, 180 and 270
            // degrees. A missing tag reads as the default 0, and it and every other value leave
            // the matrix as the identity.
            val attributeInt = ExifInterface(file.absolutePath).getAttributeInt("Orientation", 0)
            val matrix = Matrix()
            if (attributeInt == 6) {
                matrix.postRotate(90.0f)
            } else if (attributeInt == 3) {
                matrix.postRotate(180.0f)
            } else if (attributeInt == 8) {
                matrix.postRotate(270.0f)
            }
            // Filtering is on, so rotated pixels are interpolated, and a 90 or 270 degree rotation
            // swaps the width and height of the result.
            decodeFile = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.width, decodeFile.height, matrix, true)
            return decodeFile
        }

        // Writes the bytes of value from startIndex to endIndex as two hex characters each
        @JvmStatic
        fun writeLongAsChars(value: Long, destination: ByteArray, offset: Int, startIndex: Int, endIndex: Int) {
            // Byte positions count from the most significant byte, and the loop walks shift from 7
            // - startIndex down to 8 - endIndex inclusive. Example: startIndex 0 and endIndex 8
            // write all eight bytes as 16 characters starting at offset; when endIndex is not
            // greater than startIndex nothing is written.
            var position = offset
            var shift = 7 - startIndex
            val last = 8 - endIndex
            if (last <= shift) {
                while (true) {
                    // shift counts bytes from the low end, so shift 7 picks the top byte. The
                    // table entry holds the first character in its high 8 bits and the second in
                    // its low 8 bits, which is the order they are stored in.
                    val packed: Int = HexTables.byteToHexDigits[((value ushr (shift shl 3)) and 255).toInt()]
                    val next = position + 1
                    destination[position] = (packed ushr 8).toByte()
                    position += 2
                    destination[next] = packed.toByte()
                    if (shift != last) {
                        shift += -1
                    } else {
                        return
                    }
                }
            }
        }

        /**
         * Looks the platform method up by reflection and returns its set only when every element
         * is an IntArray. If any element has another type, or the class or method is absent or the
         * call throws, the result is an empty set.
         */
        @JvmStatic
        fun emojiConsistencySet(): Set<Any?> {
            return try {
                val emojiConsistencySet = `java`.lang.Class.forName("android.text.EmojiConsistency")
                val method = emojiConsistencySet.getMethod("getEmojiConsistencySet", *arrayOfNulls(0))
                val obj = method.invoke(null) as Set<Any?>
                for (obj2 in obj) {
                    if (obj2 !is IntArray) {
                        return emptySet()
                    }
                }
                obj
            } catch (e: Throwable) {
                emptySet()
            }
        }

        /**
         * Works only for references whose runtime type is kotlin.jvm.internal.e_2; any other
         * ClassReference fails the cast with ClassCastException.
         */
        @JvmStatic
        fun getJavaClass(kClass: ClassReference<*>): Class<*> {
            return (kClass as kotlin.jvm.internal.e_2).a()
        }

        /**
         * Maps each primitive class to its boxed counterpart, for example int to Integer, and void
         * to Void; non-primitive classes are returned unchanged.
         */
        @JvmStatic
        fun toWrapperClass(kClass: ClassReference<*>): Class<*> {
            val jClass = (kClass as kotlin.jvm.internal.e_2).a()
            if (jClass.isPrimitive) {
                return when (jClass.name) {
                    "boolean" -> Boolean::class.javaObjectType
                    "byte" -> Byte::class.javaObjectType
                    "short" -> Short::class.javaObjectType
                    "char" -> Char::class.javaObjectType
                    "int" -> Int::class.javaObjectType
                    "float" -> Float::class.javaObjectType
                    "long" -> Long::class.javaObjectType
                    "double" -> Double::class.javaObjectType
                    "void" -> Void::class.java
                    else -> jClass
                }
            }
            return jClass
        }

        /**
         * Hashes the UTF-8 bytes of url.urlString with MD5 and returns the digest as hex text.
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun urlMd5(url: RequestUrl): String {
            val empty = ByteSequence.EMPTY
            return ByteStringFactory.encodeUtf8(url.urlString).digest("MD5").hex()
        }

        /**
         * First keeps entries whose ItemState is neither hidden nor deleted, in the map's
         * iteration order. It then keeps only the keys, cast to String, for which filter returns
         * true.
         */
        @JvmStatic
        fun filterVisibleKeys(map: Map<*, *>, filter: UnaryFunction<String, Boolean>): ArrayList<Any?> {
            val linkedHashMap = LinkedHashMap<Any?, Any?>()
            for (entry in map.entries) {
                val value = entry.value as ItemState?
                if (!value?.hidden!!) {
                    if (!value!!.deleted) {
                        linkedHashMap.put(entry.key, entry.value)
                    }
                }
            }
            return linkedHashMap.keys.filterTo(ArrayList()) { key ->
                filter.apply(key as String)
            }
        }

        /**
         * Returns the shortest distance from point to the closed segment p1–p2; when both ends
         * coincide, it is the distance to that single point.
         */
        @JvmStatic
        fun distancePointToSegment(point: Point, p1: Point, p2: Point): Double {
            val d1 = p1.x
            val d2 = p2.x
            if (d1 == d2 && p1.y == p2.y) {
                return point.distance(p1)
            }
            // Projection of the point onto the segment, as a fraction of its length
            val w = (d2 - d1) * (d2 - d1) + (((p2.y - p1.y) * (p2.y - p1.y)).toDouble())
            // d3 is the projection parameter along p1→p2. At 0 or below the nearest point is p1,
            // at 1 or above it is p2, and only values strictly between them use the perpendicular
            // distance.
            val d3 = ((point.x - d1) * (d2 - d1) + ((point.y - p1.y) * (p2.y - p1.y))) / w
            if (d3 <= 0.0) {
                return point.distance(p1)
            }
            if (d3 >= 1.0) {
                return point.distance(p2)
            }
            // The cross product divided by the squared length and multiplied by the length equals
            // the perpendicular distance. Example: p1 (0,0), p2 (4,0), point (2,3) give w 16, d3
            // 0.5 and cross -12, so 12/16*4 = 3.
            return Math.abs(((d2 - d1) * (p1.y - point.y) - (p2.y - p1.y) * (d1 - point.x)) / w) * Math.sqrt(w)
        }

        /**
         * Starts from the distance to the first vertex, so a one-vertex array returns that value.
         * It then takes the minimum over each consecutive pair of vertices.
         */
        @JvmStatic
        fun distancePointToPolyline(point: Point, points: Array<Point>): Double {
            if (points.size == 0) {
                throw IllegalArgumentException("Line array must contain at least one vertex")
            }
            var dist = point.distance(points[0])
            for (i in 0 until points.size - 1) {
                val d2 = distancePointToSegment(point, points[i], points[i + 1])
                if (d2 < dist) {
                    dist = d2
                }
            }
            return dist
        }

        /**
         * Reads a non-negative decimal int that must fill the rest of the line. It scans ahead
         * only to reject a bad first byte, then parses with readDecimalLong and requires the
         * remaining line text to be empty.
         */
        @JvmStatic
        fun readStrictInt(source: BufferedDataSource): Int {
            try {
                val buffer = source.buffer
                source.require(1L)
                var j = 0L
                while (source.request(j + 1L)) {
                    val b = buffer.getByte(j)
                    // Bytes 48 to 57 are the ASCII digits, and 45 ('-') is accepted only at
                    // position 0. Scanning stops at the first other byte, and a bad byte at
                    // position 0 is reported in hex.
                    if (b in 48..57 || (b == 45.toByte() && j == 0L)) {
                        j++
                    } else {
                        if (j == 0L) {
                            RadixChecks.checkRadix(16)
                            throw NumberFormatException("Expected a digit or '-' but was 0x" + Integer.toString(b.toInt(), 16))
                        }
                        break
                    }
                }
                val b2 = buffer.readDecimalLong()
                val l = source.readUtf8LineStrict(Long.MAX_VALUE)
                // Example: "42\n" returns 42. "-1\n" parses but is rejected as negative. "12abc\n"
                // parses 12, leaves "abc" on the line and fails with the message expected an int
                // but was "12abc".
                if (b2 < 0L || b2 > 2147483647L || l.length > 0) {
                    throw IOException("expected an int but was \"$b2$l\"")
                }
                return b2.toInt()
            } catch (e: NumberFormatException) {
                // Parse errors are rethrown as IOException, so callers handle one exception type.
                throw IOException(e.message)
            }
        }

        @JvmStatic
        fun InputStream.toSource(): InputStreamSource = InputStreamSource(this, Timeout())

        /**
         * Runs block at once on the calling thread with receiver and coroutine as the completion,
         * and returns either COROUTINE_SUSPENDED or the unboxed final state.
         */
        @JvmStatic
        fun startCoroutine(coroutine: ScopedCoroutine, receiver: ScopedCoroutine, block: BinaryFunction): Any? {
            var result: Any?
            try {
                result = if (block !is BaseContinuation) {
                    FileUtils.invokeDirectly(block, receiver, coroutine)
                } else {
                    block.invoke(receiver, coroutine)
                }
            } catch (e: DispatchFailure) {
                // A DispatchFailure is unwrapped. The coroutine is completed with its cause first,
                // and the cause is then rethrown to the caller.
                val cause = e.wrapped
                coroutine.completeWith(CompletedWithError(false, cause))
                throw cause
            } catch (e: Throwable) {
                // Any other throwable becomes an error result and goes through normal completion
                // below instead of propagating directly.
                result = CompletedWithError(false, e)
            }
            var outcome: Any? = CoroutineState.COROUTINE_SUSPENDED
            if (result !== outcome) {
                val state = coroutine.makeCompletingOnce(result)
                // If the coroutine is still waiting for children, the method returns
                // COROUTINE_SUSPENDED. Otherwise it finishes completion and throws the cause of an
                // error state, or returns the unboxed value.
                if (state !== JobStates.COMPLETING_WAITING_CHILDREN) {
                    coroutine.afterCompletionUndispatched()
                    if (state is CompletedWithError) {
                        throw state.cause
                    }
                    outcome = JobStates.unboxState(state)
                }
            }
            return outcome
        }

        /**
         * Always throws. The message quotes the character at index, so an index outside input
         * raises StringIndexOutOfBoundsException instead.
         */
        @JvmStatic
        fun unexpectedCharAt(index: Int, input: String, expected: String): Nothing {
            throw IllegalArgumentException("Expected " + expected + " at index " + index + ", but was '" + input.get(index) + "'")
        }

        /**
         * Matches header names against Vary ignoring case, splits every such value on commas and
         * trims each part. The set is case-insensitive, so "Accept" and "accept" collapse into one
         * entry; with no Vary header the result is an empty set.
         */
        @JvmStatic
        fun parseVaryFields(headers: HeaderList): Set<String> {
            var result: TreeSet<String>? = null
            for (i in 0 until headers.size) {
                if ("Vary".equals(headers.name(i), ignoreCase = true)) {
                    val value = headers.value(i)
                    if (result == null) {
                        result = TreeSet(String.CASE_INSENSITIVE_ORDER)
                    }
                    for (varyField in StringExtensions.split(value, charArrayOf(','))) {
                        result.add(StringExtensions.trim(varyField).toString())
                    }
                }
            }
            if (result == null) {
                return emptySet()
            }
            return result
        }

        @JvmStatic
        fun writeBundle(parcel: Parcel, id: Int, data: Bundle?) {
            if (data == null) {
                return
            }
            val headerSize = beginHeader(id, parcel)
            parcel.writeBundle(data)
            finishHeader(headerSize, parcel)
        }

        @JvmStatic
        fun writeByteArray(parcel: Parcel, id: Int, data: ByteArray?) {
            if (data == null) {
                return
            }
            val headerSize = beginHeader(id, parcel)
            parcel.writeByteArray(data)
            finishHeader(headerSize, parcel)
        }

        /**
         * Writes the outer count, then each inner array with Parcel.writeByteArray, which also
         * receives null entries.
         */
        @JvmStatic
        fun writeByteArrayArray(parcel: Parcel, id: Int, data: Array<ByteArray?>?) {
            if (data == null) {
                return
            }
            val headerSize = beginHeader(id, parcel)
            val length = data.size
            parcel.writeInt(length)
            for (i in 0 until length) {
                parcel.writeByteArray(data[i])
            }
            finishHeader(headerSize, parcel)
        }

        /**
         * Like writeInteger, a float takes the fixed 4-byte header form.
         */
        @JvmStatic
        fun writeFloat(parcel: Parcel, id: Int, data: Float?) {
            if (data == null) {
                return
            }
            writeHeader(parcel, id, 4)
            parcel.writeFloat(data)
        }

        /**
         * Stores the binder as a strong binder reference inside a length-prefixed field.
         */
        @JvmStatic
        fun writeBinder(parcel: Parcel, id: Int, data: IBinder?) {
            if (data == null) {
                return
            }
            val headerSize = beginHeader(id, parcel)
            parcel.writeStrongBinder(data)
            finishHeader(headerSize, parcel)
        }

        @JvmStatic
        fun writeIntArray(parcel: Parcel, id: Int, data: IntArray?) {
            if (data == null) {
                return
            }
            val headerSize = beginHeader(id, parcel)
            parcel.writeIntArray(data)
            finishHeader(headerSize, parcel)
        }
    }
}
