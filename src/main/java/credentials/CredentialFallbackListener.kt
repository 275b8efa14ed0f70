/*
 * Handles a failed credential request by logging a warning and passing the same request,
 * cancellation signal, executor and provider, with the controller's context, to a1.l_2.
 */
package credentials

import android.os.CancellationSignal
import android.util.Log

import java.util.concurrent.Executor

import s0.h

import y5.e_2

class CredentialFallbackListener(
    val request: h,
    val controller: CredentialController,
    val provider: s0.c_2,
    val executor: Executor,
    val cancellationSignal: CancellationSignal
) : e_2 {
    override fun onFailure(e: Exception) {
        // Walks the requested options without acting on them.
        for (option in request.a) {
        }
        Log.w("GetCredentialController", "Pre-u credman get flow failed; retrying with gis flow")
        // The original arguments are passed on unchanged, so the second attempt shares the first
        // one's executor and cancellation signal.
        a1.l_2(controller.context).f(request, cancellationSignal, executor, provider)
    }
}
