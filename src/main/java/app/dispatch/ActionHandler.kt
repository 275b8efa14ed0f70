/*
 * Adapts a one-argument call into one of six actions, picked by kind, on the captured target and
 * extra: starting a hidden sign-in activity, adjusting navigation options, resolving a back stack
 * entry through a navigator, running a step under a cache lock, removing a posted runnable, or
 * forwarding an error to an executor. Each branch casts target and extra to its own types, so a
 * handler must be built with the types its kind expects or invoke throws a ClassCastException.
 * Every branch except kind 2 returns Unit. Kind 2 returns an entry or null.
 */
package app.dispatch

import android.content.Intent
import android.os.CancellationSignal
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import cancellation.CancellationChecks
import com.google.android.gms.measurement.internal.g1_2
import controllers.ErrorDelivery
import controllers.HiddenActivityIntents
import credentials.CredentialCallback
import errors.CredentialError
import handlers.HandlerDispatcher
import java.util.concurrent.Executor
import navigation.Destination
import navigation.DestinationGraph
import navigation.DestinationNavigator
import navigation.DestinationWalk
import navigation.NavigationOptions
import navigation.NavigationOwner
import navigation.OptionsBuilder
import navigation.StackEntry
import sequences.SequenceBuilders
import signin.SignInResult
import store.JournalCache
import support.Helpers

// Single-argument callback that runs one of several small actions, chosen by kind,
// on the captured target and extra values.
class ActionHandler(
    val kind: Int,
    val target: Any?,
    val extra: Any?,
) : (Any?) -> Any? {

    /**
     * The argument p1 is also cast per kind, and kinds 3 and 4 ignore it.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val signal = target as CancellationSignal
                val callback = extra as SignInController
                val context = callback.context
                val p = p1 as SignInResult
                // Cancellation is checked before launching, so a cancelled request never starts
                // the activity.
                if (!CancellationChecks.isCancelled(signal)) {
                    val intent = Intent(context, HiddenActivity::class.java)
                    // The controller's result receiver is attached to the intent under the sign-in
                    // request type, so the hidden activity can report back to it.
                    HiddenActivityIntents.attach(
                        callback.resultReceiver,
                        intent,
                        "BEGIN_SIGN_IN"
                    )
                    intent.putExtra(
                        "EXTRA_FLOW_PENDING_INTENT",
                        p.pendingIntent
                    )
                    try {
                        context.startActivity(intent)
                    } catch (_: Exception) {
                        // When launching throws and the request is still live, a task built from
                        // the controller goes to its executor instead of the exception escaping. A
                        // cancelled request drops the failure silently.
                        if (!CancellationChecks.isCancelled(signal)) {
                            callback.executor().execute(ControllerTask(callback, 0))
                        }
                    }
                }
                return Unit
            }

            1 -> {
                val from = target as Destination
                val controller = (extra as NavigationOwner).controller
                val builder = p1 as OptionsBuilder
                val anim = builder.anim
                // Both animation fields on the options are cleared before any pop rule is set.
                anim.a = 0
                anim.b = 0
                if (from is DestinationGraph) {
                    // The walk starts at from, so the loop stops early when from itself or a later
                    // node is the parent of the current destination, and popUpTo is then left
                    // untouched.
                    val iterator = SequenceBuilders.generate(DestinationWalk(3), from).iterator()
                    // Walks the destinations; when none is the parent of the current one,
                    // pops up to the start destination of the graph, inclusive.
                    while (true) {
                        if (!iterator.hasNext()) {
                            builder.popUpTo =
                                Helpers.startDestinationOf(controller.graph()).info.id
                            builder.inclusive = true
                            break
                        }
                        val node = iterator.next()
                        val current = controller.currentDestination()
                        if (node == current?.parent) {
                            break
                        }
                    }
                }
                return Unit
            }

            2 -> {
                val navigator = target as DestinationNavigator
                val state = extra as NavigationOptions
                val entry = p1 as StackEntry
                val entryState = entry.state
                val destination = entry.destination
                var result: StackEntry? = null
                // An entry without a destination yields null without calling the navigator.
                if (destination != null) {
                    val fromDest = navigator.navigate(
                        destination,
                        entryState.arguments(),
                        state
                    )
                    if (fromDest != null) {
                        // When the navigator lands on a different destination, a new entry is
                        // created for it, with its defaults merged into the old arguments. Landing
                        // on the same destination reuses the given entry, and a null landing
                        // leaves the result null.
                        result =
                            if (fromDest != destination) {
                                navigator.state().createEntry(
                                    fromDest,
                                    fromDest.withDefaults(entryState.arguments())
                                )
                            } else {
                                entry
                            }
                    }
                }
                return result
            }

            3 -> {
                val cache = target as JournalCache
                val builder = extra as g1_2
                synchronized(cache) {
                    // The call runs while holding the cache's monitor, so it excludes other code
                    // synchronized on the same cache.
                    builder.c()
                }
                return Unit
            }

            4 -> {
                val listener = target as HandlerDispatcher
                val runnable = extra as RunnableTask
                // Only this runnable is removed from the dispatcher's handler, and other posted
                // callbacks stay queued.
                listener.handler.removeCallbacks(runnable)
                return Unit
            }

            else -> {
                val ex = target as Executor
                val l = extra as CredentialCallback
                val e = p1 as CredentialError
                // The error is not delivered inline. It is wrapped with the callback and posted to
                // the executor, which decides where delivery runs.
                ex.execute(ErrorDelivery(l, e, 0))
                return Unit
            }
        }
    }
}
