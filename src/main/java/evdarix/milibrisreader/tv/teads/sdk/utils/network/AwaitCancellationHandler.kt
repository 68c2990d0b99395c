/*
 * Cancellation callback that cancels the NetworkCall whenever it is invoked, for any cause,
 * including null.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network

internal class AwaitCancellationHandler(private val call: NetworkCall) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        call.cancel()
    }
}
