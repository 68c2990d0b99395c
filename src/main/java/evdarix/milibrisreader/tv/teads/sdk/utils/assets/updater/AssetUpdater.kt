/*
 * Keeps the stored lib-js asset in step with the copy at the remote-config endpoint. A short HEAD
 * request reads the server's Last-Modified time, which is compared in seconds with the stored
 * time. Only a server copy more than two minutes newer is downloaded, using a longer timeout. The
 * downloaded file is then saved, processed and timestamped, and the update is signalled, in that
 * order. Any exception ends the run as a warning.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.assets.updater

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import evdarix.milibrisreader.tv.teads.sdk.utils.assets.AssetsStorage
import evdarix.milibrisreader.tv.teads.sdk.utils.network.await
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkResponse
import evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp.OkHttpNetworkClient
import evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp.OkHttpNetworkRequest
import evdarix.milibrisreader.tv.teads.sdk.utils.remoteConfig.ConfigManager

import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.sumologger.SumoLogger

/**
 * Checks lib-js version and fetches updated version when required
 *
 * @see ConfigManager
 */
internal object AssetUpdater {

  suspend fun maybeUpdateAssets(
    context: Context,
    logger: SumoLogger?,
  ) {
    try {
      // A missing endpoint makes the !! below throw, which the catch turns into a warning, so
      // nothing is fetched.
      val config = ConfigManager.getConfig(context).libJSEndpoint?.url

      // Get last modified date
      val serverLastModified = fetchAssetLastModifiedDate(config!!)

      val serverLastModifiedSeconds = serverLastModified.time / 1000
      val localLastModified =
          AssetsStorage.getLastModified(
              context)

      // Updates only when the gap is over 120 s. Server 1000121 against local 1000000 gives 121
      // and downloads; a gap of 120, or a negative gap where the local copy is newer, returns.
      if (serverLastModifiedSeconds - localLastModified <= 60 * 2) {
        // There is no update needed
        TeadsLog.d(TAG, "lib-js up to date")
        return
      }

      // Fetch asset and return last modified
      TeadsLog.d(TAG, "lib-js is outdated, starting update")
      val downloadLastModified = fetchAndUpdateAsset(context, config)

      // Processing runs before the timestamp is saved, so if it throws, the old time stays and the
      // next call downloads again.
      AssetsStorage.processDownloadedAsset(
          context)

      // Save latest asset info
      AssetsStorage.saveLastModified(
          context, downloadLastModified.time / 1000)

      AssetsStorage.onAssetsUpdated(
          context)
    } catch (exception: Exception) {
      TeadsLog.w(TAG, "Unable to update assets", exception)
      logger?.sendWarning("maybeUpdateAssets", "Unable to update assets", exception)
    }
  }

  /**
   * Fetches asset information such as last modified date on servers
   *
   * @return last modified Date
   */
  private suspend fun fetchAssetLastModifiedDate(config: String): Date {
    val client =
        OkHttpNetworkClient().apply { setTimeout(2000, TimeUnit.MILLISECONDS) }

    // HEAD returns headers only, so the check downloads no body.
    val response =
        client.newCall(OkHttpNetworkRequest.Builder().url(config).head().build()).await()

    response.use {
      if (it.isSuccessful) {
        return it.parseLastModified()
      } else {
        throw RuntimeException(
            "Unable to fetch the Asset file HEAD, response not successful: code " + it.code)
      }
    }
  }

  private suspend fun fetchAndUpdateAsset(context: Context, config: String): Date {
    val client =
        OkHttpNetworkClient().apply { setTimeout(10000, TimeUnit.MILLISECONDS) }

    val response =
        client
            .newCall(
                OkHttpNetworkRequest.Builder()
                    .url(config)
                    .headers(mapOf("Content-Encoding" to "br"))
                    .build())
            .await()

    response.use {
      if (it.isSuccessful) {
        // The body is stored before the header is parsed, so a bad Last-Modified throws after the
        // new file is saved.
        AssetsStorage.saveAsset(context, it.body.byteStream())
        return it.parseLastModified()
      } else {
        throw RuntimeException(
            "Unable to fetch the Asset file, response not successful: code " + it.code)
      }
    }
  }

  @Throws
  private fun NetworkResponse.parseLastModified(): Date {
    val lastModified = getHeader("Last-Modified")

    if (lastModified.isNullOrBlank()) {
      throw RuntimeException("Unexpected missing Last-Modified header")
    } else {
      // The US locale makes English day and month names match, and the text is read as GMT.
      // Unparseable text throws, aborting the update.
      return SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
          .apply { timeZone = TimeZone.getTimeZone("GMT") }
          .parse(lastModified)
    }
  }

  private const val TAG = "AssetUpdater"
}
