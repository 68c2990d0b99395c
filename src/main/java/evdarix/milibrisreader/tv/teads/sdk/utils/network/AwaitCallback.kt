/*
 * Bridges a NetworkCallback to a suspended coroutine. A response resumes the continuation with its
 * value, and a failure resumes it by throwing the exception at the suspension point.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class AwaitCallback(
    private val continuation: CancellableContinuation<NetworkResponse>
) : NetworkCallback {

    override fun onFailure(call: NetworkCall?, e: Exception) {
        continuation.resumeWithException(e)
    }

    override fun onResponse(call: NetworkCall?, networkResponse: NetworkResponse) {
        continuation.resume(networkResponse)
    }
}
