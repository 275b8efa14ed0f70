package app.dispatch

import android.app.job.JobParameters
import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.Log
import androidx.appcompat.app.r_2
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import bitmaps.BitmapReceiver
import callbacks.CallbackBridge
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.obvarex.android.mytracks.ImportedRouteDetailActivity
import com.obvarex.android.mytracks.RoutePhotoActivity2
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.bean.ResponseBean
import com.obvarex.android.mytracks.bean.StarsReviewsBean
import com.obvarex.android.mytracks.io.ImportActivity
import com.obvarex.android.mytracks.io.ImportFromOutsideActivity
import com.obvarex.android.mytracks.main.MarkerItem
import com.obvarex.android.mytracks.main.ProgressHost
import com.obvarex.android.mytracks.main.ProgressPanel
import com.obvarex.android.mytracks.main.RouteMarkers
import com.obvarex.android.mytracks.main.SharedRoutesFragment
import com.obvarex.android.mytracks.main.SharedRoutesListFragment
import components.LazyValueSet
import components.OptionalValue
import concurrency.TaskFuture
import concurrency.ThreadSettings
import credentials.CredentialCallback
import credentials.CredentialResponse
import csv.CsvWriter
import downloads.Downloader
import errors.CredentialFailure
import export.ExportDone
import export.ExportTask
import fonts.TypefaceCallback
import handlers.HandlerDispatcher
import inject.ProviderListener
import inject.ValueProvider
import java.io.FileOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import jobs.PendingContinuation
import kml.KmlWriter
import kmz.KmzWriter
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

    constructor(runner: WorkRunner, marker: Int, future: ListenableFuture<*>) : this(27, runner, future)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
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
                try {
                    runnable.run()
                } finally {
                    watch.a()
                }
            }

            4 -> {
                (target as ImportedRouteDetailActivity).showProgress(payload as String)
            }

            5 -> {
                (target as RoutePhotoActivity2).showProgress(payload as String)
            }

            6 -> {
                ImportActivity.processIntent(target as ImportActivity, payload as Intent)
            }

            7 -> {
                ImportFromOutsideActivity.processIntent(
                    target as ImportFromOutsideActivity,
                    payload as Intent
                )
            }

            8 -> {
                ImportFromOutsideActivity.processList(
                    target as ImportFromOutsideActivity,
                    payload as List<*>
                )
            }

            9 -> {
                val activity = target as SharedRoutesFragment
                val responseBean = payload as ResponseBean
                if (responseBean.recordsNumber > 0) {
                    val list: List<StarsReviewsBean>
                    try {
                        list = JSON.parseArray(
                            responseBean.message,
                            StarsReviewsBean::class.java
                        )
                    } catch (e: JSONException) {
                        Log.e("MyTracks", "JSONException", e)
                        activity.showMessage("Error of parsing response of reviews.")
                        return
                    }
                    if (list.isEmpty()) {
                        return
                    }
                    if (activity.database == null) {
                        return
                    }
                    if (!TrackDatabase.isOpen()) {
                        return
                    }
                    TrackDatabase.beginTransaction()
                    try {
                        for (sr in list) {
                            val sql: String =
                                "update tInAppShareRoute set stars=" + sqlLiteral(sr.stars) + ",reviews=" + sqlLiteral(sr.reviews) + ",shares=" + sqlLiteral(sr.shares) + " where sid=" + sqlLiteral(sr.srid)
                            TrackDatabase.execSql(sql)
                        }
                        TrackDatabase.setTransactionSuccessful()
                    } finally {
                        TrackDatabase.endTransaction()
                    }
                    if (activity.isActive() && activity.contentView != null) {
                        activity.handler.sendEmptyMessage(68)
                    }
                }
            }

            10 -> {
                val activity = target as SharedRoutesListFragment
                val responseBean = payload as ResponseBean
                if (responseBean.recordsNumber > 0) {
                    val list: List<StarsReviewsBean>
                    try {
                        list = JSON.parseArray(
                            responseBean.message,
                            StarsReviewsBean::class.java
                        )
                    } catch (e: JSONException) {
                        Log.e("MyTracks", "JSONException", e)
                        activity.showMessage("Error of parsing response of reviews.")
                        return
                    }
                    if (list.isEmpty()) {
                        return
                    }
                    if (activity.database == null) {
                        return
                    }
                    if (!TrackDatabase.isOpen()) {
                        return
                    }
                    TrackDatabase.beginTransaction()
                    try {
                        for (sr in list) {
                            val sql: String =
                                "update tInAppShareRoute set stars=" + sqlLiteral(sr.stars) + ",reviews=" + sqlLiteral(sr.reviews) + ",shares=" + sqlLiteral(sr.shares) + " where sid=" + sqlLiteral(sr.srid)
                            TrackDatabase.execSql(sql)
                        }
                        TrackDatabase.setTransactionSuccessful()
                    } finally {
                        TrackDatabase.endTransaction()
                    }
                    if (activity.isActive() && activity.contentView != null) {
                        activity.handler.sendEmptyMessage(68)
                    }
                }
            }

            11 -> {
                val activity = target as ProgressHost
                val txt = payload as String
                if (!activity.progressShown) {
                    activity.progressShown = true
                    activity.progressLayout.visibility = 0
                    activity.progressBar.isIndeterminate = true
                }
                activity.progressText.text = txt
            }

            12 -> {
                val callback = target as BitmapReceiver
                val bm = payload as Bitmap
                callback.accept(bm)
            }

            13 -> {
                val self = target as TaskHolder
                val txt = payload as String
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
                    val marker = mapFragment.addMarker(gst)
                    marker.setTag(l.tag)
                    marker.setVisible(true)
                    try {
                        marker.setIcon(l.icon)
                    } catch (e: OutOfMemoryError) {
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
                if (holder.provider !== OptionalValue.UNSET) {
                    throw IllegalStateException("provide() can be called only once.")
                }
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

            17 -> {
                val exportRunnable = target as ExportTask
                val outputStream = payload as FileOutputStream
                val context = exportRunnable.context
                val routes = exportRunnable.routes
                val name = exportRunnable.name
                val fileType = exportRunnable.fileType
                val ext = exportRunnable.extension
                val cat = exportRunnable.category
                val handler = exportRunnable.handler
                when (exportRunnable.format) {
                    "kml" -> {
                        val exportTask = KmlWriter(context, routes, name, fileType, outputStream, cat)
                        exportTask.write()
                        exportTask.writer?.let {
                            it.close()
                            exportTask.writer = null
                        }
                        handler.post(ExportDone(exportRunnable, 1))
                    }

                    "kmz" -> {
                        val task = KmzWriter(context, routes, name, fileType, outputStream, cat)
                        task.write()
                        handler.post(ExportDone(exportRunnable, 1))
                    }

                    "gpx" -> {
                        com.google.firebase.b_2.K(context, routes, name, fileType, outputStream, cat)
                        handler.post(ExportDone(exportRunnable, 1))
                    }

                    "csv" -> {
                        val csvTask = CsvWriter(context, routes, name, fileType, outputStream, ext, cat)
                        csvTask.write()
                        csvTask.writer?.let {
                            it.close()
                            csvTask.writer = null
                        }
                        handler.post(ExportDone(exportRunnable, 1))
                    }
                }
            }

            18 -> {
                (target as TypefaceCallback).deliver(payload as Typeface)
            }

            19 -> {
                val thread = target as ThreadSettings
                val runnable = payload as Runnable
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
                    val prioritized =
                        (activity.transport.context as TransportContextInfo).withPriority(DeliveryPriority.HIGHEST)
                    TransportRuntimeHolder.getInstance().uploader.upload(prioritized, 1)
                } catch (_: Exception) {
                }
                latch.countDown()
            }

            24 -> {
                (target as PendingContinuation).resumeIn(payload as HandlerDispatcher)
            }

            25 -> {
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

    // Renders a value as an SQL literal for the update statements above.
    private fun sqlLiteral(value: Any?): String =
        if (value == null) "NULL" else DatabaseUtils.sqlEscapeString(value.toString())

    // Keeps the provider until values are available, otherwise adds its value directly.
    private fun deliverResult() {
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
