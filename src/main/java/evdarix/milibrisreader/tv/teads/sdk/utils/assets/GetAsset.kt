/*
 * Runs each asset lookup on the IO dispatcher so callers can suspend instead of blocking. Each
 * wrapper passes its arguments to AssetsStorage, adding a fixed file name for the two file
 * lookups, and returns the result unchanged, null included.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.assets

import android.content.Context
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object GetAsset {

  suspend fun getHTMLPlayer(assetId: String, context: Context): InputStream? =
      withContext(Dispatchers.IO) { AssetsStorage.getAsset(context, assetId, "adplayer.min.html") }

  suspend fun getJsAdCore(assetId: String, context: Context): InputStream? =
      withContext(Dispatchers.IO) { AssetsStorage.getAsset(context, assetId, "adcore.min.js") }

  suspend fun getAdLoaderWithVersion(context: Context, shouldUpdate: Boolean = false): String? =
      withContext(Dispatchers.IO) { AssetsStorage.getAdLoaderWithVersion(context, shouldUpdate) }
}
