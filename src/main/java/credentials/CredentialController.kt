/*
 * Holds the Android context, settable provider, executor and cancellation-signal slots, and a k_2
 * built from itself, a main-looper Handler and 1.
 */
package credentials

import android.content.Context
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper

import app.dispatch.k_2

import java.util.concurrent.Executor

import y0.b_2

class CredentialController(val context: Context) : b_2() {
    var provider: s0.c_2? = null
    var executor: Executor? = null
    var cancellationSignal: CancellationSignal? = null
    val callback: k_2 = k_2(this, Handler(Looper.getMainLooper()), 1)
}
