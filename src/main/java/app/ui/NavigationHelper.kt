/*
 * Wraps one delegate object whose type depends on the feature in use: a LinkedHashMap of
 * initializers filled by addInitializer and turned into a p0.g_2 by build, a b0_2 used when
 * parsing settings JSON, a suspend block run against a collector by l, or a q_2 whose listener
 * handles navigation when a menu item is selected. Each method casts delegate, so only the methods
 * matching the constructor used will work. The no-argument constructor's map keeps insertion
 * order, which build passes on.
 */
package app.ui

import android.content.ClipDescription
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.google.android.gms.common.internal.f0_2
import com.google.android.gms.measurement.internal.b0_2
import com.obvarex.android.mytracks.R

import e2.x_2
import e2.z_2

import fb.l_2

import java.util.LinkedHashMap

import kotlin.coroutines.coroutineContext

import m.k_2
import m.m_2

import org.json.JSONException
import org.json.JSONObject

import t9.h

import v6.q_2

class NavigationHelper(val delegate: Any) : sb.c_2, k_2 {
    /**
     * The wrapper is passed to f0_2.i before being stored.
     */
    constructor(wrapper: b5.a_2) : this(wrapper.also { f0_2.i(it) } as Any)

    constructor() : this(LinkedHashMap<Any?, Any?>())

    constructor(uri: Uri, description: ClipDescription, linkUri: Uri) :
        this((if (Build.VERSION.SDK_INT >= 25) e_2(uri, description, linkUri) else l5.d_2(uri, description, linkUri, 6)))

    constructor(block: suspend sb.d_2.() -> Unit) : this(block as Any)

    fun addInitializer(clazz: kotlin.jvm.internal.f_2, initializer: l_2) {
        @Suppress("UNCHECKED_CAST")
        val initializers = this.delegate as LinkedHashMap<Any?, Any?>
        // Adding the same clazz twice throws on the second call and keeps the first entry.
        if (initializers.containsKey(clazz)) {
            throw IllegalArgumentException("A `initializer` with the same `clazz` has already been added: " + a5.c_2.s(clazz) + '.')
        }
        // Each entry pairs clazz with its initializer in a z1.e_2.
        initializers.put(clazz, z1.e_2(clazz, initializer))
    }

    fun build(): p0.g_2 {
        @Suppress("UNCHECKED_CAST")
        val initializers = (this.delegate as LinkedHashMap<Any?, z1.e_2>).values
        // The array follows insertion order of the initializers.
        return p0.g_2(*initializers.toTypedArray())
    }

    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): r8.b_2 {
        // getInt throws JSONException when the key is missing or not a number.
        val version = json.getInt("settings_version")
        val transform: r8.c_2
        // Only version 3 uses l4.b_2; any other version, e.g. 2 or 4, logs an error and falls back
        // to l5.b_2.
        if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.",
                null
            )
            transform = l5.b_2()
        } else {
            transform = l4.b_2()
        }
        // The delegate must be a b0_2 here.
        return transform.c(this.delegate as b0_2, json)
    }

    override fun i(menu: m_2) {
    }

    // Runs the stored block against a collector bound to the caller's coroutine context.
    override suspend fun l(collector: sb.d_2) {
        val safeCollector = tb.g_2(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (this.delegate as suspend sb.d_2.() -> Unit).invoke(safeCollector)
        } finally {
            // The collector is released even when the block throws or is cancelled.
            safeCollector.releaseIntercepted()
        }
    }

    override fun m(menu: m_2, item: MenuItem): Boolean {
        val listener = (this.delegate as q_2).y
        // With no listener set, the item is not handled and false is returned.
        if (listener != null) {
            val navController = (listener as a1.e_2).f as x_2
            val backStack = navController.b
            // Both non-null assertions throw if there is no current destination or it has no
            // parent.
            val currentDestination = backStack.f()!!
            val parent = currentDestination.q!!
            val enterAnim: Int
            val exitAnim: Int
            val popEnterAnim: Int
            val popExitAnim: Int
            // If the parent's h lookup for the item id gives an e2.b_2, the fixed animation ids
            // are used; otherwise the default navigation animations apply.
            if (parent.h(item.getItemId()) is e2.b_2) {
                enterAnim = 2130772018
                exitAnim = 2130772019
                popEnterAnim = 2130772020
                popExitAnim = 2130772021
            } else {
                enterAnim = R.animator.nav_default_enter_anim
                exitAnim = R.animator.nav_default_exit_anim
                popEnterAnim = R.animator.nav_default_pop_enter_anim
                popExitAnim = R.animator.nav_default_pop_exit_anim
            }
            val popUpTo: Int
            val popUpToInclusive: Boolean
            // Items without a menu category pop back to the graph's start destination.
            if ((item.getOrder() and 0x30000) == 0) {
                popUpTo = sc.g_2.l(backStack.g()).f.a
                popUpToInclusive = true
            } else {
                popUpTo = -1
                popUpToInclusive = false
            }
            // Options are positional: popUpTo and popUpToInclusive come third and fifth, the four
            // animations last.
            val options = z_2(
                true,
                true,
                popUpTo,
                false,
                popUpToInclusive,
                enterAnim,
                exitAnim,
                popEnterAnim,
                popExitAnim
            )
            try {
                navController.a(item.getItemId(), options)
                val destination = backStack.f()
                // Selection counts as handled only if the new current destination matches the item
                // id according to jb.d_2.b0.
                return destination != null && jb.d_2.b0(item.getItemId(), destination)
            } catch (e: IllegalArgumentException) {
                Log.i(
                    "NavigationUI",
                    com.google.android.gms.internal.ads.p_2.l(
                        "Ignoring onNavDestinationSelected for MenuItem ",
                        s5.e_2.p(a5.d_2(navController.a, false), item.getItemId()),
                        " as it cannot be found from the current destination "
                    ).append(backStack.f()).toString(),
                    e
                )
                // A destination that cannot be reached is logged with the item's resolved name and
                // reported as not handled instead of rethrowing.
                return false
            }
        }
        return false
    }
}
