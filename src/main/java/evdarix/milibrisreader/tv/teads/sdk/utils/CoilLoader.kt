package evdarix.milibrisreader.tv.teads.sdk.utils

import android.content.Context
import evdarix.milibrisreader.tv.teads.coil.ImageLoader

/**
 * CoilLoader singleton.
 * It gives access to a global Coil ImageLoader instance.
 */
internal object CoilLoader {

    private var imageLoader: ImageLoader? = null

    /**
     * The first caller's context builds the loader and it is cached; contexts passed on later
     * calls are ignored.
     */
    fun imageLoader(context: Context): ImageLoader {
        return imageLoader ?: run {
            val newImageLoader = ImageLoader.Builder(context).build()
            imageLoader = newImageLoader
            newImageLoader
        }
    }

}
