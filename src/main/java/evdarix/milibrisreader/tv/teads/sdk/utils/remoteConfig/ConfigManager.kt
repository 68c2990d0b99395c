package evdarix.milibrisreader.tv.teads.sdk.utils.remoteConfig

import android.content.Context
import android.text.TextUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import evdarix.milibrisreader.tv.teads.sdk.utils.SafeDispatcherContexts
import evdarix.milibrisreader.tv.teads.sdk.utils.Utils
import evdarix.milibrisreader.tv.teads.sdk.utils.network.DebugServer
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkCall
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkClient
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkFactory
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkResponseBody
import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.remoteConfig.model.Config

/**
 * Stores the remote config in shared preferences; readers fall back to the bundled default config.
 */
object ConfigManager {

    private const val CONFIG_FILE_URL =
        "https://cdn.teads.tv/media/sdk/1.0.3/remote_config_v5.json"

    private const val CONFIG_FILE_PREFERENCE = "TeadsConfigFile"
    private const val CONFIG_INFO = "Config"

    private var networkClient: NetworkClient? = null
    private var configCall: NetworkCall? = null
    private var configDeferred: Deferred<Unit>? = null

    /**
     * The download runs in the background. getConfig waits for it only when a debug server is set,
     * so otherwise it may return the previously stored config.
     */
    fun sync(context: Context?) {
        if (context == null) return

        configDeferred = CoroutineScope(SafeDispatcherContexts.IO).async {

            // Create a the network client and the request builder
            val networkFactory = NetworkFactory()
            networkClient = networkFactory.newClient()
            val requestBuilder = networkFactory.newRequestBuilder()

            if (requestBuilder != null && networkClient != null) {
                val networkRequest =
                    requestBuilder
                        .url(Utils.toDebugServerUrl(CONFIG_FILE_URL))
                        .build()
                // Load the config from the file that is provided by the server
                configCall = networkClient?.newCall(networkRequest)

                try {
                    val response: NetworkResponseBody? = configCall?.execute()?.apply {
                        // On a non-2xx response, the body is closed and whatever config is already
                        // stored stays in place.
                        if (!isSuccessful) {
                            body.close()
                            return@async // not successful, let's use default config
                        }
                    }?.body

                    val remoteConfigString = response?.string()
                    // A parse error here is caught below, so a bad download never overwrites the
                    // stored config.
                    storeConfigString(context, remoteConfigString)

                    response?.close()

                } catch (e: Exception) {
                    // We could not know the remote configuration, so let's use the default config
                    TeadsLog.w("ConfigManager", "Could not load remote config: $e  at $CONFIG_FILE_URL")
                }
            }
        }
    }

    /* Original operation for the config
     * 1st preference is downloaded/saved config from remote location
     * 2d preference is the default locally packed config
     */
    fun getConfig(context: Context): Config {

        // Read local shared pref
        return loadConfigFromPrefs(context) ?: DefaultConfig.loadDefaultConfig(context)
            .also { storeConfigString(context, Config.toJson(it)) }
    }

    /**
     * Returns null when nothing has been stored yet.
     */
    private fun loadConfigFromPrefs(context: Context): Config? {

        // With a debug server set, wait for the running sync before reading
        if (!DebugServer.getDebugServerUrl().isNullOrBlank()) {
            // This blocks the calling thread until sync has finished. If sync was never called,
            // the await returns at once.
            runBlocking {
                configDeferred?.await()
            }
        }

        val sp = context.getSharedPreferences(
            CONFIG_FILE_PREFERENCE,
            Context.MODE_PRIVATE
        )

        return sp.getString(CONFIG_INFO, null)?.let { Config.fromJson(it) }

    }

    /**
     * A null or empty string leaves the stored config untouched.
     */
    private fun storeConfigString(context: Context?, remoteConfig: String?) {
        if (!TextUtils.isEmpty(remoteConfig)) {
            val config = Config.fromJson(remoteConfig!!)
            storeConfig(context, config)
        }
    }

    private fun storeConfig(context: Context?, config: Config?) {
        // Save the config file in shared preferences
        if (context == null) {
            return
        }
        val sp = context.getSharedPreferences(
            CONFIG_FILE_PREFERENCE,
            Context.MODE_PRIVATE
        )
        // apply() writes to disk asynchronously, but later reads through SharedPreferences already
        // see the new value.
        sp.edit().also {
            it.putString(CONFIG_INFO, Config.toJson(config))
        }.apply()
    }
}
