/*
 * Bundles several unrelated roles into one class: zza returns one setting value chosen by id, get
 * builds a logging executor, e, g and a act as a view-model factory, and select picks a module
 * version. Only zza reads id; the other members behave the same for every instance. The companion
 * holds one shared instance for each id from 13 to 29, so callers pick a value by picking an
 * instance. Every zza branch casts what it fetches to the type it returns, so a stored value of
 * another type ends in a ClassCastException.
 */
package app.flags

import android.content.Context
import android.os.Looper
import androidx.lifecycle.u0_2
import androidx.lifecycle.w0_2
import com.google.android.gms.internal.measurement.d4_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.measurement.f4_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.k3_2
import com.google.android.gms.internal.measurement.l3_2
import com.google.android.gms.internal.measurement.n3_2
import com.google.android.gms.internal.measurement.r3_2
import com.google.android.gms.internal.measurement.s3_2
import com.google.android.gms.internal.measurement.t3_2
import com.google.android.gms.measurement.internal.f0_2
import com.google.android.gms.measurement.internal.x_2
import execution.LoggingExecutor
import factory.FactoryDefaults
import model.DefaultViewModel
import modules.ModulePolicy
import modules.ModuleSelection
import modules.VersionSource
import provider.InstanceProvider
import viewmodel.Extras
import viewmodel.FactorySource
import java.util.concurrent.Executors

class FlagSupplier(@JvmField val id: Int) :
    androidx.appcompat.app.b_2, FactorySource, w0_2, InstanceProvider, ModulePolicy, x_2 {

    /**
     * Chooses the value by id. Ids 15 and 17–29 pass a number, a literal and a setting name to
     * g3_2.a.h or g3_2.a.f; ids 13, 14 and 16 call get on a fixed holder. The return type is Any?,
     * so callers must know what each id yields: Boolean for 13 and 14, String for 15, 16, 18, 19
     * and 27, Int for 17, 21 and the else branch, and Long for the rest.
     */
    override fun zza(): Any? = when (id) {
        13 -> {
            val flags = k3_2.f.b.b as l3_2
            n3_2.b.get() as Boolean
        }
        14 -> {
            val flags = d4_2.f.b.b as e4_2
            f4_2.a.get() as Boolean
        }
        15 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.h(14, "measurement.edpb.events_cached_in_no_data_mode", "_f,_v,_cmp").get() as String
        }
        16 -> {
            f0_2.a
            val flags = r3_2.f.b.b as s3_2
            t3_2.c.get() as String
        }
        // The Long read here is narrowed with toInt(), so only its low 32 bits survive; id 21 and
        // the else branch narrow the same way.
        17 -> {
            f0_2.a
            e3_2.f.get()
            (g3_2.a.f(68, 10000L, "measurement.upload.max_conversions_per_day").get() as Long).toInt()
        }
        18 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.h(78, "measurement.upload.url", "https://app-measurement.com/a").get() as String
        }
        19 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.h(45, "measurement.sgtm.upload.backoff_http_codes", "404,429,503,504").get() as String
        }
        20 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.f(52, 21600000L, "measurement.sgtm.upload.retry_max_wait").get() as Long
        }
        21 -> {
            f0_2.a
            e3_2.f.get()
            (g3_2.a.f(42, 10L, "measurement.sgtm.batch.retry_max_count").get() as Long).toInt()
        }
        22 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.f(50, 5000L, "measurement.sgtm.upload.min_delay_after_startup").get() as Long
        }
        23 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.f(40, 240000L, "measurement.sgtm.batch.long_queuing_threshold").get() as Long
        }
        24 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.f(79, 3600000L, "measurement.upload.window_interval").get() as Long
        }
        25 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.f(9, 1000L, "measurement.upload.debug_upload_interval").get() as Long
        }
        26 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.f(53, 86400000L, "measurement.upload.stale_data_deletion_interval").get() as Long
        }
        27 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.h(8, "measurement.config.url_scheme", "https").get() as String
        }
        28 -> {
            f0_2.a
            e3_2.f.get()
            g3_2.a.f(73, 518400000L, "measurement.upload.max_queue_time").get() as Long
        }
        else -> {
            // Id 29 and any id not matched above, including ids below 13 or above 28, end up here
            // and return an Int.
            f0_2.a
            e3_2.f.get()
            (g3_2.a.f(22, 200L, "measurement.audience.filter_result_max_count").get() as Long).toInt()
        }
    }

    /**
     * Ignores id and creates a new single-thread executor on every call, wrapped in
     * LoggingExecutor with 0 as the second argument; the caller owns the returned executor.
     */
    override fun get(): Any = Executors.newSingleThreadExecutor().let { exec ->
        LoggingExecutor(exec, 0)
    }

    /**
     * Passes this factory, the target type and the extras to FactoryDefaults.create. g drops its
     * extras and a ignores the requested class, so any class asked for gets a new
     * DefaultViewModel.
     */
    override fun e(targetType: kotlin.jvm.internal.f_2, defaultHolder: Extras): u0_2 = FactoryDefaults.create(this, targetType, defaultHolder)
    override fun g(key: Class<*>, defaultValues: Extras): u0_2 = a(key)
    override fun a(modelClass: Class<*>): u0_2 = DefaultViewModel()
    /**
     * Holds one shared instance per id from 13 to 29; each name prefix matches the type zza
     * returns for that id, and INT_FLAG_29 is served only by the else branch.
     */
    companion object {
        @JvmField
        val BOOLEAN_FLAG_13: FlagSupplier = FlagSupplier(13)
        @JvmField
        val BOOLEAN_FLAG_14: FlagSupplier = FlagSupplier(14)
        @JvmField
        val STRING_FLAG_15: FlagSupplier = FlagSupplier(15)
        @JvmField
        val STRING_FLAG_16: FlagSupplier = FlagSupplier(16)
        @JvmField
        val INT_FLAG_17: FlagSupplier = FlagSupplier(17)
        @JvmField
        val STRING_FLAG_18: FlagSupplier = FlagSupplier(18)
        @JvmField
        val STRING_FLAG_19: FlagSupplier = FlagSupplier(19)
        @JvmField
        val LONG_FLAG_20: FlagSupplier = FlagSupplier(20)
        @JvmField
        val INT_FLAG_21: FlagSupplier = FlagSupplier(21)
        @JvmField
        val LONG_FLAG_22: FlagSupplier = FlagSupplier(22)
        @JvmField
        val LONG_FLAG_23: FlagSupplier = FlagSupplier(23)
        @JvmField
        val LONG_FLAG_24: FlagSupplier = FlagSupplier(24)
        @JvmField
        val LONG_FLAG_25: FlagSupplier = FlagSupplier(25)
        @JvmField
        val LONG_FLAG_26: FlagSupplier = FlagSupplier(26)
        @JvmField
        val STRING_FLAG_27: FlagSupplier = FlagSupplier(27)
        @JvmField
        val LONG_FLAG_28: FlagSupplier = FlagSupplier(28)
        @JvmField
        val INT_FLAG_29: FlagSupplier = FlagSupplier(29)
        @JvmStatic
        fun isMainThread(): Boolean {
            // Compares loopers by identity, so this is true only on the main thread; a thread with
            // no looper gets null from myLooper and returns false.
            return Looper.myLooper() === Looper.getMainLooper()
        }
    }

    // Prefers the local version; falls back to the remote one only when no local version exists.
    override fun select(context: Context, packageName: String, callback: VersionSource): ModuleSelection {
        val loadState: ModuleSelection = ModuleSelection()
        loadState.localVersion = callback.localVersion(context, packageName)
        // A non-zero local version wins at once with selection -1, and remoteVersion is never
        // called in that case.
        if (loadState.localVersion != 0) {
            loadState.selection = -1
            return loadState
        }
        // Reached only when the local version is 0; for example, local 0 and remote 5 give
        // selection 1, with both versions recorded.
        loadState.remoteVersion = callback.remoteVersion(context, packageName, true)
        if (loadState.remoteVersion != 0) {
            loadState.selection = 1
            return loadState
        }
        // When both versions are 0, selection keeps whatever value ModuleSelection's constructor
        // gave it.
        return loadState
    }

}
