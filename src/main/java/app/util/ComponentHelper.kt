/*
 * Bundles many small adapters into one class: each constructor picks a `kind` number and builds or
 * stores one `target` object, and most interface methods cast `target` to the type they need and
 * branch on `kind` where one interface serves several uses. So the method an instance can be
 * called through depends on the constructor that made it, and a call on the wrong kind ends in a
 * ClassCastException. The companion object creates eight database tables with their indexes and a
 * master row, then checks seven of them column by column against a fixed description. Other
 * methods cover a compare-and-set state loop, a locked snapshot of a set, delayed menu callbacks
 * and the remapping of task error codes.
 */
package app.util

import android.app.ActivityManager
import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.Window

import androidx.appcompat.app.k0_2
import androidx.appcompat.app.l0_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.p0_2
import androidx.fragment.app.u0_2

import b4.s_2

import c7.l_2

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.common.api.internal.j_2
import com.google.android.gms.internal.play_billing.d0_2
import com.google.android.gms.location.LocationResult
import com.google.android.gms.measurement.internal.c2_2
import com.google.android.material.appbar.AppBarLayout
import com.squareup.picasso.i0_2

import j8.z_2

import java.util.Collections
import java.util.Objects
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import k1.e1_2
import k1.m1_2
import k1.n1_2
import k1.s0_2

import l3.i_2

import m.g_2
import m.k_2
import m.m_2
import m.o_2

import n.d2_2
import n.n_2
import n.o1_2
import n.s2_2
import n.t0_2

import o0.f_2
import o0.t_2
import o0.v0_2
import o0.z1_2

import p0.h

import sb.c0_2

import v2.d_2
import v2.e_2

import y5.p_2

/**
 * `kind` is written once in every constructor and never changed, so each instance keeps to one
 * role for its whole life.
 */
open class ComponentHelper : t0_2,
    k_2,
    e.b_2,
    t_2,
    d2_2,
    y5.b_2,
    i6.b_2,
    m9.b_2,
    androidx.webkit.b_2,
    o1_2,
    j_2,
    o0.c_2 {

    /**
     * Selects the branch in f, h, i and m; every other value than the ones those `when` blocks
     * name falls through to their `else` branch.
     */
    @JvmField
    val kind: Int

    /**
     * The object every method works on; its runtime type is fixed by the constructor used, and
     * each method casts it without checking first.
     */
    @JvmField
    val target: Any?

    constructor(wrapper: ha.c_2) {
        // Kind 7 keeps only the wrapper's `f` field, not the wrapper itself.
        this.kind = 7
        // The cast throws at construction time if `wrapper.f` is not a d0_2, so a bad wrapper
        // fails here rather than at first use.
        this.target = wrapper.f as d0_2
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 9 sizes a com.squareup.picasso.n_2 from the device memory class that ActivityManager
     * reports.
     */
    constructor(context: Context) {
        this.kind = 9
        i0_2.a
        val systemService = context.getSystemService("activity") as ActivityManager
        // When bit 0x100000 of the application flags is set the larger class is read, otherwise
        // the normal one.
        val memoryClass = if ((context.applicationInfo.flags and 0x100000) != 0) {
            systemService.largeMemoryClass
        } else {
            systemService.memoryClass
        }
        // a seventh of the app's memory class, in bytes
        val size = (memoryClass * 1048576L / 7L).toInt()
        // With a memory class of 256 the size is 256 * 1048576 / 7 = 38347922 bytes; the product
        // is taken as Long because a class of 2048 would give 2147483648, one past Int.MAX_VALUE,
        // before the division.
        this.target = com.squareup.picasso.n_2(size)
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 19 gives the c0_2 that currentState and updateState cast to, and any kind other
        // than 19 or 29 gives the plain HashSet that snapshotSet copies.
        this.target = when (kind) {
            19 -> c0_2(n1_2.b)
            // On API 26 and up p0.j_2 is built, below it p0.i_2; both get this instance, which at
            // that point already has `kind` but not yet `target`.
            29 -> if (Build.VERSION.SDK_INT >= 26) {
                p0.j_2(this)
            } else {
                p0.i_2(this)
            }
            else -> HashSet<Any?>()
        }
    }

    constructor(x: View) {
        this.kind = 28
        // API 30 and up gets an o0.c0_2 whose `x` field is set to the view again after the
        // constructor; older versions get an ha.c_2 built from the same view.
        if (Build.VERSION.SDK_INT >= 30) {
            val c0: o0.c0_2 = o0.c0_2(x, 28)
            c0.x = x
            this.target = c0
        } else {
            this.target = ha.c_2(x, 28)
        }
    }

    constructor(threadFactory: ic.f_2) {
        this.kind = 21
        // Zero core threads, no practical upper bound and a SynchronousQueue mean each task goes
        // straight to an idle thread or a new one, and idle threads end after 60 seconds, so an
        // idle pool holds no threads.
        this.target = ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue<Runnable>(),
            threadFactory
        )
    }

    constructor(data: ClipData, source: Int) {
        this.kind = 27
        // Kind 27's target is whatever h6.a_2.g returns for the clip and source; a, d, setExtras
        // and build all cast it to ContentInfo.Builder.
        this.target = h6.a_2.g(data, source)
    }

    companion object {
        @JvmField
        @Volatile
        var instance: ComponentHelper? = null

        /**
         * Each statement uses IF NOT EXISTS, so running this on a database that already has the
         * tables leaves them and their rows untouched.
         */
        @JvmStatic
        fun createAllTables(db: z2.b_2) {
            // Both key columns reference WorkSpec with ON UPDATE and ON DELETE CASCADE, so
            // removing or re-keying a WorkSpec row also removes or re-keys its Dependency rows;
            // WorkTag, SystemIdInfo, WorkName and WorkProgress follow the same rule below.
            db.j("CREATE TABLE IF NOT EXISTS `Dependency` (`work_spec_id` TEXT NOT NULL, `prerequisite_id` TEXT NOT NULL, PRIMARY KEY(`work_spec_id`, `prerequisite_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`prerequisite_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )")
            db.j("CREATE INDEX IF NOT EXISTS `index_Dependency_work_spec_id` ON `Dependency` (`work_spec_id`)")
            db.j("CREATE INDEX IF NOT EXISTS `index_Dependency_prerequisite_id` ON `Dependency` (`prerequisite_id`)")
            db.j("CREATE TABLE IF NOT EXISTS `WorkSpec` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, `worker_class_name` TEXT NOT NULL, `input_merger_class_name` TEXT, `input` BLOB NOT NULL, `output` BLOB NOT NULL, `initial_delay` INTEGER NOT NULL, `interval_duration` INTEGER NOT NULL, `flex_duration` INTEGER NOT NULL, `run_attempt_count` INTEGER NOT NULL, `backoff_policy` INTEGER NOT NULL, `backoff_delay_duration` INTEGER NOT NULL, `period_start_time` INTEGER NOT NULL, `minimum_retention_duration` INTEGER NOT NULL, `schedule_requested_at` INTEGER NOT NULL, `run_in_foreground` INTEGER NOT NULL, `out_of_quota_policy` INTEGER NOT NULL, `required_network_type` INTEGER, `requires_charging` INTEGER NOT NULL, `requires_device_idle` INTEGER NOT NULL, `requires_battery_not_low` INTEGER NOT NULL, `requires_storage_not_low` INTEGER NOT NULL, `trigger_content_update_delay` INTEGER NOT NULL, `trigger_max_content_delay` INTEGER NOT NULL, `content_uri_triggers` BLOB, PRIMARY KEY(`id`))")
            db.j("CREATE INDEX IF NOT EXISTS `index_WorkSpec_schedule_requested_at` ON `WorkSpec` (`schedule_requested_at`)")
            db.j("CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `WorkSpec` (`period_start_time`)")
            db.j("CREATE TABLE IF NOT EXISTS `WorkTag` (`tag` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )")
            db.j("CREATE INDEX IF NOT EXISTS `index_WorkTag_work_spec_id` ON `WorkTag` (`work_spec_id`)")
            db.j("CREATE TABLE IF NOT EXISTS `SystemIdInfo` (`work_spec_id` TEXT NOT NULL, `system_id` INTEGER NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) " + "ON UPDATE CASCADE " + "ON DELETE CASCADE )")
            db.j("CREATE TABLE IF NOT EXISTS `WorkName` (`name` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`name`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) " + "ON UPDATE CASCADE " + "ON DELETE CASCADE )")
            db.j("CREATE INDEX IF NOT EXISTS `index_WorkName_work_spec_id` ON `WorkName` (`work_spec_id`)")
            db.j("CREATE TABLE IF NOT EXISTS `WorkProgress` (`work_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) " + "ON UPDATE CASCADE " + "ON DELETE CASCADE )")
            db.j("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))")
            db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE on the fixed id 42 keeps exactly one row in the master table, and
            // a repeated call overwrites it instead of failing on the key.
            db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c103703e120ae8cc73c9248622f3cd1e')")
        }

        /**
         * Checks Dependency, WorkSpec, WorkTag, SystemIdInfo, WorkName, WorkProgress and
         * Preference in that order, and returns at the first mismatch with a message holding the
         * expected and the found description and false; later tables are then not checked. Only
         * when all seven match does it return a null message and true.
         */
        @JvmStatic
        fun validateSchema(db: z2.b_2): k0_2 {
            val hashMap = HashMap<String, v2.a_2>(2)
            // The leading number follows each column's place in the PRIMARY KEY of
            // createAllTables, 0 for a non-key column (WorkTag gives tag 1 and work_spec_id 2),
            // and the Boolean matches NOT NULL.
            hashMap["work_spec_id"] = v2.a_2(1, "work_spec_id", "TEXT", null, true, 1)
            hashMap["prerequisite_id"] = v2.a_2(2, "prerequisite_id", "TEXT", null, true, 1)
            val hashSet = HashSet<v2.b_2>(2)
            hashSet.add(v2.b_2("WorkSpec", "CASCADE", "CASCADE", listOf("work_spec_id"), listOf(
                "id")))
            hashSet.add(v2.b_2("WorkSpec", "CASCADE", "CASCADE", listOf("prerequisite_id"), listOf(
                "id")))
            val hashSet2 = HashSet<d_2>(2)
            hashSet2.add(d_2(listOf("work_spec_id"), "index_Dependency_work_spec_id", false))
            hashSet2.add(d_2(listOf("prerequisite_id"), "index_Dependency_prerequisite_id", false))
            val expected = e_2("Dependency", hashMap, hashSet, hashSet2)
            // e_2.a reads the description of the live table, and the comparison uses e_2's equals,
            // so columns, foreign keys and indexes must all agree.
            val existing: e_2? = e_2.a(db, "Dependency")
            if (expected != existing) {
                return k0_2(
                    "Dependency(androidx.work.impl.model.Dependency).\n Expected:\n" + expected + "\n Found:\n" + existing,
                    false
                )
            }
            val hashMap2 = HashMap<String, v2.a_2>(25)
            hashMap2["id"] = v2.a_2(1, "id", "TEXT", null, true, 1)
            hashMap2["state"] = v2.a_2(0, "state", "INTEGER", null, true, 1)
            hashMap2["worker_class_name"] = v2.a_2(0, "worker_class_name", "TEXT", null, true, 1)
            hashMap2["input_merger_class_name"] =
                v2.a_2(0, "input_merger_class_name", "TEXT", null, false, 1)
            hashMap2["input"] = v2.a_2(0, "input", "BLOB", null, true, 1)
            hashMap2["output"] = v2.a_2(0, "output", "BLOB", null, true, 1)
            hashMap2["initial_delay"] = v2.a_2(0, "initial_delay", "INTEGER", null, true, 1)
            hashMap2["interval_duration"] = v2.a_2(0, "interval_duration", "INTEGER", null, true, 1)
            hashMap2["flex_duration"] = v2.a_2(0, "flex_duration", "INTEGER", null, true, 1)
            hashMap2["run_attempt_count"] = v2.a_2(0, "run_attempt_count", "INTEGER", null, true, 1)
            hashMap2["backoff_policy"] = v2.a_2(0, "backoff_policy", "INTEGER", null, true, 1)
            hashMap2["backoff_delay_duration"] =
                v2.a_2(0, "backoff_delay_duration", "INTEGER", null, true, 1)
            hashMap2["period_start_time"] = v2.a_2(0, "period_start_time", "INTEGER", null, true, 1)
            hashMap2["minimum_retention_duration"] =
                v2.a_2(0, "minimum_retention_duration", "INTEGER", null, true, 1)
            hashMap2["schedule_requested_at"] =
                v2.a_2(0, "schedule_requested_at", "INTEGER", null, true, 1)
            hashMap2["run_in_foreground"] = v2.a_2(0, "run_in_foreground", "INTEGER", null, true, 1)
            hashMap2["out_of_quota_policy"] =
                v2.a_2(0, "out_of_quota_policy", "INTEGER", null, true, 1)
            hashMap2["required_network_type"] =
                v2.a_2(0, "required_network_type", "INTEGER", null, false, 1)
            hashMap2["requires_charging"] = v2.a_2(0, "requires_charging", "INTEGER", null, true, 1)
            hashMap2["requires_device_idle"] =
                v2.a_2(0, "requires_device_idle", "INTEGER", null, true, 1)
            hashMap2["requires_battery_not_low"] =
                v2.a_2(0, "requires_battery_not_low", "INTEGER", null, true, 1)
            hashMap2["requires_storage_not_low"] =
                v2.a_2(0, "requires_storage_not_low", "INTEGER", null, true, 1)
            hashMap2["trigger_content_update_delay"] =
                v2.a_2(0, "trigger_content_update_delay", "INTEGER", null, true, 1)
            hashMap2["trigger_max_content_delay"] =
                v2.a_2(0, "trigger_max_content_delay", "INTEGER", null, true, 1)
            hashMap2["content_uri_triggers"] =
                v2.a_2(0, "content_uri_triggers", "BLOB", null, false, 1)
            // WorkSpec has no foreign keys, so an empty set is expected; its 25 column entries are
            // the 25 columns of its CREATE statement.
            val hashSet3 = HashSet<v2.b_2>(0)
            val hashSet4 = HashSet<d_2>(2)
            hashSet4.add(d_2(listOf("schedule_requested_at"),
                "index_WorkSpec_schedule_requested_at",
                false))
            hashSet4.add(d_2(listOf("period_start_time"), "index_WorkSpec_period_start_time", false))
            val expected2 = e_2("WorkSpec", hashMap2, hashSet3, hashSet4)
            val existing2: e_2? = e_2.a(db, "WorkSpec")
            if (expected2 != existing2) {
                return k0_2(
                    "WorkSpec(androidx.work.impl.model.WorkSpec).\n Expected:\n" + expected2 + "\n Found:\n" + existing2,
                    false
                )
            }
            val hashMap3 = HashMap<String, v2.a_2>(2)
            hashMap3["tag"] = v2.a_2(1, "tag", "TEXT", null, true, 1)
            hashMap3["work_spec_id"] = v2.a_2(2, "work_spec_id", "TEXT", null, true, 1)
            val hashSet5 = HashSet<v2.b_2>(1)
            hashSet5.add(v2.b_2("WorkSpec", "CASCADE", "CASCADE", listOf("work_spec_id"), listOf(
                "id")))
            val hashSet6 = HashSet<d_2>(1)
            hashSet6.add(d_2(listOf("work_spec_id"), "index_WorkTag_work_spec_id", false))
            val expected3 = e_2("WorkTag", hashMap3, hashSet5, hashSet6)
            val existing3: e_2? = e_2.a(db, "WorkTag")
            if (expected3 != existing3) {
                return k0_2(
                    "WorkTag(androidx.work.impl.model.WorkTag).\n Expected:\n" + expected3 + "\n Found:\n" + existing3,
                    false
                )
            }
            val hashMap4 = HashMap<String, v2.a_2>(2)
            hashMap4["work_spec_id"] = v2.a_2(1, "work_spec_id", "TEXT", null, true, 1)
            hashMap4["system_id"] = v2.a_2(0, "system_id", "INTEGER", null, true, 1)
            val hashSet7 = HashSet<v2.b_2>(1)
            hashSet7.add(v2.b_2("WorkSpec", "CASCADE", "CASCADE", listOf("work_spec_id"), listOf(
                "id")))
            val expected4 = e_2("SystemIdInfo", hashMap4, hashSet7, HashSet<d_2>(0))
            val existing4: e_2? = e_2.a(db, "SystemIdInfo")
            if (expected4 != existing4) {
                return k0_2(
                    "SystemIdInfo(androidx.work.impl.model.SystemIdInfo).\n Expected:\n" + expected4 + "\n Found:\n" + existing4,
                    false
                )
            }
            val hashMap5 = HashMap<String, v2.a_2>(2)
            hashMap5["name"] = v2.a_2(1, "name", "TEXT", null, true, 1)
            hashMap5["work_spec_id"] = v2.a_2(2, "work_spec_id", "TEXT", null, true, 1)
            val hashSet8 = HashSet<v2.b_2>(1)
            hashSet8.add(v2.b_2("WorkSpec", "CASCADE", "CASCADE", listOf("work_spec_id"), listOf(
                "id")))
            val hashSet9 = HashSet<d_2>(1)
            hashSet9.add(d_2(listOf("work_spec_id"), "index_WorkName_work_spec_id", false))
            val expected5 = e_2("WorkName", hashMap5, hashSet8, hashSet9)
            val existing5: e_2? = e_2.a(db, "WorkName")
            if (expected5 != existing5) {
                return k0_2(
                    "WorkName(androidx.work.impl.model.WorkName).\n Expected:\n" + expected5 + "\n Found:\n" + existing5,
                    false
                )
            }
            val hashMap6 = HashMap<String, v2.a_2>(2)
            hashMap6["work_spec_id"] = v2.a_2(1, "work_spec_id", "TEXT", null, true, 1)
            hashMap6["progress"] = v2.a_2(0, "progress", "BLOB", null, true, 1)
            val hashSet10 = HashSet<v2.b_2>(1)
            hashSet10.add(v2.b_2("WorkSpec", "CASCADE", "CASCADE", listOf("work_spec_id"), listOf(
                "id")))
            val expected6 = e_2("WorkProgress", hashMap6, hashSet10, HashSet<d_2>(0))
            val existing6: e_2? = e_2.a(db, "WorkProgress")
            if (expected6 != existing6) {
                return k0_2(
                    "WorkProgress(androidx.work.impl.model.WorkProgress).\n Expected:\n" + expected6 + "\n Found:\n" + existing6,
                    false
                )
            }
            val hashMap7 = HashMap<String, v2.a_2>(2)
            hashMap7["key"] = v2.a_2(1, "key", "TEXT", null, true, 1)
            hashMap7["long_value"] = v2.a_2(0, "long_value", "INTEGER", null, false, 1)
            val expected7 = e_2("Preference", hashMap7, HashSet<v2.b_2>(0), HashSet<d_2>(0))
            val existing7: e_2? = e_2.a(db, "Preference")
            if (expected7 != existing7) {
                return k0_2(
                    "Preference(androidx.work.impl.model.Preference).\n Expected:\n" + expected7 + "\n Found:\n" + existing7,
                    false
                )
            }
            // A null message together with true is the only result that means every table matched.
            return k0_2(null as String?, true)
        }
    }

    /**
     * a, d, setExtras and build each cast `target` to ContentInfo.Builder, so they only work on an
     * instance whose target is one; build wraps the built ContentInfo in i_2 and then in f_2.
     */
    override fun a(uri: Uri) {
        h6.a_2.n(target as ContentInfo.Builder, uri)
    }

    override fun build(): f_2 {
        return f_2(i_2((target as ContentInfo.Builder).build()))
    }

    /**
     * Finds `menu` in the helper's K list by reference and posts a c2_2 that gets the entry after
     * it, or null when `menu` is the last one; if `menu` is not in the list nothing is posted.
     */
    override fun c(menu: m_2, item: o_2?) {
        val helper = this.target as g_2
        val handler: Handler = helper.I
        // A null token removes every pending callback and message on this handler, not only those
        // for `menu`, so at most the callback posted below stays queued.
        handler.removeCallbacksAndMessages(null)
        val list = helper.K
        val size = list.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            // Compares by identity, so an equal but distinct menu object is not found; the loop
            // ends with index -1 when no entry matches.
            if (menu === (list[index] as m.f_2).b) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        // For a list of three entries with `menu` at index 1, index becomes 2 and `next` is the
        // third entry; with `menu` at index 2, index becomes 3 and `next` is null.
        index++
        val next: m.f_2? = if (index < list.size) list[index] as m.f_2 else null
        // The menu is passed as the token, so e can cancel this callback on its own before the 200
        // ms delay on the uptime clock runs out.
        handler.postAtTime(c2_2(this, next, item, menu, 9), menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun d(flags: Int) {
        h6.a_2.m(target as ContentInfo.Builder, flags)
    }

    /**
     * Removes only the callbacks posted with this menu as token, which cancels a callback that c
     * queued earlier for the same menu.
     */
    override fun e(menu: m_2, item: MenuItem?) {
        (this.target as g_2).I.removeCallbacksAndMessages(menu)
    }

    /**
     * Kind 4 passes a permission-result map on to a fragment; every other kind hands the result to
     * the ProxyBillingActivityV2 held in `target`.
     */
    override fun f(result: Any?) {
        when (this.kind) {
            4 -> {
                val map = result as Map<*, *>
                val manager = this.target as u0_2
                // Permission names and grant flags are read from the same map, keys and values
                // separately, so entry i of each array belongs to the same map entry.
                val permissions: Array<String> = (map.keys as Set<String>).toTypedArray()
                val grants = ArrayList(map.values)
                val grantResults = IntArray(grants.size)
                for (i in grants.indices) {
                    // Each true becomes 0 and each false -1, so {a=true, b=false} gives
                    // grantResults [0, -1].
                    grantResults[i] = if (grants[i] as Boolean) 0 else -1
                }
                // pollFirst takes the first entry of the manager's F and returns null when F is
                // empty; an empty F and an unknown fragment are both logged as warnings and the
                // result is dropped.
                val request = manager.F.pollFirst() as p0_2?
                if (request == null) {
                    Log.w("FragmentManager", "No permissions were requested for " + this)
                } else {
                    val who = request.b
                    val fragment = manager.c.n(who)
                    if (fragment == null) {
                        Log.w("FragmentManager",
                            "Permission request result delivered for unknown Fragment " + who)
                    } else {
                        fragment.onRequestPermissionsResult(request.c, permissions, grantResults)
                    }
                }
            }
            else -> {
                (this.target as ProxyBillingActivityV2).zzb(result as e.a_2)
            }
        }
    }

    /**
     * Returns `value` unchanged when it is an a7.j_2; any other value is wrapped in an a7.b_2
     * together with the negated result of j() on `target`.
     */
    fun adjust(value: a7.d_2): a7.d_2 {
        return if (value is a7.j_2) value else a7.b_2(-(this.target as a7.i_2).j(), value)
    }

    /**
     * Builds a new k9.l_2 on each call from the `f` field of the i_2 in `target`.
     */
    override fun get(): Any {
        val source = (this.target as i_2).f as c9.b_2
        return k9.l_2(source)
    }

    /**
     * Kind 5 stores insets on a CoordinatorLayout, every other kind on an AppBarLayout; both
     * branches return the insets they were given, so neither consumes any.
     */
    override fun h(view: View, insets: o0.c2_2): o0.c2_2 {
        when (this.kind) {
            5 -> {
                val impl: z1_2 = insets.a
                val coordinatorLayout = this.target as CoordinatorLayout
                // Equal insets are skipped through Objects.equals, which also handles nulls, so a
                // repeated dispatch does not request a new layout.
                if (!Objects.equals(coordinatorLayout.Q, insets)) {
                    coordinatorLayout.Q = insets
                    // When insets.d() is positive, R becomes true and drawing stays on; otherwise
                    // drawing is turned off, unless the layout has a background.
                    val hasTopInset = insets.d() > 0
                    coordinatorLayout.R = hasTopInset
                    coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.background == null)
                    if (!impl.q()) {
                        val childCount = coordinatorLayout.childCount
                        for (i in 0 until childCount) {
                            val childAt: View = coordinatorLayout.getChildAt(i)
                            v0_2.a
                            if (childAt.fitsSystemWindows && (childAt.layoutParams as b0.e_2).a != null && impl.q()) {
                                break
                            }
                        }
                    }
                    coordinatorLayout.requestLayout()
                }
                return insets
            }
            else -> {
                val appBarLayout = this.target as AppBarLayout
                // An AppBarLayout that does not fit system windows stores null, so only a change
                // in whether it fits, or in the insets while it fits, reaches the update below.
                val newInsets: o0.c2_2? = if (appBarLayout.fitsSystemWindows) insets else null
                if (!Objects.equals(appBarLayout.J, newInsets)) {
                    appBarLayout.J = newInsets
                    // Drawing is kept on only when `c0` is set and the top inset is positive.
                    appBarLayout.setWillNotDraw(!(appBarLayout.c0 != null && appBarLayout.getTopInset() > 0))
                    appBarLayout.requestLayout()
                }
                return insets
            }
        }
    }

    /**
     * Kind 3 reports menu state to the action bar's window callback; every other kind passes the
     * menu on to the ActionMenuView's `b0` callback, if one is set.
     */
    override fun i(menu: m_2) {
        when (this.kind) {
            3 -> {
                val actionBar = this.target as l0_2
                val callback: Window.Callback = actionBar.b
                // If `actionBar.a.a.o()` is true the panel is reported closed; otherwise it is
                // reported opened, and only if onPreparePanel returns true for panel 0.
                if (actionBar.a.a.o()) {
                    callback.onPanelClosed(108, menu)
                } else if (callback.onPreparePanel(0, null, menu)) {
                    callback.onMenuOpened(108, menu)
                }
            }
            else -> {
                val menuCallback: k_2? = (this.target as ActionMenuView).b0
                if (menuCallback != null) {
                    menuCallback.i(menu)
                }
            }
        }
    }

    /**
     * Casts `listener` to q5.b_2 and gives it the LocationResult held in `target`.
     */
    override fun j(listener: Any?) {
        (listener as q5.b_2).a(this.target as LocationResult)
    }

    /**
     * Returns null for every id and does not read `target`.
     */
    fun createNode(id: Int): h? {
        return null
    }

    /**
     * Kind 3 never handles a click and returns false; every other kind asks the ActionMenuView's
     * `g0` listener and returns false when that listener is null.
     */
    override fun m(menu: m_2, item: MenuItem): Boolean {
        when (this.kind) {
            3 -> {
                return false
            }
            else -> {
                val itemClickListener: n_2? = (this.target as ActionMenuView).g0
                var handled = false
                if (itemClickListener != null) {
                    val toolbar = (itemClickListener as s3.f_2).f as Toolbar
                    val selected: Boolean
                    // When the toolbar's `m0.a()` is true the click counts as handled and the menu
                    // item listener is not asked.
                    if (toolbar.m0.a()) {
                        selected = true
                    } else {
                        // Otherwise the item goes to onMenuItemSelected with feature id 0 through
                        // the chain of casts below, and a null listener means the click is not
                        // handled.
                        val menuItemListener: s2_2? = toolbar.o0_3
                        selected = if (menuItemListener != null) {
                            ((menuItemListener as ha.c_2).f as l0_2).b.onMenuItemSelected(0, item)
                        } else {
                            false
                        }
                    }
                    if (selected) {
                        handled = true
                    }
                }
                return handled
            }
        }
    }

    /**
     * Returns null for every id, like createNode.
     */
    fun findNode(id: Int): h? {
        return null
    }

    /**
     * Reads the current value of the kind-19 c0_2 through P() and casts it to m1_2, which throws
     * if the value is of another type.
     */
    fun currentState(): m1_2 {
        return (target as c0_2).P() as m1_2
    }

    /**
     * Copies the set while holding its lock and then wraps the copy, so changes made to the set
     * later do not show in the returned snapshot.
     */
    fun snapshotSet(): Set<Any?> {
        val set = this.target as HashSet<Any?>
        // The copy is consistent only against writers that lock the same set object.
        synchronized(set) {
            return Collections.unmodifiableSet(HashSet<Any?>(set))
        }
    }

    /**
     * Runs under the lock of the controller in `target`, so uncaught exceptions from several
     * threads are handled one after another.
     */
    fun handleUncaughtException(settingsProvider: s_2, thread: Thread, th: Throwable) {
        val controller = this.target as j8.m_2
        synchronized(controller) {
            val message: String = "Handling uncaught exception \"" + th + "\" from thread " + thread.name
            // The debug line is written only when that tag is loggable at level 3, Log.DEBUG.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            c5.h.p()
            val currentTimeMillis = System.currentTimeMillis()
            // The timestamp is taken before the work is queued, so it records when the exception
            // was handled, not when the queued j8.k_2 runs.
            val task: p_2 = controller.e.a_3.b(j8.k_2(controller, currentTimeMillis, th, thread, settingsProvider))
            // A TimeoutException from z_2.a and any other Exception are logged and not rethrown,
            // so this method returns normally even when the queued work fails.
            try {
                z_2.a(task)
            } catch (timeout: TimeoutException) {
                Log.e("FirebaseCrashlytics",
                    "Cannot send reports. Timed out while fetching settings.",
                    null)
            } catch (ex: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", ex)
            }
        }
    }

    /**
     * Returns false for every command and does not read `target`.
     */
    fun handleCommand(id: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    override fun setExtras(bundle: Bundle?) {
        h6.a_2.o(target as ContentInfo.Builder, bundle)
    }

    /**
     * Retries until `R(current, next)` succeeds on the kind-19 c0_2, so a concurrent writer forces
     * the new value to be worked out again. An e1_2 or n1_2.b is always replaced; a k1.d_2 is
     * replaced only by a state with a larger `a`; an s0_2 is kept; any other value throws
     * a3.c_2(7).
     */
    fun updateState(newState: m1_2) {
        val state = this.target as c0_2
        var current: Any?
        var next: Any?
        // retry until the compare-and-set succeeds
        do {
            current = state.P()
            val currentState = current as m1_2?
            next = currentState
            // For example, a current k1.d_2 with a = 2 and a newState with a = 5 gives next =
            // newState; with a = 1 next stays current, and R is called with the same value twice.
            if (if (next is e1_2) false else next != n1_2.b) {
                if (next !is k1.d_2) {
                    if (next !is s0_2) {
                        throw a3.c_2(7)
                    }
                } else if (newState.a > currentState!!.a) {
                    next = newState
                }
            } else {
                next = newState
            }
            // Null in `current` or `next` is swapped for tb.b_2.b before R is called, so R is
            // never passed null.
            val nullReplacement = tb.b_2.b
            if (current == null) {
                current = nullReplacement
            }
            if (next == null) {
                next = nullReplacement
            }
        } while (!state.R(current, next))
    }

    /**
     * Remaps failures of the task according to the status code of an e_2 error; a task for which
     * `i()` or `d` is true, or whose error is of another type, is returned as it came.
     */
    override fun then(task: y5.i_2): Any {
        var result: y5.i_2 = task
        val client = this.target as r4.i_2
        // The cast to p_2 throws for a task of any other runtime type that reaches this check.
        if (!result.i() && !(result as p_2).d) {
            val error: Exception? = result.f()
            if (error is com.google.android.gms.common.api.e_2) {
                val code: Int = error.b.b
                // Codes 43001, 43002, 43003 and 17 drop the failure and use the task from `c()` on
                // the client's `q` instead.
                if (code != 43001 && code != 43002 && code != 43003 && code != 17) {
                    // Codes 43000 and 15 each turn into a new p_2 failed with their own message;
                    // for example code 15 gives the timed-out message.
                    if (code == 43000) {
                        val failure = java.lang.Exception("Failed to get app set ID due to an internal error. Please try again later.")
                        val failed = p_2()
                        failed.n(failure)
                        return failed
                    }
                    if (code == 15) {
                        val failure = java.lang.Exception("The operation to get app set ID timed out. Please try again later.")
                        val failed = p_2()
                        failed.n(failure)
                        return failed
                    }
                } else {
                    result = (client.q as h5.f_2).c()
                }
            }
        }
        // Any other code, such as 8, returns the original failed task unchanged.
        return result
    }
}
