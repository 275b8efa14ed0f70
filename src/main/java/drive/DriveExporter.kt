/*
 * Exports tracks to Google Drive as a chain of asynchronous steps that hand off through the
 * main-thread handler. exportToDrive signs the user in with Credential Manager, and
 * requestDriveAccess then asks for the Drive file scope. DriveCallback either launches the consent
 * screen or calls initDriveService, which builds the Drive client and looks up the export folder.
 * DriveCallback reads and fills the mutable fields such as driveService, folderId, route and
 * tempFileName as the steps run, and listener receives status messages and completion calls.
 */
package drive

import android.content.Context
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.obvarex.android.mytracks.MyApplication
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.StatusCallback
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.bean.MyRouteBean

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DriveExporter(
    val context: Context,
    val executor: ExecutorService,
    val database: TrackDatabase,
    val track: List<*>?,
    val mode: Int,
    val driveAccount: String,
    val listener: StatusCallback?,
    val launcher: ActivityResultLauncher<IntentSenderRequest>
) {
    /**
     * External cache storage can be unavailable, in which case the internal cache is used;
     * DriveCallback deletes the uploaded temp file from this directory.
     */
    val cacheDir: File = context.externalCacheDir ?: context.cacheDir
    var driveService: DriveServiceHelper? = null
    var route: MyRouteBean? = null
    var folderId: String? = null
    var tempFileName: String? = null
    var retries = 0
    /**
     * Follow-up steps that must run on the main thread are posted here.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun requestDriveAccess(e: DriveExporter) {
            // drive.file limits access to files this app creates or opens, not the user's whole
            // Drive.
            val requestedScopes = listOf(Scope("https://www.googleapis.com/auth/drive.file"))
            val authRequest = AuthorizationRequest.builder().setRequestedScopes(requestedScopes).build()
            val authorization = Identity.getAuthorizationClient(e.context).authorize(authRequest)
            // Success and failure both use type 2, so DriveCallback sends either outcome to its
            // authorization branches.
            authorization.addOnSuccessListener(TaskExecutors.MAIN_THREAD, DriveCallback(e, 2))
            authorization.addOnFailureListener(DriveCallback(e, 2))
        }
    }

    fun exportToDrive() {
        val routes = track
        // A null or empty track list does nothing, not even a listener callback.
        if (routes != null && !routes.isEmpty()) {
            MyApplication.logEvent("ExportMRToDriveBegin")
            // Not filtering by authorized accounts lets the user pick any Google account on the
            // device.
            val googleIdOption = GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(false)
                .setServerClientId(context.getString(R.string.server_client_id)).build()
            val request = GetCredentialRequest(listOf(googleIdOption))
            val cancellationSignal = CancellationSignal()
            // A dedicated thread receives the Credential Manager callback, and both callbacks shut
            // it down.
            val service = Executors.newSingleThreadExecutor()
            Log.i("MyTracks", "getCredentialAsync ---")
            CredentialManager.create(context).getCredentialAsync(context, request, cancellationSignal, service,
                object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                    override fun onResult(result: GetCredentialResponse) {
                        // The returned credential is never read; a successful sign-in only moves
                        // the chain on to authorization.
                        service.shutdown()
                        mainHandler.post { requestDriveAccess(this@DriveExporter) }
                    }

                    override fun onError(e: GetCredentialException) {
                        service.shutdown()
                        Log.e("MyTracks", "Couldn't sign in.", e)
                        mainHandler.post {
                            reportStatus("Error: unable to sign in to Google Drive: " + e.message)
                            listener?.onComplete()
                        }
                    }
                })
        }
    }

    fun initDriveService(authorizationResult: AuthorizationResult) {
        val accessToken = authorizationResult.accessToken
        // The access token is captured once, so every request from this client sends the same
        // bearer token.
        val initializer = HttpRequestInitializer { request -> request.headers.authorization = "Bearer $accessToken" }
        val transport = NetHttpTransport()
        var endpointMode = System.getenv("GOOGLE_API_USE_MTLS_ENDPOINT")
        if (endpointMode == null) {
            endpointMode = "auto"
        }
        // With the variable unset, endpointMode is auto, so a non-mTLS transport gets the plain
        // googleapis root; always forces the mTLS root, and any value other than always or auto
        // gives the plain one.
        var rootUrl = if ("always" != endpointMode && ("auto" != endpointMode || !transport.isMtls()))
            "https://www.googleapis.com/"
        else "https://www.mtls.googleapis.com/"
        // a setting can point the Drive calls at another server (the replacement the tests start)
        rootUrl = TrackUtils.getPrefString(context, "pref_drive_root_url", rootUrl)
        val drive = Drive.Builder(transport, GsonFactory.getDefaultInstance(), initializer)
            .setRootUrl(rootUrl).setServicePath("drive/v3/").setApplicationName("MyTracks").build()
        Log.i("MyTracks", "Google Drive service initialized. ")
        val helper = DriveServiceHelper(drive)
        driveService = helper
        // The folder lookup runs on the helper's executor, and its result returns as type 3 on the
        // main thread, a failure as type 4.
        val query = Tasks.call(helper.executor, ExportResultCallback(helper, 0))
        query.addOnSuccessListener(TaskExecutors.MAIN_THREAD, DriveCallback(this, 3))
        query.addOnFailureListener(DriveCallback(this, 4))
    }

    fun reportStatus(result: String?) {
        // The non-null assertion makes a null message throw here.
        Log.d("MyTracks", result!!)
        if (listener != null) listener.onMessage(result)
    }
}
