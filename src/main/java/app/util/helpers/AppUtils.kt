/*
 * Small stateless helpers: integer codes are turned into readable names, a visibility state is
 * applied to a fragment's view, and a parcel is read into a binder interface. Most of the
 * remaining helpers build strings and then return them, log them or print them. Several take a
 * caller's StringBuilder and append to it in place, so the caller's builder keeps the added text
 * after the call. One extension function releases resources of several kinds according to their
 * runtime type.
 */
package app.util.helpers

import android.content.ContentProviderClient
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.b0_2
import androidx.lifecycle.u0_2
import androidx.lifecycle.w0_2
import app.util3.ParcelUtils
import binder.BinderInterface
import binder.BinderInterfaceStub
import com.google.android.gms.internal.ads.zzef
import com.google.android.gms.internal.play_billing.q1_2
import enums.EnumIndex
import java.io.PrintWriter
import java.text.DecimalFormat
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.f_2
import smoothing.AltitudeSmoother
import text.TextTransform

/**
 * Codes 1 to 6 map to names, and any other value, including 0, yields the four-letter string
 * "null", not a null reference; for example, networkTypeName(3) returns "UNMETERED".
 */
fun networkTypeName(n: Int): String = when (n) {
    1 -> "NOT_REQUIRED"
    2 -> "CONNECTED"
    3 -> "UNMETERED"
    4 -> "NOT_ROAMING"
    5 -> "METERED"
    6 -> "TEMPORARILY_UNMETERED"
    else -> "null"
}

/**
 * Uses the same 1-to-6 codes that isWorkStateFinished tests, so 3, 4 and 6 here are exactly the
 * finished states.
 */
fun workStateName(n: Int): String = when(n) {
    1 -> "ENQUEUED"
    2 -> "RUNNING"
    3 -> "SUCCEEDED"
    4 -> "FAILED"
    5 -> "BLOCKED"
    6 -> "CANCELLED"
    else -> "null"
}

fun obtainViewModel(owner: w0_2, kClass: f_2, smoother: AltitudeSmoother): u0_2 {
    return owner.g(ParcelUtils.getJavaClass(kClass), smoother)
}

/**
 * The index from EnumIndex.ordinalOf picks the branch: 0 detaches the view from any ViewGroup
 * parent, 1 attaches it to container if needed and shows it, and 2 and 3 hide it without touching
 * its parent. Any other index changes nothing, and the verbose log lines appear only when
 * FragmentManager verbose logging is enabled.
 */
fun applyVisibilityState(state: Int, fragmentView: View, container: ViewGroup) {
    if (FragmentManager.isLoggingEnabled(2)) {
        android.util.Log.v("FragmentManager", "SpecialEffectsController: Calling apply state")
    }
    when (EnumIndex.ordinalOf(state)) {
        0 -> {
            (fragmentView.parent as? ViewGroup)?.let { group ->
                if (FragmentManager.isLoggingEnabled(2)) {
                    android.util.Log.v("FragmentManager", "SpecialEffectsController: Removing view $fragmentView from container $group")
                }
                group.removeView(fragmentView)
            }
        }
        1 -> {
            if (FragmentManager.isLoggingEnabled(2)) {
                android.util.Log.v("FragmentManager", "SpecialEffectsController: Setting view $fragmentView to VISIBLE")
            }
            // The view is added only when it has no ViewGroup parent, because addView rejects a
            // child that is already attached elsewhere.
            if (fragmentView.parent as? ViewGroup == null) {
                if (FragmentManager.isLoggingEnabled(2)) {
                    android.util.Log.v("FragmentManager", "SpecialEffectsController: Adding view $fragmentView to Container $container")
                }
                container.addView(fragmentView)
            }
            // 0, 8 and 4 are View.VISIBLE, View.GONE and View.INVISIBLE.
            fragmentView.visibility = 0
        }
        2 -> {
            if (FragmentManager.isLoggingEnabled(2)) {
                android.util.Log.v("FragmentManager", "SpecialEffectsController: Setting view $fragmentView to GONE")
            }
            fragmentView.visibility = 8
        }
        3 -> {
            if (FragmentManager.isLoggingEnabled(2)) {
                android.util.Log.v("FragmentManager", "SpecialEffectsController: Setting view $fragmentView to INVISIBLE")
            }
            fragmentView.visibility = 4
        }
    }
}

// True for SUCCEEDED, FAILED and CANCELLED.
fun isWorkStateFinished(n: Int): Boolean = n == 3 || n == 4 || n == 6

/**
 * The sign counts toward the length: decimalLengthPlus(-42, 3) is 3 characters plus 3, which gives
 * 6.
 */
fun decimalLengthPlus(value: Int, extra: Int): Int = value.toString().length + extra

fun sumOfFive(a: Int, b: Int, c: Int, d: Int, e: Int): Int = a + b + c + d + e

fun lengthPlus(a: Int, b: Int, text: String): Int = text.length + a + b

/**
 * The parcel is recycled right after its binder is read, so the caller must not touch the parcel
 * again after this call.
 */
fun getInterfaceFromParcel(parcel: Parcel): BinderInterface {
    val result = BinderInterfaceStub.asInterface(parcel.readStrongBinder())
    parcel.recycle()
    return result
}

fun classCastException(obj: Any): ClassCastException {
    return ClassCastException()
}

fun iteratorClassCastException(iterator: Iterator<*>): ClassCastException {
    // Consumes one element first, and a null element makes the !! throw NullPointerException
    // instead of returning.
    iterator.next()!!
    return ClassCastException()
}

/**
 * For example, joinIntPair(1, 2, "v", ".") returns "v1.2", and a null separator is appended as the
 * text "null".
 */
fun joinIntPair(first: Int, second: Int, prefix: String, separator: String?): String =
    StringBuilder(prefix).append(first).append(separator).append(second).toString()

/**
 * The returned string contains everything already in builder, followed by text and then value.
 */
fun appendStringAndInt(value: Int, text: String?, builder: StringBuilder): String {
    builder.append(text)
    builder.append(value)
    return builder.toString()
}

fun concatAround(prefix: String, value: b0_2?, suffix: String?): String =
    StringBuilder(prefix).append(value).append(suffix).toString()

fun concat3(first: String, second: String?, third: String?): String =
    StringBuilder(first).append(second).append(third).toString()

fun appendLongAndString(builder: StringBuilder, value: Long, suffix: String?): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendStringIntString(builder: StringBuilder, prefix: String?, value: Int, suffix: String?): String {
    builder.append(prefix)
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendFormatted(format: DecimalFormat, value: Double, builder: StringBuilder, suffix: String?): String {
    builder.append(format.format(value))
    builder.append(suffix)
    return builder.toString()
}

fun builderOf(first: String?, second: String?): StringBuilder =
    StringBuilder().append(first).append(second)

fun logVerboseWithInt(value: Int, tag: String?, builder: StringBuilder) {
    builder.append(value)
    Log.v(tag, builder.toString())
}

/**
 * A null receiver is ignored; otherwise the first type check that matches, in the listed order,
 * decides how the resource is released.
 */
fun AutoCloseable?.closeResource() {
    when (this) {
        null -> Unit
        is AutoCloseable -> close()
        is ExecutorService -> q1_2.A(this)
        is TypedArray -> recycle()
        is MediaMetadataRetriever -> release()
        is MediaDrm -> release()
        is DrmManagerClient -> release()
        is ContentProviderClient -> release()
        else -> throw IllegalArgumentException()
    }
}

/**
 * Returns normally only for null and throws for any other value.
 */
fun throwClassCastIfPresent(obj: Any?) {
    if (obj != null) {
        throw ClassCastException()
    }
}

fun logDebugConcat(first: String, second: String?, tag: String?) {
    Log.d(tag, StringBuilder(first).append(second).toString())
}

/**
 * The text goes through TextTransform.transform before being appended, and the builder's entire
 * contents are printed as one line.
 */
fun printTransformed(text: String?, builder: StringBuilder, suffix: String?, writer: PrintWriter) {
    builder.append(TextTransform.transform(text))
    builder.append(suffix)
    writer.println(builder.toString())
}

/**
 * The builder's full contents, including whatever it held before the call, go to zzef.zzc under
 * tag.
 */
fun logAdsWithInt(builder: StringBuilder, text: String?, value: Int, tag: String?) {
    builder.append(text)
    builder.append(value)
    zzef.zzc(tag, builder.toString())
}

fun logAdsConcat(value: String?, prefix: String, tag: String?) {
    zzef.zzc(tag, prefix + value)
}

/**
 * Only 1 to 3 have names, and every other code gives "null".
 */
fun lifecycleImpactName(n: Int): String = when (n) {
    1 -> "NONE"
    2 -> "ADDING"
    3 -> "REMOVING"
    else -> "null"
}

/**
 * Codes 1 to 4 are named, and anything else, including 0, returns "null".
 */
fun viewStateName(n: Int): String = when (n) {
    1 -> "REMOVED"
    2 -> "VISIBLE"
    3 -> "GONE"
    4 -> "INVISIBLE"
    else -> "null"
}
