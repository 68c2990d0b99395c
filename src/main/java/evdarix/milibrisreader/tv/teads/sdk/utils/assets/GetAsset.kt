package evdarix.milibrisreader.tv.teads.sdk.utils.assets

import android.content.Context
import java.io.InputStream
import evdarix.milibrisreader.kotlinx.coroutines.Dispatchers
import evdarix.milibrisreader.kotlinx.coroutines.withContext

internal object GetAsset {

  suspend fun getHTMLPlayer(assetId: String, context: Context): InputStream? =
      withContext(Dispatchers.IO) { AssetsStorage.getAsset(context, assetId, "adplayer.min.html") }

  suspend fun getJsAdCore(assetId: String, context: Context): InputStream? =
      withContext(Dispatchers.IO) { AssetsStorage.getAsset(context, assetId, "adcore.min.js") }

  suspend fun getAdLoaderWithVersion(context: Context, shouldUpdate: Boolean = false): String? =
      withContext(Dispatchers.IO) { AssetsStorage.getAdLoaderWithVersion(context, shouldUpdate) }
}
