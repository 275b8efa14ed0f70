package drive

import android.accounts.Account
import android.content.Context
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.internal.n_2
import com.google.android.gms.common.internal.f0_2
import com.google.api.client.http.javanet.NetHttpTransport
import com.obvarex.android.mytracks.MyApplication
import com.obvarex.android.mytracks.StatusCallback
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.bean.MyRouteBean

import e.c_2
import e.i_2

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import s0.h

import y5.k_2

class DriveExporter(
    val context: Context,
    val executor: ExecutorService,
    val database: TrackDatabase,
    val track: List<*>?,
    val mode: Int,
    val driveAccount: String,
    val listener: StatusCallback?,
    val launcher: c_2<i_2>
) {
    val cacheDir: File = context.externalCacheDir ?: context.cacheDir
    var driveService: t1.a_2? = null
    val syncLock = l5.b_2()
    var route: MyRouteBean? = null
    var folderId: String? = null
    var tempFileName: String? = null
    var retries = 0
    val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun requestDriveAccess(e: DriveExporter) {
            val scopes = arrayOf(Scope(1, "https://www.googleapis.com/auth/drive.file"))
            val scopeList = ArrayList<Scope>(1)
            val scope = scopes[0]
            Objects.requireNonNull(scope)
            scopeList.add(scope)
            val requestedScopes = Collections.unmodifiableList(scopeList)
            f0_2.a("requestedScopes cannot be null or empty", requestedScopes != null && !requestedScopes.isEmpty())
            val initialRequest = AuthorizationRequest(requestedScopes, null, false, false, null, null, null, false,
                null, false, 0)
            val context = e.context
            // Only read; the value is not used further.
            val api = i5.a_2.P
            f0_2.i(context)
            val clientOptions = p4.j_2()
            val client = i5.a_2(context, clientOptions)
            val scopesList = initialRequest.b
            f0_2.a("requestedScopes cannot be null or empty", scopesList != null && !scopesList.isEmpty())
            val extras: BaseBundle? = initialRequest.L
            var extraBundle: Bundle? = null
            if (extras != null) {
                for (key in extras.keySet()) {
                    val value = extras.getString(key)
                    val parameters = v.e_2.d(6)
                    // Look up the parameter whose name matches the key; 0 when none does.
                    var parameter = 0
                    for (candidate in parameters) {
                        if (f9.d_2.c(candidate).equals(key)) {
                            parameter = candidate
                            break
                        }
                    }
                    if (value != null && parameter != 0) {
                        val target = extraBundle ?: Bundle().also { extraBundle = it }
                        target.putString(f9.d_2.c(parameter), value)
                    }
                }
            }
            val hostedDomain: String? = initialRequest.I
            if (hostedDomain != null) {
                f0_2.f(hostedDomain)
            }
            val account: Account? = initialRequest.y
            var serverClientId: String? = initialRequest.f
            val firstRequested: Boolean
            val firstClientId: String?
            if (initialRequest.x && serverClientId != null) {
                firstRequested = true
                firstClientId = serverClientId
            } else {
                firstRequested = false
                firstClientId = null
            }
            val secondRequested: Boolean
            val clientIdFlag: Boolean
            if (initialRequest.q && serverClientId != null) {
                f0_2.a("two different server client ids provided",
                    firstClientId == null || firstClientId.equals(serverClientId))
                clientIdFlag = initialRequest.K
                secondRequested = true
            } else {
                serverClientId = firstClientId
                secondRequested = false
                clientIdFlag = false
            }
            val sessionId = client.O
            val optOut = initialRequest.M
            val option = initialRequest.N
            val authRequest = AuthorizationRequest(scopesList, serverClientId, secondRequested, firstRequested,
                account, hostedDomain, sessionId, clientIdFlag, extraBundle, optOut, option)
            val builder: n_2 = b7.f_2.a()
            builder.d = arrayOf<s4.d_2>(i5.e_2.b)
            builder.a = r4.i_2(22, client, authRequest, false)
            builder.c = true
            builder.b = false
            builder.e = 1534
            val authorization = client.e(0, builder.a())
            authorization.c(k_2.a, DriveCallback(e, 2))
            authorization.k(c4.s_2(14))
        }
    }

    fun exportToDrive() {
        val routes = track
        if (routes != null && !routes.isEmpty()) {
            MyApplication.logEvent("ExportMRToDriveBegin")
            val googleIdTokenOption = z5.a_2()
            val optionList = ArrayList<z5.a_2>()
            optionList.add(googleIdTokenOption)
            val options = ta.i_2.k0(optionList)
            val request = h(options)
            val cancellationSignal = CancellationSignal()
            val service = Executors.newSingleThreadExecutor()
            val callback = s3.f_2(this, 12)
            Log.i("MyTracks", "getCredentialAsync ---")
            val factory = q1.a_2(context)
            val provider: s0.d_2?
            if (request.equals("androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL")) {
                provider = factory.l()
            } else {
                // Walks the requested options without acting on them.
                for (option in options) {
                }
                val providerContext = factory.b as Context
                if (!providerContext.packageManager.hasSystemFeature("android.software.leanback")
                    && !providerContext.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= 34) {
                        val frameworkProvider = s0.f_2(providerContext)
                        var available: s0.d_2? = if (frameworkProvider.isAvailableOnDevice()) frameworkProvider else null
                        if (available == null) {
                            available = factory.l()
                        }
                        provider = available
                    } else if (sdk <= 33) {
                        provider = factory.l()
                    } else {
                        provider = null
                    }
                } else {
                    provider = factory.l()
                }
            }
            if (provider == null) {
                callback.p(t0.g_2("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added",
                    1))
                return
            }
            provider.onGetCredential(context, request, cancellationSignal, service, callback)
        }
    }

    fun initDriveService(authorizationResult: p4.a_2) {
        val accessToken = authorizationResult.f
        val initializer = a1.e_2(accessToken, 16)
        val transport = NetHttpTransport()
        var endpointMode = System.getenv("GOOGLE_API_USE_MTLS_ENDPOINT")
        if (endpointMode == null) {
            endpointMode = "auto"
        }
        val rootUrl = if ("always" != endpointMode && ("auto" != endpointMode || !transport.isMtls()))
            "https://www.googleapis.com/"
        else "https://www.mtls.googleapis.com/"
        val jsonFactory: j7.b_2 = j7.a_2.a
        val builder = p7.a_2(transport, jsonFactory, rootUrl, "drive/v3/", initializer, false)
        builder.b()
        val configured = builder.a()
        val drive = p7.d_2(configured)
        Log.i("MyTracks", "Google Drive service initialized. ")
        val helper = t1.a_2(drive)
        driveService = helper
        val helperExecutor = helper.f as ExecutorService
        val query = a.a_2.e(ExportResultCallback(helper, 0), helperExecutor)
        query.c(k_2.a, DriveCallback(this, 3))
        query.k(DriveCallback(this, 4))
    }

    fun reportStatus(result: String?) {
        Log.d("MyTracks", result!!)
        if (listener != null) listener.onMessage(result)
    }
}
