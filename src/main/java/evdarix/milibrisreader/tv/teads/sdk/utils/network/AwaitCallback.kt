package evdarix.milibrisreader.tv.teads.sdk.utils.network

import evdarix.milibrisreader.kotlin.coroutines.resume
import evdarix.milibrisreader.kotlin.coroutines.resumeWithException
import evdarix.milibrisreader.kotlinx.coroutines.CancellableContinuation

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
