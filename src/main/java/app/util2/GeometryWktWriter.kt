/*
 * Serializes geometries to WKT text. writeGeometry picks the tag from the runtime type and adds
 * the Z/M flags through writeDimensionFlags. It hands the bracketed coordinate lists to
 * writePolygon and writeCoordinates and recurses for collections, all into one StringWriter with
 * one number formatter. Alongside this sit separate helpers: a binary search over
 * newline-separated bytes, path conversion, settings JSON parsing with defaults, SSL socket class
 * checks, package signature lookup and a listener removal that makes a binder transaction. The
 * class has no instance fields; the companion's INSTANCE is a shared object.
 */
package app.util2

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Parcel
import android.os.SystemClock

import androidx.work.n_2

import com.google.android.gms.measurement.internal.b0_2
import com.google.android.gms.measurement.internal.g1_2

import ed.h
import ed.p_2
import ed.r_2
import ed.s_2
import ed.t_2
import ed.u_2
import ed.v_2

import java.io.File
import java.io.IOException
import java.io.StringWriter
import java.util.EnumSet

import javax.net.ssl.SSLSocket

import mb.q_2

import n5.f_2
import n5.k_2
import n5.m_2
import n5.x_2

import o0.y_2

import org.json.JSONException
import org.json.JSONObject

import r4.i_2

import sc.l_2

import xc.d_2
import xc.g_2
import xc.w_2

import y5.j_2

/**
 * Most interface callbacks here are empty or return a constant; isConscryptSocket, parseSettings,
 * now, createService and getOpenSslSocketAdapter carry the logic.
 */
class GeometryWktWriter : ActionRunnable, l8.c_2, y_2,
    r8.c_2, l_2, x3.c_2, y2.a_2 {
    companion object {
        @JvmField
        var current: GeometryWktWriter? = null

        /**
         * Created once with the companion, so every user of INSTANCE shares the same object.
         */
        @JvmField
        val INSTANCE: GeometryWktWriter = GeometryWktWriter()

        // Binary search over the newline-separated entries of [text] for the entry equal to
        // the dot-joined [segments] starting at [segmentIndex].
        @JvmStatic
        fun findMatchingLine(text: g_2, segments: Array<g_2>, segmentIndex: Int): String? {
            // The range [lo, hi) holds byte offsets into text. Because mid may land inside a line,
            // each round first widens it to the whole line around it.
            var hi: Int = text.d()
            var lo: Int = 0
            while (lo < hi) {
                val mid: Int = (lo + hi) / 2
                var lineBreak: Int = mid
                // Walks back to the previous newline, or to -1 for the first line, so start is the
                // first byte of that line.
                while (lineBreak > -1 && text.i(lineBreak).toInt() != '\n'.code) {
                    lineBreak--
                }
                val start: Int = lineBreak + 1
                var end = 1
                // Scans from the line's second byte up to the next newline. This means every entry
                // must be non-empty and end in a newline, the last one included.
                while (text.i(start + end).toInt() != '\n'.code) {
                    end++
                }
                val lineEnd: Int = start + end
                val len: Int = lineEnd - start
                var j: Int = segmentIndex
                var expectDot = false
                var pos: Int = 0
                var textIdx: Int = 0
                var d: Int
                // Compares the segments as if joined by dots, as unsigned bytes. It stops at the
                // first difference, at the end of the line or at the end of the last segment. For
                // segments "a" and "b" against the line "a.b", it matches 'a', then the inserted
                // '.', then 'b', and ends with d = 0 and nothing left on either side.
                while (true) {
                    val byte: Int = if (expectDot) {
                        expectDot = false
                        46 // '.'
                    } else {
                        segments[j].i(pos).toInt() and 0xFF
                    }
                    val textByte: Int = text.i(start + textIdx).toInt() and 0xFF
                    d = byte - textByte
                    if (d != 0) break
                    textIdx++
                    pos++
                    if (textIdx == len) break
                    // Stays on this segment while it still has bytes; otherwise it moves to the
                    // next segment with pos set to -1, so that after the dot step pos is back to
                    // 0.
                    if (segments[j].d() != pos) continue
                    if (j == segments.size - 1) break
                    j++
                    pos = -1
                    expectDot = true
                }
                // A positive d means the target sorts after this line, so the search moves past
                // lineEnd. A negative d falls through and searches before the line.
                if (d >= 0) {
                    if (d > 0) {
                        lo = lineEnd + 1
                        continue
                    }
                    // Every compared byte matched, so length decides: the target's remaining bytes
                    // (the rest of the current segment plus all later segments) are set against
                    // the rest of the line.
                    val lineBytesLeft: Int = len - textIdx
                    var segmentBytesLeft: Int = segments[j].d() - pos
                    j++
                    while (j < segments.size) {
                        segmentBytesLeft += segments[j].d()
                        j++
                    }
                    // Equal remainders are a match, and the line is decoded with mb.a_2.a. A
                    // longer target sorts after the line, while a shorter one falls through to the
                    // hi update below.
                    if (segmentBytesLeft >= lineBytesLeft) {
                        if (segmentBytesLeft <= lineBytesLeft) {
                            return text.o(start, len + start).n(mb.a_2.a)
                        }
                        lo = lineEnd + 1
                        continue
                    }
                }
                // Ends the range just before this line's leading newline.
                hi = lineBreak
            }
            return null
        }

        /**
         * Appends Z before M, so both give "ZM". Since writeCoordinates then opens the bracket
         * directly, this yields "POINT Z(1 2 3)". With neither flag, nothing is added and the
         * result is "POINT (1 2)".
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeDimensionFlags(dimensions: EnumSet<od.a_2>, str: StringWriter) {
            if (dimensions.contains(od.a_2.Z)) {
                str.append("Z")
            }
            if (dimensions.contains(od.a_2.M)) {
                str.append("M")
            }
        }

        /**
         * Copies the string into a fresh buffer and converts that buffer with yc.c_2.d, passing
         * false.
         */
        @JvmStatic
        fun String.toPath(): w_2 {
            val buffer = d_2()
            buffer.L(this)
            return yc.c_2.d(buffer, false)
        }

        /**
         * Uses File.toString(), which is the path as the File was built, not a resolved absolute
         * path.
         */
        @JvmStatic
        fun fileToPath(file: File): w_2 {
            return file.toString().toPath()
        }

        /**
         * Takes x from b and y from f of each point and formats both with the shared od.b_2.b
         * formatter. The result is "LINESTRING ( x1 y1, x2 y2 )", with spaces inside the brackets,
         * unlike formatLineString.
         */
        @JvmStatic
        fun formatLineSegment(a1: ed.a_2, a2: ed.a_2): String {
            val x1: Double = a1.b
            val y1: Double = a1.f
            val format: od.b_2 = od.b_2.b
            val p1S: String = (format.a(x1) + " " + format.a(y1))
            val x2: Double = a2.b
            val y2: Double = a2.f
            val format2: od.b_2 = od.b_2.b
            return "LINESTRING ( $p1S, ${format2.a(x2) + " " + format2.a(y2)} )"
        }

        /**
         * The point count comes from line.q, while the values come from line.c(i) and line.d(i).
         * No points give "LINESTRING EMPTY"; otherwise the output looks like "LINESTRING (0 0, 1
         * 2)".
         */
        @JvmStatic
        fun formatLineString(line: fd.a_2): String {
            val sb = StringBuilder("LINESTRING ")
            val points = line.q
            if (points.size == 0) {
                sb.append("EMPTY")
            } else {
                sb.append("(")
                for (i in 0 until points.size) {
                    if (i > 0) {
                        sb.append(", ")
                    }
                    val x: Double = line.c(i)
                    val y: Double = line.d(i)
                    val format: od.b_2 = od.b_2.b
                    sb.append(format.a(x) + " " + format.a(y))
                }
                sb.append(")")
            }
            return sb.toString()
        }
    }

    /**
     * Picks the WKT tag by runtime type in a fixed order, so ed.q_2 is tested before p_2 and
     * anything matching both is written as LINEARRING. Every tag is followed by a space, the
     * dimension flags, and then either a bracketed body or EMPTY.
     */
    fun writeGeometry(
        geo: h,
        dimensions: EnumSet<od.a_2>,
        depth: Int,
        str: StringWriter,
        format: od.b_2
    ) {
        if (geo is u_2) {
            str.write("POINT")
            str.write(" ")
            writeDimensionFlags(dimensions, str)
            writeCoordinates(geo.q, dimensions, depth, false, str, format)
        } else if (geo is ed.q_2) {
            str.write("LINEARRING")
            str.write(" ")
            writeDimensionFlags(dimensions, str)
            writeCoordinates(geo.q, dimensions, depth, false, str, format)
        } else if (geo is p_2) {
            str.write("LINESTRING")
            str.write(" ")
            writeDimensionFlags(dimensions, str)
            writeCoordinates(geo.q, dimensions, depth, false, str, format)
        } else if (geo is v_2) {
            str.write("POLYGON")
            str.write(" ")
            writeDimensionFlags(dimensions, str)
            writePolygon(geo, dimensions, depth, false, str, format)
        } else if (geo is s_2) {
            str.write("MULTIPOINT")
            str.write(" ")
            writeDimensionFlags(dimensions, str)
            val children = geo.q
            if (children.size == 0) {
                str.write("EMPTY")
            } else {
                str.write("(")
                // Each point gets its own brackets, so two points give "MULTIPOINT ((1 2), (3
                // 4))".
                for (i in children.indices) {
                    if (i > 0) {
                        str.write(", ")
                    }
                    val point = children[i] as u_2
                    writeCoordinates(point.q, dimensions, depth, false, str, format)
                }
                str.write(")")
            }
        } else if (geo is r_2) {
            str.write("MULTILINESTRING")
            str.write(" ")
            writeDimensionFlags(dimensions, str)
            val children = geo.q
            if (children.size == 0) {
                str.write("EMPTY")
            } else {
                str.write("(")
                // The first child keeps the caller's depth with indent off; every later child gets
                // depth + 1 and true.
                var nextDepth = depth
                var indent = false
                for (i in children.indices) {
                    if (i > 0) {
                        str.write(", ")
                        nextDepth = depth + 1
                        indent = true
                    }
                    val line = children[i] as p_2
                    writeCoordinates(line.q, dimensions, nextDepth, indent, str, format)
                }
                str.write(")")
            }
        } else if (geo is t_2) {
            str.write("MULTIPOLYGON")
            str.write(" ")
            writeDimensionFlags(dimensions, str)
            val children = geo.q
            if (children.size == 0) {
                str.write("EMPTY")
            } else {
                str.write("(")
                var nextDepth = depth
                var indent = false
                for (i in children.indices) {
                    if (i > 0) {
                        str.write(", ")
                        nextDepth = depth + 1
                        indent = true
                    }
                    val polygon = children[i] as v_2
                    writePolygon(polygon, dimensions, nextDepth, indent, str, format)
                }
                str.write(")")
            }
        } else if (geo is ed.i_2) {
            str.write("GEOMETRYCOLLECTION")
            str.write(" ")
            writeDimensionFlags(dimensions, str)
            val children = geo.q
            if (children.size == 0) {
                str.write("EMPTY")
            } else {
                str.write("(")
                var nextDepth = depth
                // Children are written in full, each with its own tag, through recursion:
                // "GEOMETRYCOLLECTION (POINT (1 2), LINESTRING (0 0, 1 1))". They use the same
                // dimension flags as the parent.
                for (i in children.indices) {
                    if (i > 0) {
                        str.write(", ")
                        nextDepth = depth + 1
                    }
                    writeGeometry(children[i], dimensions, nextDepth, str, format)
                }
                str.write(")")
            }
        } else {
            // Any other type ends here: s5.e_2.J is called with the class name, then a
            // NullPointerException is thrown, so no text is written for that geometry.
            s5.e_2.J("Unsupported Geometry implementation:" + geo.javaClass)
            throw NullPointerException()
        }
    }

    /**
     * Writes the shell first at depth, then each hole after ", " at depth + 1 with startNewLine
     * true; one hole gives "((0 0, 4 0, 4 4, 0 0), (1 1, 2 1, 2 2, 1 1))". An empty shell writes
     * EMPTY even when holes exist.
     */
    @Throws(IOException::class)
    fun writePolygon(
        polygon: v_2,
        dimensions: EnumSet<od.a_2>,
        depth: Int,
        startNewLine: Boolean,
        str: StringWriter,
        format: od.b_2
    ) {
        val shell: p_2 = polygon.q
        val holes = polygon.x
        if (shell.u()) {
            str.write("EMPTY")
        } else {
            str.write("(")
            writeCoordinates(
                polygon.q.q,
                dimensions,
                depth,
                false,
                str,
                format
            )
            for (i in holes.indices) {
                str.write(", ")
                val hole: ed.q_2 = holes[i]
                writeCoordinates(hole.q, dimensions, depth + 1, true, str, format)
            }
            str.write(")")
        }
    }

    /**
     * Writes "x y" for each point from c(i) and d(i), then adds Z and M only when dimensions asks
     * for them. A missing ordinate is written as the formatter's text for NaN, not dropped, so
     * every point carries the same count of values.
     */
    @Throws(IOException::class)
    fun writeCoordinates(
        coordinates: fd.a_2,
        dimensions: EnumSet<od.a_2>,
        depth: Int,
        startNewLine: Boolean,
        str: StringWriter,
        format: od.b_2
    ) {
        val array = coordinates.q
        val position: Int = coordinates.f
        val size: Int = coordinates.q.size
        // The size comes from coordinates.q, so an empty array writes EMPTY with no brackets.
        if (size == 0) {
            str.write("EMPTY")
        } else {
            str.write("(")
            for (i in 0 until size) {
                if (i > 0) {
                    str.write(", ")
                }
                str.write(format.a(coordinates.c(i)) + " " + format.a(coordinates.d(i)))
                if (dimensions.contains(od.a_2.Z)) {
                    str.write(" ")
                    var z: Double = Double.NaN
                    // Z is read only when b exceeds the offset f by more than 2: b = 3 and f = 0
                    // reads g(), while b = 3 and f = 1 leaves NaN.
                    if (coordinates.b - position > 2) {
                        z = array[i].g()
                    }
                    str.write(format.a(z))
                }
                if (dimensions.contains(od.a_2.M)) {
                    str.write(" ")
                    var m: Double = Double.NaN
                    // M is read only when f is above 0; otherwise NaN is written.
                    if (position > 0) {
                        m = array[i].e()
                    }
                    str.write(format.a(m))
                }
            }
            str.write(")")
        }
    }

    override fun isConscryptSocket(sslSocket: SSLSocket): Boolean {
        // Looks only at the socket class's name, comparing it with the package prefix through
        // q_2.b0 with false.
        return q_2.b0(sslSocket.javaClass.getName(), "com.google.android.gms.org.conscrypt.", false)
    }

    override fun reset() {
    }

    @Throws(JSONException::class)
    override fun parseSettings(
        fe: b0_2,
        json: JSONObject
    ): r8.b_2 {
        val dataCollectionSwitch: n_2

        // Each field has a default when it is absent: version 0, cache 3600 s, upload rate 10.0
        // per minute, backoff base 1.2 and backoff step 60 s.
        val settingsVersion: Int = json.optInt("settings_version", 0)
        val cacheDuration: Int = json.optInt("cache_duration", 3600)
        val onDemandUploadRatePerMinute: Double =
            json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val onDemandBackoffBase: Double = json.optDouble("on_demand_backoff_base", 1.2)
        val onDemandBackoffStepDurationSeconds: Int =
            json.optInt("on_demand_backoff_step_duration_seconds", 60)

        // Without a session object the limit is read from an empty JSONObject, which always yields
        // the default of 8.
        if (json.has("session")) {
            val sessionObj: JSONObject = json.getJSONObject("session")
            dataCollectionSwitch = n_2(
                sessionObj.optInt("max_custom_exception_events", 8)
            )
        } else {
            dataCollectionSwitch = n_2(JSONObject().optInt("max_custom_exception_events", 8))
        }
        // The features object is required, and getJSONObject throws JSONException when it is
        // missing. Inside it, only collect_reports defaults to true.
        val featuresObj: JSONObject = json.getJSONObject("features")
        val features: r8.a_2 = r8.a_2(
            featuresObj.optBoolean("collect_reports", true),
            featuresObj.optBoolean("collect_anrs", false),
            featuresObj.optBoolean("collect_build_ids", false)
        )
        val expiresAtMillis: Long
        // An explicit expires_at is used as given. Otherwise the expiry is now plus the cache
        // duration, converted to Long before multiplying so large durations cannot overflow Int;
        // the default 3600 gives now + 3,600,000 ms.
        if (json.has("expires_at")) {
            expiresAtMillis = json.optLong("expires_at")
        } else {
            expiresAtMillis =
                System.currentTimeMillis() + ((cacheDuration.toLong()) * 1000)
        }
        return r8.b_2(
            expiresAtMillis,
            dataCollectionSwitch,
            features,
            onDemandUploadRatePerMinute,
            onDemandBackoffBase,
            onDemandBackoffStepDurationSeconds
        )
    }

    override val installationId: String?
        get() = null

    /**
     * Milliseconds since boot from SystemClock.elapsedRealtime, which counts deep sleep and
     * ignores wall-clock changes.
     */
    override fun now(): Long {
        return SystemClock.elapsedRealtime()
    }

    /**
     * These are unchecked casts: c must be a Context, b a String and d an i_2, or a
     * ClassCastException is thrown.
     */
    override fun createService(c1: g1_2): y2.b_2? {
        return z2.e_2(
            c1.c as Context,
            c1.b as String,
            c1.d as i_2,
            c1.a
        )
    }

    override fun onLayoutChanged(enabled: Boolean, showIndicator: Int, width: Int, height: Int) {
    }

    override fun getOpenSslSocketAdapter(sslSocket: SSLSocket): sc.n_2? {
        // Walks up the superclass chain until it finds a class whose simple name is
        // OpenSSLSocketImpl, and wraps that class rather than the socket's own type. Reaching the
        // top of the chain without a match throws AssertionError.
        var currentClass: Class<*>? = sslSocket.javaClass
        while (currentClass != null) {
            if (currentClass!!.getSimpleName().equals("OpenSSLSocketImpl")) {
                return sc.e_2(currentClass!!)
            }
            currentClass = currentClass!!.getSuperclass()
        }
        throw AssertionError("No OpenSSLSocketImpl superclass of socket of type " + sslSocket.javaClass)
    }

    override fun onProgress(
        progress: Int,
        position: Int,
        first: Int
    ) {
    }

    override fun onEvent(time: Long, description: String?) {
    }

    override fun onScrollProgress(first: Int, visibleCount: Int, totalCount: Int, value: Int) {
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageSignatures(
        packageManager: PackageManager,
        packageName: String
    ): Array<Signature?>? {
        // Throws NameNotFoundException for an unknown package, and the returned array may be null.
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    fun isRichText(charSequence: CharSequence): Boolean {
        // True only when the sequence is an m0.d_2 instance.
        return charSequence is m0.d_2
    }

    /**
     * Holds the lock on client.d throughout and removes the listener stored under listenerKey; if
     * there is none, the task source gets false. Otherwise it clears b on listener.f.a(). If
     * notifyService is false, the task source gets true at once; if it is true, the service is
     * called and the result reaches taskSource through the callback object sent along with the
     * request.
     */
    fun requestLocationUpdates(
        client: n5.i_2,
        listenerKey: com.google.android.gms.common.api.internal.i_2,
        notifyService: Boolean,
        taskSource: j_2
    ) {
        synchronized(client.d) {
            val listener: n5.h? = client.d.remove(listenerKey) as n5.h?
            if (listener == null) {
                taskSource.b(false)
            } else {
                val builder = listener.f.a()
                builder.b = null
                if (notifyService) {
                    // Looks up the feature named location_updates_with_callback. If that feature
                    // is present with b() of 1 or more, transaction 89 is used with a separate
                    // result binder; otherwise transaction 59 is used, with its request carrying
                    // the callback.
                    val availableFeatures: Array<s4.d_2>? = client.getAvailableFeatures()
                    var locationUpdatesWithCallbackFeature: s4.d_2? = null
                    if (availableFeatures != null) {
                        for (i: Int in availableFeatures.indices) {
                            val featuer: s4.d_2 = availableFeatures[i]
                            if ("location_updates_with_callback".equals(featuer.b)) {
                                locationUpdatesWithCallbackFeature = featuer
                                break
                            }
                        }
                    }
                    if (locationUpdatesWithCallbackFeature != null && locationUpdatesWithCallbackFeature!!.b() >= 1L) {
                        val service: x_2 =
                            client.getService() as x_2
                        val request: k_2 = k_2(
                            2,
                            null,
                            listener,
                            null,
                            "ILocationCallback@" + System.identityHashCode(
                                listener
                            )
                        )
                        val resultBinder: f_2 = f_2(true, taskSource)
                        // Writes the interface token first, then the request, then the result
                        // binder.
                        val obtain: Parcel = Parcel.obtain()
                        obtain.writeInterfaceToken(service.q)
                        n5.d_2.a(obtain, request)
                        obtain.writeStrongBinder(resultBinder)
                        service.T(89, obtain)
                    } else {
                        val service: x_2 =
                            client.getService() as x_2
                        val resultCallback = n5.g_2(taskSource)
                        val updateRequest: m_2 = m_2(
                            2,
                            null,
                            null,
                            listener,
                            null,
                            resultCallback,
                            null
                        )
                        val obtain2: Parcel = Parcel.obtain()
                        obtain2.writeInterfaceToken(service.q)
                        n5.d_2.a(obtain2, updateRequest)
                        service.T(59, obtain2)
                    }
                } else {
                    taskSource.b(true)
                }
            }
        }
    }
}
