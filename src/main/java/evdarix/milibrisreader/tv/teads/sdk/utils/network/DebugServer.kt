/*
 * Gives read access to a debug server URL that starts out null.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network

object DebugServer {
    private var debugServerUrl: String? = null

    fun getDebugServerUrl(): String? {
        return debugServerUrl
    }
}
