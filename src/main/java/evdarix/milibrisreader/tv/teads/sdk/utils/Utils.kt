/*
 * Stateless helpers, apart from one lazily built Moshi instance used only for JSON parsing. They
 * cover parsing a JSON header into a map with an empty fallback, checking network transport,
 * encoding and classifying URLs, and reading asset text. Separate helpers schedule work on the
 * main thread or check for it. The Handler-based runners catch and log exceptions from the posted
 * work, while runOnMainThread does not catch them, and assertMainThread throws when it is called
 * off the main thread.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.squareup.moshi.Moshi
import java.net.URLEncoder
import com.squareup.moshi.internal.NonNullJsonAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import evdarix.milibrisreader.tv.teads.sdk.utils.network.DebugServer
import tv.teads.sdk.utils.logger.TeadsLog

object Utils {
    /**
     * Moshi is built only on first access, and Kotlin's default lazy is synchronized, so
     * concurrent first calls share one instance.
     */
    private val moshiLazy = lazy {
        Moshi
            .Builder()
            .build()
    }

    private val moshi get() = moshiLazy.value

    @JvmStatic
    fun jsonHeaderToMap(query: String): Map<*, *> =
        try {
            // Both a JSON null literal and malformed text throw inside the try, so the caller gets
            // an empty map instead of an exception; for example "null" gives {}.
            NonNullJsonAdapter(moshi.adapter(Map::class.java)).fromJson(query)!!
        } catch (e: Exception) {
            TeadsLog.e("Utils.jsonHeaderToMap", "Error while parsing header map")
            emptyMap<String, Any>()
        }

    @JvmStatic
    fun Context?.hasActiveNetwork(): Boolean {
        // A null receiver is treated as having no network.
        if (this == null) return false

        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val currentNetwork = connectivityManager.activeNetwork ?: return false
        val caps =
            connectivityManager.getNetworkCapabilities(currentNetwork)
                ?: return false

        // Only these three transports count, and this tests transport type, not whether internet
        // access is validated; a network reporting only a VPN or Bluetooth transport yields false.
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * URLEncoder does form encoding, where a space becomes "+", so "a b" becomes "a+b" and then
     * "a%20b"; a literal "+" in the input was already turned into %2B and is unaffected.
     */
    @JvmStatic
    fun urlEncode(value: String): String = URLEncoder
        .encode(value, "UTF-8")
        .replace("+", "%20")

    @JvmStatic
    fun runOnMainThreadPostDelayed(f: () -> Unit, delay: Long) {
        // The delay is in milliseconds, and each call creates a new Handler bound to the main
        // looper.
        Handler(Looper.getMainLooper()).postDelayed({
            // Exceptions from f are logged as warnings, and those with a null message are dropped
            // without a log; Errors are not caught.
            runOnMainThreadWithTryCatch(f) { e ->
                e.message?.let {
                    TeadsLog.w("runOnMainThreadPostDelayed", it)
                }
            }
        }, delay)
    }

    @JvmStatic
    fun runSafeOnMainThread(f: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            runOnMainThreadWithTryCatch(f) { e ->
                e.message?.let {
                    TeadsLog.w("runSafeOnMainThread", it)
                }
            }
        }
    }

    @JvmStatic
    fun runOnMainThread(f: () -> Unit) {
        // Unlike the Handler-based runners, nothing here catches exceptions from f, and each call
        // creates a new scope that nothing here cancels.
        CoroutineScope(SafeDispatcherContexts.main).launch {
            f()
        }
    }

    // Runs the function and hands any exception to the catch block instead of letting it propagate.
    private inline fun runOnMainThreadWithTryCatch(function: () -> Unit, catch: (Exception) -> Unit) {
        try {
            function()
        } catch (e: Exception) {
            catch(e)
        }
    }

    /*
     * Strips non-printable characters: only tab and characters from 32 up to 126 are kept.
     */
    @JvmStatic
    fun String?.stripNonPrintable(): String {
        // A null receiver returns an empty string, never null.
        if(this == null) {
            return ""
        }
        var outputString = ""
        // For example, "a\nb\té" becomes "ab\t": the newline (10) and é (233) fall outside the
        // kept range.
        for (char in this.toCharArray()) {
            if (char.code > 31 || char == '\t'){
                if (char.code < 127) {
                    outputString += char
                }
            }
        }
        return outputString
    }

    @JvmStatic
    fun isIntentUrl(url: String): Boolean = url.startsWith("intent:")

    @JvmStatic
    fun toDebugServerUrl(url: String): String {
        val debugServerUrl = DebugServer.getDebugServerUrl()

        return if (debugServerUrl.isNullOrEmpty()) {
            url
        } else {
            "$debugServerUrl?url=${Uri.encode(url)}"
        }
    }

    @JvmStatic
    fun readAssetText(context: Context, fileName: String): String? = try {
        // Closing the reader in use also closes this stream; a missing asset throws, prints the
        // stack trace and returns null.
        val stream = context.assets.open(fileName)
        stream.bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.getMainLooper().thread == Thread.currentThread()

    @JvmStatic
    fun assertMainThread() {
        if (!isMainThread()) {
            // Callers off the main thread get an IllegalStateException, not a silent return.
            throw IllegalStateException(
                "Method call should happen from the main thread.",
            )
        }
    }

    @JvmStatic
    fun isBlobUrl(url: String): Boolean =
        url.startsWith("blob://") && url.contains("http") ||
            url.startsWith("blob:") && url.contains("http")
}
