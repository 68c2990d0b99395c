package evdarix.milibrisreader.tv.teads.sdk.utils.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import java.net.URISyntaxException
import kotlin.text.Regex
import tv.teads.sdk.utils.logger.TeadsLog

object BrowserUtils {

    @JvmStatic
    fun openUrl(urlString: String, opener: UrlOpener) {
        // For Clean url without blob
        var modifedUrlString = urlString

        if (modifedUrlString.startsWith("blob://") && modifedUrlString.contains("http")) {
            modifedUrlString = modifedUrlString.split(Regex("blob://"))[1]
        } else if (modifedUrlString.startsWith("blob:") && modifedUrlString.contains("http")) {
            modifedUrlString = modifedUrlString.split(Regex("blob:"))[1]
        }

        when {
            // The prefix test is case-sensitive, and https passes as http. Anything else, such as
            // intent: or custom schemes, goes to openDeeplink.
            modifedUrlString.startsWith("http") || modifedUrlString.startsWith("file") ->
                opener.openInBrowser(modifedUrlString)
            else -> opener.openDeeplink(modifedUrlString)
        }
    }

    @JvmStatic
    fun openDeeplink(context: Context, url: String): Boolean {
        return try {
            // Only what a browsable link may open: no explicit component or selector.
            val intent = Intent.parseUri(url, 0).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
                selector = null
                // This assignment replaces any flags parsed from the URI. NEW_TASK lets a context
                // that is not an Activity start the activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
            true
        } catch (anfe: ActivityNotFoundException) {
            TeadsLog.w("BrowserUtils", "Error during deeplink open: $url\n $anfe", null)
            false
        } catch (use: URISyntaxException) {
            TeadsLog.w("BrowserUtils", "Error during deeplink open: $url\n $use", null)
            false
        }
    }
}
