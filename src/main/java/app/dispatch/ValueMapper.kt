/*
 * Adapts a one-argument call into one of ten mappings picked by kind, each using the captured
 * target. The mappings post a sign-in error, prune daily usage preferences, describe descriptor
 * elements, wrap back stack entries, flag journal errors, recover from corrupted session data,
 * look up groups, render collection items, and cancel a channel. Kinds 0, 5 and 9 only cause
 * effects and return Unit, kind 1 returns null, and the rest return the mapped value.
 */
package app.dispatch

import android.util.Log
import channels.ChannelHandle
import channels.ChannelSide
import descriptors.GeneratedDescriptor
import errors.CredentialError
import matching.GroupLookup
import navcompose.EntryEffect
import navcompose.EntryNavigator
import navigation.StackEntry
import prefs.PreferenceEditor
import prefs.PreferenceKey
import serial.PluginDescriptor
import sessions.SessionRecord
import sessions.SessionStore
import storage.DataCorruption
import store.JournalCache
import usage.DailyUsageStore

// Single-argument callback that maps or handles a value in one of several ways,
// chosen by kind, using the captured target.
class ValueMapper(
    val target: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * The side argument is not stored. This constructor builds kind 9, which cancels the channel
     * with a null cause.
     */
    constructor(target: ChannelHandle, side: ChannelSide) : this(target, 9)

    override fun invoke(p1: Any?): Any? {
        val a = Unit
        when (kind) {
            0 -> {
                val controller = target as SignInController
                val e = p1 as CredentialError
                // The error is posted to the controller's executor rather than handled inline.
                controller.executor().execute(ErrorTask(controller, e, 1))
                return a
            }

            1 -> {
                val backend = target as DailyUsageStore
                val batchBuilder = p1 as PreferenceEditor
                var activeIntervals: Long = 0
                // Keeps only today's date in every date set and counts the sets that had it.
                for (d in batchBuilder.asMap()) {
                    // Preferences whose values are not sets are skipped and left as they are.
                    if (d.value !is Set<*>) continue
                    @Suppress("UNCHECKED_CAST")
                    val value = d.key as PreferenceKey<Set<String>>
                    @Suppress("UNCHECKED_CAST")
                    val set = d.value as Set<String>
                    val today = backend.dateString(System.currentTimeMillis())
                    if (set.contains(today)) {
                        batchBuilder.set(value, setOf(today))
                        activeIntervals++
                    } else {
                        batchBuilder.remove(value)
                    }
                }
                // For example, three date sets where two contain today end as two sets holding
                // just today, the third is removed, and the count is 2. With no match, the count
                // key is removed rather than stored as 0.
                if (activeIntervals == 0L) {
                    val key: PreferenceKey<Long> =
                        DailyUsageStore.COUNT_KEY
                    batchBuilder.remove(key)
                } else {
                    batchBuilder.set(
                        DailyUsageStore.COUNT_KEY,
                        activeIntervals
                    )
                }
                return null
            }

            2 -> {
                val key = p1 as Int
                val c = target as PluginDescriptor
                // The index selects both the element name and its descriptor. An index outside the
                // arrays throws.
                return c.elementNames[key] + ": " + c.elementDescriptors[key].name()
            }

            3 -> {
                val key = p1 as Int
                val c = target as GeneratedDescriptor
                return c.elementNames[key] + ": " + c.elementDescriptor(key).name()
            }

            4 -> {
                val entry = p1 as StackEntry
                return EntryEffect(0, target as EntryNavigator, entry)
            }

            5 -> {
                (target as JournalCache).hasJournalErrors = true
                return a
            }

            6 -> {
                val ex = p1 as DataCorruption
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", ex)
                // On corrupted data a warning is logged and a new record is returned. Its first
                // field comes from the store's generator and the rest are null.
                return SessionRecord(
                    (target as SessionStore).generator.generate(null),
                    null,
                    null,
                )
            }

            7 -> {
                val i = p1 as Int
                val properties = target as GroupLookup
                val c = properties.group(i)
                return c
            }

            8 -> {
                val it = p1
                // The identity check keeps a collection that contains itself from recursing while
                // it is rendered.
                return if (it === target) "(this Collection)" else it.toString()
            }

            else -> {
                (target as ChannelHandle).cancel(null)
                return a
            }
        }
    }
}
