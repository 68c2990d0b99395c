/*
 * Loads advertising info once and caches it in singleton fields. prepareAdvertisingIds returns
 * early once an id is cached; otherwise the loader tries Play services when available, falling
 * back to Huawei when that returns null, and uses Huawei alone otherwise. Errors other than
 * NoClassDefFoundError are logged, reported and turned into null, leaving the cached fields
 * unchanged.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.adServices

import android.content.Context
import evdarix.milibrisreader.tv.teads.sdk.utils.adServices.huaweiServices.HuaweiServicesManager
import evdarix.milibrisreader.tv.teads.sdk.utils.adServices.playservices.PlayServicesManager
import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.sumologger.SumoLogger

internal object AdServicesManager {

    /**
     * Written only by prepareAdvertisingIds; it stays null after a failed load, so the next call
     * tries again.
     */
    var advertisingId: String? = null
        private set
    /**
     * Stays false until a load succeeds.
     */
    var optOut: Boolean = false
        private set
    private var providerName: String? = null

    internal object AdServicesInfosLoader {

        internal suspend fun load(context: Context): AdServicesInfos? {
            return try {
                if (PlayServicesManager.isAvailable(context)) {
                    loadAdServicesInfosFromGoogleFallbackHuawei(context)
                } else {
                    HuaweiServicesManager.loadInfos(context)
                }
            } catch (error: Throwable) {
                when (error) {
                    is NoClassDefFoundError -> loadAdServicesInfosFromGoogleFallbackHuawei(context)
                    else -> {
                        TeadsLog.e("AdServicesInfosLoader", "Exception while getting AdvertisingId", error)
                        SumoLogger.latestInstance ?.sendError(
                            "AdServicesInfosLoader.load",
                            "Exception while getting AdvertisingId",
                            error
                        )
                        null
                    }
                }
            }
        }

        private suspend fun loadAdServicesInfosFromGoogleFallbackHuawei(context: Context): AdServicesInfos? {
            // Huawei is consulted only when Play services returns null.
            return PlayServicesManager.loadInfos(context) ?: HuaweiServicesManager.loadInfos(context)
        }
    }

    internal suspend fun prepareAdvertisingIds(context: Context) {
        if (advertisingId != null) return
        // The loaders get the application context, not the caller's context.
        AdServicesInfosLoader.load(context.applicationContext)?.let {
            providerName = it.providerName
            advertisingId = it.advertisingId
            optOut = it.optOut
        }
    }
}
