/*
 * Routes one invoke by id over four captured values and a single argument: id 0 records a package
 * in preferences, id 1 launches a hidden sign-in activity, and any other id adds a navigation
 * back-stack entry. Each branch casts the captured values to the types it needs, so the
 * constructor arguments must match the id.
 */
package app.flags

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import auth.SignInResponse
import callbacks.CredentialCallback
import cancellation.CancellationCheck
import intents.HiddenActivityIntents
import kotlin.jvm.internal.q_2
import navcore.NavigationController
import navgraph.BackStackEntry
import navgraph.Destination
import prefs.MutablePrefs
import prefs.PrefKey
import prefsutil.PrefsHelper
import signin.FailureNotifier
import signin.SignInRequestHandler
import java.util.concurrent.Executor

class SwitchLambda(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val fourth: Any?, @JvmField val id: Int) : (Any?) -> Any? {

    override fun invoke(preferences: Any?): Any? = when (id) {
        0 -> {
            // If the argument names the same package as the last one stored, a package whose found
            // key name differs from third is removed and put back into the set. Otherwise the
            // package is added, the counter advances and the package becomes the last value.
            val storage = first as UsageStorage
            val pkg = second as String
            val days = third as String
            val setKey = fourth as PrefKey
            val leak = preferences as MutablePrefs
            val lastKey = UsageStorage.lastValueKey
            if ((PrefsHelper.getOrDefault(leak, lastKey, "") as String) == pkg) {
                val v = storage.findKey(leak, pkg)
                if (v != null && v.name != days) {
                    // Locking on storage keeps other code that locks the same object from running
                    // between removeEntry and the set write.
                    synchronized(storage) {
                        storage.removeEntry(leak, pkg)
                        // The stored set is copied into a new HashSet before the add, so the
                        // stored instance is not changed in place and set() gets a new collection.
                        val entries = HashSet<Any?>(PrefsHelper.getOrDefault(leak, setKey, HashSet<Any?>()) as Collection<*>)
                        entries.add(pkg)
                        leak.set(setKey, entries)
                    }
                }
            } else {
                val countKey = UsageStorage.countKey
                var c = PrefsHelper.getOrDefault(leak, countKey, 0L) as Long
                // The stored entries are trimmed once the counter reaches 30.
                if (c + 1L == 30L) c = storage.trimEntries(leak)
                val entries = HashSet<Any?>(PrefsHelper.getOrDefault(leak, setKey, HashSet<Any?>()) as Collection<*>)
                entries.add(pkg)
                leak.set(setKey, entries)
                leak.set(countKey, c + 1L)
                leak.set(lastKey, pkg)
            }
            null
        }
        1 -> {
            val signal = first as CancellationSignal
            val handler = second as SignInRequestHandler
            val leakContainer: Context = handler.context
            val executor = third as Executor
            val callback = fourth as CredentialCallback
            val clientCreationRequest = preferences as SignInResponse
            // Cancellation is checked before the launch and again after a failure, so a request
            // cancelled in between gets no failure callback.
            if (!CancellationCheck.isCancelled(signal)) {
                val intent = Intent(leakContainer, HiddenActivity::class.java)
                HiddenActivityIntents.putReceiver(handler.resultReceiver, intent, "BEGIN_SIGN_IN")
                intent.putExtra("EXTRA_FLOW_PENDING_INTENT", clientCreationRequest.pendingIntent)
                try {
                    leakContainer.startActivity(intent)
                } catch (e: Exception) {
                    if (!CancellationCheck.isCancelled(signal)) {
                        // The failure is reported on the supplied executor, not on the thread that
                        // tried to start the activity.
                        executor.execute(FailureNotifier(callback, 0))
                    }
                }
            }
            Unit
        }
        else -> {
            // Every id other than 0 and 1 lands here; fourth may be null, so the entry can be
            // added with no extras.
            val navigated = first as q_2
            val controller = second as NavigationController
            val destination = third as Destination
            val extras = fourth as Bundle?
            val entry = preferences as BackStackEntry
            navigated.b = true
            controller.addEntryToBackStack(destination, extras, entry, emptyList<Any>())
            Unit
        }
    }
}
