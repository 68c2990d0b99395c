/*
 * The two actions that BrowserUtils.openUrl picks between by URL scheme.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.browser

interface UrlOpener {

    fun openInBrowser(url: String)

    fun openDeeplink(url: String)
}
