/*
 * Collects device, app and network details and serves them from cached fields. Every public getter
 * except getBatteryLevel first calls populateFields, which fills any field still null from the
 * given context, so the first call with a context does the Android lookups and later calls mostly
 * read the cache. Connection type and device type are recomputed on each call, and battery level
 * is never cached. Getters return an empty string, or null for the user agent and display metrics,
 * until a call supplies a context.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.webkit.WebSettings
import java.util.UUID
import tv.teads.sdk.android.R

/**
 * The goal of this class is to reduce the number of calls to Android API when different fields are needed throughout the SDK.
 */
internal object DeviceAndContext {
    /**
     * Every cache below starts null and populateFields treats null as not yet resolved, so a
     * lookup that yields null is tried again on the next call.
     */
    private var userAgent: String? = null
    private var displayMetrics: DisplayMetrics? = null
    private var packageName: String? = null
    private var appName: String? = null
    private var versionName: String? = null
    private var versionCode: String? = null
    private var locale: String? = null
    private var deviceModel: String? = null
    private var deviceType: String? = null

    private var connectionType: String? = null

    private var sdkVersion: String? = null
    private var country: String? = null
    private var operatorName: String? = null

    private var vendorId: String? = null

    @SuppressLint("MissingPermission")
    private fun resolveConnectionType(context: Context) : String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        val isConnected = activeNetwork?.isConnected
        // No active network leaves isConnected null, which is reported as none, just like a
        // network that is present but not connected.
        return if (isConnected == null || !isConnected) {
            "none"
        } else when (activeNetwork.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            // Mobile subtypes are grouped by generation, e.g. NETWORK_TYPE_HSPA gives 3g and
            // NETWORK_TYPE_EDGE gives 2g; any unlisted subtype, like any type other than Wi-Fi or
            // mobile, gives unknown.
            ConnectivityManager.TYPE_MOBILE -> when (activeNetwork.subtype) {
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSUPA -> "3g"
                TelephonyManager.NETWORK_TYPE_LTE -> "4g"
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> "2g"
                else -> "unknown"
            }
            else -> "unknown"
        }
    }

    @JvmStatic
    fun getUserAgent(context: Context?): String? {
        populateFields(context)
        return userAgent

    }

    private fun populateFields(context: Context?) {
        // With a null context nothing is read, so the getters return whatever earlier calls
        // cached, if anything.
        context?.let {
            val contextApplication = context.applicationContext

            if (this.packageName == null) {
                this.packageName = contextApplication.packageName
            }

            if (this.appName == null) {
                this.appName = contextApplication.applicationInfo.loadLabel(context.packageManager).toString()
            }

            if (this.displayMetrics == null) {
                this.displayMetrics = contextApplication.resources.displayMetrics
            }

            if (this.versionName == null) {
                // The placeholder remains when the package lookup throws; a lookup that returns a
                // null versionName leaves the field null, so it is retried next time.
                var versionName: String? = "?"
                try {
                    val pInfo = contextApplication.packageManager.getPackageInfo(contextApplication.packageName, 0)
                    versionName = pInfo.versionName
                } catch (e: Exception) {
                    // doesn't matter
                }
                this.versionName = versionName
            }

            if (this.versionCode == null) {
                var versionCode: String? = "?"
                try {
                    // From API 28 the long version code is read, below it the int versionCode;
                    // both become decimal strings such as 42.
                    versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        contextApplication.packageManager.getPackageInfo(contextApplication.packageName, 0).longVersionCode.toString()
                    } else {
                        contextApplication.packageManager.getPackageInfo(contextApplication.packageName, 0).versionCode.toString()
                    }
                } catch (e: Exception) {
                    // doesn't matter
                }
                this.versionCode = versionCode
            }

            if (this.locale == null) {
                // Takes the first locale of the configuration's list, rendered by Locale.toString,
                // e.g. en_US.
                this.locale = contextApplication.resources.configuration.locales[0].toString()
            }

            if (this.deviceModel == null) {
                this.deviceModel = Build.MANUFACTURER + " " + Build.MODEL
            }

            // Not cached: recomputed on every call from a boolean resource, so it follows
            // whichever resource value applies at that moment.
            val isTablet = contextApplication.resources.getBoolean(R.bool.teads_isTablet)
            this.deviceType = if (isTablet) "tablet" else "smartphone"

            if (this.sdkVersion == null) {
                this.sdkVersion = Build.VERSION.SDK_INT.toString()
            }

            if (this.country == null) {
                // Country code of the first locale, e.g. US; an empty code is cached as is,
                // because only null triggers a lookup.
                this.country = contextApplication.resources.configuration.locales[0].country
            }

            if (this.operatorName == null) {
                val telephonyManager = contextApplication.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                this.operatorName = telephonyManager.networkOperatorName
            }

            val connectionType = this.connectionType
            // resolveConnectionType never returns an empty string, so this condition holds on
            // every call, and the connection type reflects current connectivity.
            if (connectionType == null || connectionType.isNotEmpty()) {
                this.connectionType = resolveConnectionType(contextApplication)
            }

            if (this.userAgent == null) {
                var webViewUserAgent: String? = null
                try {
                    // If the WebView user agent lookup throws, the JVM http.agent property is used
                    // instead; either result passes through Utils.stripNonPrintable before
                    // caching.
                    webViewUserAgent = WebSettings.getDefaultUserAgent(context)
                } catch (e: Exception) {
                    webViewUserAgent = System.getProperty("http.agent")
                }

                this.userAgent = Utils.stripNonPrintable(webViewUserAgent)
            }

            if (this.vendorId == null) {
                val sharedPreferences = context.getSharedPreferences("UNIQUE_VENDOR_ID_FILE", Context.MODE_PRIVATE)
                // Reading the stored ID first keeps the vendor ID stable across launches; a
                // missing or empty value produces a fresh random UUID, saved asynchronously with
                // apply.
                var uniqueId = sharedPreferences.getString("UNIQUE_VENDOR_ID_KEY", "")
                if (uniqueId == null || uniqueId.isEmpty()) {
                    uniqueId = UUID.randomUUID().toString()
                    sharedPreferences.edit().putString("UNIQUE_VENDOR_ID_KEY", uniqueId).apply()
                }
                vendorId = uniqueId
            }


        }
    }

    /**
     * Each getter below populates first and returns an empty string while its cached field is
     * still null.
     */
    fun getVersionCode(context: Context?): String {
        populateFields(context)
        return versionCode ?: ""
    }
    fun getPackageName(context: Context?): String {
        populateFields(context)
        return packageName ?: ""
    }
    fun getAppName(context: Context?): String {
        populateFields(context)
        return appName ?: ""
    }

    fun getVersionName(context: Context?): String {
        populateFields(context)
        return versionName ?: ""
    }

    fun getOperatorName(context: Context?): String {
        populateFields(context)
        return operatorName ?: ""
    }
    fun getCountry2(context: Context?): String {
        populateFields(context)
        return country ?: ""
    }

    fun getDeviceModel(context: Context?): String {
        populateFields(context)
        return deviceModel ?: ""
    }
    fun getDeviceType(context: Context?): String {
        populateFields(context)
        return deviceType ?: ""
    }
    /**
     * Unlike the string getters, this returns null when no context has been supplied yet.
     */
    fun getDisplayMetrics2(context: Context?): DisplayMetrics? {
        populateFields(context)
        return displayMetrics
    }
    fun getLocale(context: Context?): String {
        populateFields(context)
        return locale ?: ""
    }
    fun getConnectionType(context: Context?): String {
        populateFields(context)
        return connectionType ?: ""
    }
    fun getSdkVersion(context: Context?): String {
        populateFields(context)
        return sdkVersion ?: ""
    }
    fun getVendorId(context: Context?): String {
        populateFields(context)
        return vendorId ?: ""
    }

    // Battery level is not a static data. It changes a lot and need to be retrieved often. That's why this fetch is not cached in populate method.
    fun getBatteryLevel(context: Context): String {
        // Read fresh on each call as the remaining capacity percentage; an empty string comes back
        // only when the battery service is unavailable.
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        return bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?.toString() ?: ""
    }
}
