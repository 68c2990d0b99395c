/*
 * Opens a URL from a nullable context by passing it to BrowserUtils.openUrl with an opener that
 * sends deeplinks to BrowserUtils.openDeeplink and web or file links to BrowserActivity.start,
 * along with this instance's externalBrowser and flags.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.browser

import android.content.Context
import tv.teads.sdk.utils.browser.BrowserActivity

class BrowserManager(
    private val externalBrowser: Boolean,
    private val flags: Int = -1
) {

    fun openBrowser(context: Context?, urlString: String?): Boolean {
        if (context != null && urlString != null) {
            BrowserUtils.openUrl(
                urlString,
                object : UrlOpener {
                    override fun openDeeplink(url: String) {
                        BrowserUtils.openDeeplink(context, url)
                    }

                    override fun openInBrowser(url: String) {
                        startBrowserActivity(context, url)
                    }
                })
            // True means only that the URL was handed off; the Boolean from openDeeplink is not
            // passed on. False comes only from a null context or URL.
            return true
        }
        return false
    }

    private fun startBrowserActivity(context: Context, url: String) {
        BrowserActivity.start(context, url, externalBrowser, flags)
    }

    companion object
}
