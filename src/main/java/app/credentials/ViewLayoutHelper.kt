/*
 * Holds a single owner object and adapts it to several unrelated jobs: reading view edges with
 * their insets and margins, writing a value to a string, turning a screen point into a LatLng
 * through a remote call, setting picker time fields, scheduling RecyclerView appearance and
 * persistence animations, and finding one credential provider from service meta-data. Nearly every
 * method casts owner to the type it needs, so calling a method whose type does not match the
 * stored owner fails with a ClassCastException. The secondary constructors only choose what
 * becomes owner, and no state is shared beyond it.
 */
package app.credentials

import android.content.Context
import android.graphics.Point
import android.os.RemoteException
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.internal.measurement.he
import com.google.android.gms.maps.model.LatLng

import java.io.IOException
import java.io.StringWriter
import java.util.ArrayList
import java.util.LinkedHashMap

import o5.j_2

import app.ui.NavigationHelper

import t2.a1_2
import t2.f0_2
import t2.g0_2
import t2.h
import t2.r0_2

import ta.i_2

class ViewLayoutHelper(val owner: Any) : a1_2, x3.c_2, y5.f_2 {
    /**
     * factory is not stored; only helper becomes owner.
     */
    constructor(factory: p0.g_2, helper: NavigationHelper) : this(helper)

    /**
     * The third argument makes the map access-ordered, so reads move entries to the end.
     */
    constructor() : this(LinkedHashMap<Any?, Any?>(0, 0.75f, true))

    constructor(context: Context) : this(context as Any)

    override fun a(view: View): Int {
        // Subtracts the inset b.left and the left margin from the view's left edge, e.g. left 100,
        // inset 8, margin 12 gives 80.
        return view.getLeft() - (view.getLayoutParams() as g0_2).b.left - (view.getLayoutParams() as g0_2).leftMargin
    }

    fun serialize(value: Any?): String {
        val writer = StringWriter()
        try {
            // The four fields a to d of the owner are passed to the writer in this order.
            val config = this.owner as y8.d_2
            val jsonWriter = y8.e_2(
                writer,
                config.a,
                config.b,
                config.c,
                config.d
            )
            jsonWriter.h(value)
            jsonWriter.j()
            // Flushing the underlying writer after h and j pushes any buffered output into the
            // StringWriter before toString reads it.
            jsonWriter.b.flush()
        } catch (e: IOException) {
        }
        return writer.toString()
    }

    override fun c(): Int {
        return (this.owner as f0_2).E()
    }

    override fun d(): Int {
        // Returns n minus F() of the owner.
        return (this.owner as f0_2).n - (this.owner as f0_2).F()
    }

    fun toLatLng(point: Point): LatLng? {
        try {
            val projection = this.owner as s5.c_2
            val wrappedPoint = b5.b_2(point)
            // The point is written into the data from S, sent with code 1 through Q, and the
            // LatLng is read back from the reply, which is then recycled.
            val data = projection.S()
            j_2.d(data, wrappedPoint)
            val reply = projection.Q(1, data)
            val latLng = j_2.a(reply, LatLng.CREATOR) as LatLng?
            reply.recycle()
            return latLng
        } catch (e: RemoteException) {
            // A failed remote call is rethrown wrapped in a3.c_2 with 9.
            throw a3.c_2(e, 9)
        }
    }

    override fun f(index: Int): View {
        return (this.owner as f0_2).u(index)
    }

    override fun g(view: View): Int {
        // Adds the inset b.right and the right margin to the right edge, e.g. right 300, inset 8,
        // margin 12 gives 320.
        return view.getRight() + (view.getLayoutParams() as g0_2).b.right + (view.getLayoutParams() as g0_2).rightMargin
    }

    fun matchIterator(matcher: b7.f_2, sequence: CharSequence): Iterator<*> {
        // Passes this helper, not owner, to the iterator.
        return r7.j_2(this, matcher, sequence)
    }

    override fun i(hour: Int, minute: Int, second: Int) {
        val pickerState = (this.owner as w3.j_2).E0
        pickerState.i1.set(11, hour)
        pickerState.i1.set(12, minute)
        pickerState.i1.set(13, second)
        // h0 runs only after all three fields are set, so it sees hour, minute and second
        // together.
        pickerState.h0()
    }

    fun animateAppearance(holder: r0_2, preInfo: he?, postInfo: he) {
        val recyclerView = this.owner as RecyclerView
        holder.n(false)
        val animator = recyclerView.r0 as h
        val scheduled: Boolean
        // A move is animated only when pre-layout info exists and the position changed, e.g. (0,0)
        // to (0,120); otherwise the view starts at alpha 0 and is queued in i.
        if (preInfo != null && (preInfo.a != postInfo.a || preInfo.b != postInfo.b)) {
            scheduled = animator.g(holder, preInfo.a, preInfo.b, postInfo.a, postInfo.b)
        } else {
            animator.l(holder)
            holder.a.setAlpha(0.0f)
            animator.i.add(holder)
            scheduled = true
        }
        // T is called only when something was scheduled, since g may return false.
        if (scheduled) {
            recyclerView.T()
        }
    }

    fun animatePersistence(holder: r0_2, preInfo: he, postInfo: he?) {
        val recyclerView = this.owner as RecyclerView
        recyclerView.f.k(holder)
        recyclerView.f(holder)
        holder.n(false)
        val animator = recyclerView.r0 as h
        val oldLeft = preInfo.a
        val oldTop = preInfo.b
        val view = holder.a
        // Without post-layout info the view's current left and top are the target.
        val newLeft = if (postInfo == null) view.getLeft() else postInfo.a
        val newTop = if (postInfo == null) view.getTop() else postInfo.b
        val scheduled: Boolean
        // If h() is true or the position is unchanged, the holder is queued in h without moving.
        if (!holder.h() && (oldLeft != newLeft || oldTop != newTop)) {
            // The view is laid out at the new position with its size kept, then animated from the
            // old offsets.
            view.layout(newLeft, newTop, view.getWidth() + newLeft, view.getHeight() + newTop)
            scheduled = animator.g(holder, oldLeft, oldTop, newLeft, newTop)
        } else {
            animator.l(holder)
            animator.h.add(holder)
            scheduled = true
        }
        if (scheduled) {
            recyclerView.T()
        }
    }

    fun findCredentialProvider(): s0.d_2? {
        val context = this.owner as Context
        val packageInfo = context.packageManager.getPackageInfo(context.getPackageName(), 132)
        val classNames = ArrayList<String>()
        val services = packageInfo.services
        if (services != null) {
            for (info in services) {
                val metaData = info.metaData
                if (metaData != null) {
                    // Only services whose meta-data has this key contribute a class name.
                    val className = metaData.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
                    if (className != null) {
                        classNames.add(className)
                    }
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        val providerClassNames = i_2.k0(classNames) as List<String>
        if (providerClassNames.isEmpty()) {
            return null
        }
        var provider: s0.d_2? = null
        for (className in providerClassNames) {
            try {
                // Each class needs a public constructor taking a Context; any Throwable while
                // loading or casting skips that class.
                val instance = Class.forName(className).getConstructor(Context::class.java).newInstance(context)
                val candidate = instance as s0.d_2
                if (!candidate.isAvailableOnDevice()) {
                    continue
                }
                if (provider == null) {
                    provider = candidate
                    continue
                }
                Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
            } catch (e: Throwable) {
                continue
            }
            // More than one available provider: none is chosen.
            return null
        }
        // Returns the one available provider, or null when none was available.
        return provider
    }

    /**
     * Casts owner's delegate to y5.j_2 and calls o on its a.
     */
    override fun onSuccess(result: Any?) {
        ((this.owner as NavigationHelper).delegate as y5.j_2).a.o()
    }
}
