/*
 * Adapts Runnable to many small jobs picked by kind and run against the captured target and
 * payload. These jobs report sign-in results or errors through a callback bridge, show progress
 * text, add map markers, publish a provider once, deliver values, run work under thread settings,
 * complete a future, trigger an upload, or forward to work runners and credential helpers. Each
 * branch casts target and payload to its own types, so the kind fixes both. Any kind without its
 * own branch, including the gaps 4 to 10, 12 and 17, falls through to the work runner's outcome
 * handler.
 */
package app.dispatch

import android.app.job.JobParameters
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.Log
import androidx.appcompat.app.r_2
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import callbacks.CallbackBridge
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.obvarex.android.mytracks.main.MarkerItem
import com.obvarex.android.mytracks.main.ProgressHost
import com.obvarex.android.mytracks.main.ProgressPanel
import com.obvarex.android.mytracks.main.RouteMarkers
import components.LazyValueSet
import components.OptionalValue
import concurrency.TaskFuture
import concurrency.ThreadSettings
import credentials.CredentialCallback
import credentials.CredentialResponse
import downloads.Downloader
import errors.CredentialFailure
import fonts.TypefaceCallback
import handlers.HandlerDispatcher
import inject.ProviderListener
import inject.ValueProvider
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import jobs.PendingContinuation
import kotlin.jvm.internal.t_2
import app.callback.Outcome
import priority.DeliveryPriority
import reports.ReportSender
import tasks.TaskHolder
import transport.TransportContextInfo
import transport.TransportRuntimeHolder
import work.WorkRunner

// Runnable that runs one of several small tasks, chosen by kind, on the captured
// target and payload values.
class RunnableTask(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : Runnable {

    /**
     * The marker argument is not stored. This constructor always builds kind 27, which passes the
     * future to the runner.
     */
    constructor(runner: WorkRunner, marker: Int, future: ListenableFuture<*>) : this(27, runner, future)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // Kinds 0 to 2 fetch the controller's callback and require it to be a CallbackBridge.
            // Kind 2 reports the failure held in the payload's b field.
            0 -> {
                val callback = target as SignInController
                val result = payload as CredentialFailure
                (callback.callback() as CallbackBridge).reportError(result)
            }

            1 -> {
                val callback = target as SignInController
                val response = payload as CredentialResponse
                (callback.callback() as CallbackBridge).reportResult(response)
            }

            2 -> {
                val callback = target as SignInController
                val vh = payload as t_2
                (callback.callback() as CallbackBridge).reportError(vh.b)
            }

            3 -> {
                val watch = target as r_2
                val runnable = payload as Runnable
                // The finally block makes watch.a() run even when the runnable throws, and the
                // exception still propagates afterward.
                try {
                    runnable.run()
                } finally {
                    watch.a()
                }
            }

            11 -> {
                val activity = target as ProgressHost
                val txt = payload as String
                // The flag makes the panel setup happen only once, and later calls only replace
                // the text. Visibility 0 is View.VISIBLE.
                if (!activity.progressShown) {
                    activity.progressShown = true
                    activity.progressLayout.visibility = 0
                    activity.progressBar.isIndeterminate = true
                }
                activity.progressText.text = txt
            }

            13 -> {
                val self = target as TaskHolder
                val txt = payload as String
                // Does the same as kind 11, but reaches the panel through the holder's owner.
                val activity = self.owner as ProgressPanel
                if (!activity.progressShown) {
                    activity.progressShown = true
                    activity.progressLayout.visibility = 0
                    activity.progressBar.isIndeterminate = true
                }
                activity.progressText.text = txt
            }

            14 -> {
                val mTimeLineLists = target as RouteMarkers
                val list = payload as ArrayList<MarkerItem>
                for (l in list) {
                    val mapFragment = mTimeLineLists.map
                    val gst = l.options
                    val title = l.title
                    // Each item's marker is created from its options, tagged, made visible and
                    // recorded in the markers list.
                    val marker = mapFragment.addMarker(gst)
                    marker.setTag(l.tag)
                    marker.setVisible(true)
                    try {
                        marker.setIcon(l.icon)
                    } catch (e: OutOfMemoryError) {
                        // Running out of memory while setting the icon is logged and reported
                        // together with the route title. The marker is still added to the list,
                        // just without that icon.
                        Log.e(
                            "MyTracks",
                            "OutOfMemoryError-31:$title"
                        )
                        mTimeLineLists.activity.showMessageWithSnackBar("Exception from a following route: $title")
                    }
                    mTimeLineLists.markers.add(marker)
                }
            }

            15 -> {
                val holder = target as OptionalValue
                val value = payload as ValueProvider
                // A provider can be set only once, and a second call throws before touching any
                // state.
                if (holder.provider !== OptionalValue.UNSET) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The listener is read and cleared, and the provider stored, under the holder's
                // lock. The listener is called only after the lock is released and must already be
                // registered.
                var listener: ProviderListener?
                synchronized(holder) {
                    listener = holder.listener
                    holder.listener = null
                    holder.provider = value
                }
                listener!!.onAvailable(value)
            }

            16 -> {
                deliverResult()
            }

            18 -> {
                (target as TypefaceCallback).deliver(payload as Typeface)
            }

            19 -> {
                val thread = target as ThreadSettings
                val runnable = payload as Runnable
                // Priority and the optional strict mode policy are applied to the calling thread
                // before the runnable runs, and they stay in effect on that thread afterward.
                Process.setThreadPriority(thread.priority)
                val policy = thread.policy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                runnable.run()
            }

            20 -> {
                val callable = target as Callable<*>
                val future = (payload as CallbackBridge).value as TaskFuture<Any?>
                try {
                    // Any Exception from the callable fails the future instead of propagating, but
                    // Errors are not caught.
                    future.complete(callable.call())
                } catch (e: Exception) {
                    future.fail(e)
                }
            }

            21 -> {
                JobInfoSchedulerService.a(
                    target as JobInfoSchedulerService,
                    payload as JobParameters
                )
            }

            22 -> {
                val activity = target as Downloader
                val url = payload as String
                activity.download(url, false)
            }

            23 -> {
                val activity = target as ReportSender
                val latch = payload as CountDownLatch
                try {
                    // The upload is requested with the transport context at the highest delivery
                    // priority, and any Exception it throws is ignored.
                    val prioritized =
                        (activity.transport.context as TransportContextInfo).withPriority(DeliveryPriority.HIGHEST)
                    TransportRuntimeHolder.getInstance().uploader.upload(prioritized, 1)
                } catch (_: Exception) {
                }
                // The latch is counted down after the try, so a waiting thread is released even
                // when the upload fails.
                latch.countDown()
            }

            24 -> {
                (target as PendingContinuation).resumeIn(payload as HandlerDispatcher)
            }

            25 -> {
                // Kinds 25 and 26 hand the callback, together with a result or an exception, to
                // static helpers.
                CredentialProviderPlayServicesImpl.`$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(
                    target as CredentialCallback,
                    payload as t_2
                )
            }

            26 -> {
                CredentialProviderPlayServicesImpl.`$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I`(
                    target as CredentialCallback,
                    payload as Exception
                )
            }

            27 -> {
                (target as WorkRunner).handleFuture(payload as ListenableFuture<*>)
            }

            else -> {
                (target as WorkRunner).handleOutcome(payload as Outcome)
            }
        }
    }

    // Keeps the provider until values are available, otherwise adds its value directly.
    private fun deliverResult() {
        // Null values means values are not ready yet, so the provider is queued in pending.
        // Otherwise it is resolved at once with get(). Both paths run under the helper's lock.
        val helper = target as LazyValueSet
        val `val` = payload as ValueProvider
        synchronized(helper) {
            if (helper.values == null) {
                helper.pending.add(`val`)
            } else {
                helper.values.add(`val`.get())
            }
        }
    }
}
