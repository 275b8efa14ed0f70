/*
 * Adapts a two-argument call into one of eleven operations picked by kind, most of them fold steps
 * over context elements: merging sets, counting, finding or counting jobs, joining element texts,
 * and rebuilding a set so its interceptor stays last. Kind 0 and the fallback branch instead run a
 * runnable unless a cancellation signal has fired. Arguments are cast per branch, so the pair must
 * match the kind.
 */
package app.dispatch

import android.os.CancellationSignal
import cancellation.CancellationChecks
import contexts.CombinedContextSet
import contexts.ContextElement
import contexts.ContextSet
import contexts.EmptyContextSet
import contexts.Interceptor
import contexts.InterceptorKey
import jobs.WorkJob
import support.Helpers
import threading.ThreadContextState

// Two-argument callback that runs one of several small folds or actions, chosen by kind.
class PairCombiner(
    val kind: Int,
) : (Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val a = Unit
        when (kind) {
            0 -> {
                val signal = p1 as CancellationSignal
                val runnable = p2 as () -> Any?
                if (!CancellationChecks.isCancelled(signal)) {
                    runnable.invoke()
                }
                return a
            }

            // Returns the accumulator as a Boolean and ignores the element.
            1 -> {
                return p1 as Boolean
            }

            2 -> {
                return (p1 as ContextSet).combine(p2 as ContextElement)
            }

            3 -> {
                return (p1 as ContextSet).combine(p2 as ContextElement)
            }

            4 -> {
                // Counts elements: each step adds one, so folding three elements from 0 gives 3.
                return (p1 as Int) + 1
            }

            5 -> {
                val key = p2 as ContextElement
                return if (key is WorkJob) {
                    // A non-Int accumulator, such as the job stored by the first match, counts as
                    // 1. Starting from 0, the first job returns the job itself, the second gives 1
                    // + 1 = 2 and the third gives 3, while other elements pass the accumulator
                    // through.
                    val prev = p1 as? Int ?: 1
                    if (prev == 0) key else prev + 1
                } else {
                    p1
                }
            }

            6 -> {
                val key = p2 as ContextElement
                // Keeps the first job seen, and later elements never replace it.
                return p1 as WorkJob? ?: if (key is WorkJob) key else null
            }

            7 -> {
                val job = p1 as ThreadContextState
                return job
            }

            8 -> {
                val element = p2 as ContextElement
                // Joins element texts with commas: starting from "", element A gives "A", then
                // element B gives "A, B".
                return if ((p1 as String).isEmpty()) {
                    element.toString()
                } else {
                    "$p1, $element"
                }
            }

            9 -> {
                val accumulator = p1 as ContextSet
                val element = p2 as ContextElement
                // Dropping the element's own key first makes the new element replace any earlier
                // one with the same key.
                val removed = accumulator.without(element.key)
                val emptyContext = EmptyContextSet.INSTANCE
                if (removed === emptyContext) return element
                // Keeps the interceptor as the last element of the combined set.
                val interceptorKey = InterceptorKey.INSTANCE
                val cont = removed.find(interceptorKey) as Interceptor?
                if (cont == null) {
                    return CombinedContextSet(removed, element)
                }
                val left = removed.without(interceptorKey)
                return if (left === emptyContext) CombinedContextSet(
                    element,
                    cont
                ) else CombinedContextSet(CombinedContextSet(left, element), cont)
            }

            else -> {
                val signal = p1 as CancellationSignal
                val runnable = p2 as () -> Any?
                Helpers.runUnlessCancelled(signal, runnable)
                return a
            }
        }
    }
}
