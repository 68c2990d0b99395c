/*
 * Reads the bundled default config JSON from the app's assets and parses it. A missing asset
 * throws, and a null parse result throws through !!.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.remoteConfig

import android.content.Context
import tv.teads.sdk.utils.remoteConfig.model.Config

object DefaultConfig {

    @JvmStatic
    fun loadDefaultConfig(context: Context): Config {
        val defaultConfigJson = context.assets.open("teads_default_config.json")
            .bufferedReader()
            .use { it.readText() }
        return Config.fromJson(defaultConfigJson)!!
    }
}
