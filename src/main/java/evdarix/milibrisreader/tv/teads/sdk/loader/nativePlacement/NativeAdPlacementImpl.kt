/*
 * Requests a native ad for one placement and reports the outcome to a NativeAdListener. Each call
 * creates a fresh UUID and returns it at once, while loading runs in a coroutine on
 * SafeDispatcherContexts.default. The listener first gets a tracker view on the main thread. Later
 * it gets onAdReceived with a built NativeAd, or onFailToReceiveAd, both on Dispatchers.Main.
 * Exceptions inside the coroutine are logged and turned into a fixed error string.
 */
package evdarix.milibrisreader.tv.teads.sdk.loader.nativePlacement

import android.content.Context

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evdarix.milibrisreader.tv.teads.sdk.loader.AdLoader
import evdarix.milibrisreader.tv.teads.sdk.loader.AdPlacement
import evdarix.milibrisreader.tv.teads.sdk.utils.SafeDispatcherContexts
import evdarix.milibrisreader.tv.teads.sdk.utils.Utils
import evdarix.milibrisreader.tv.teads.sdk.utils.sumologger.Loggers
import evdarix.milibrisreader.tv.teads.sdk.utils.sumologger.PerfRemoteLogger

import tv.teads.sdk.AdOpportunityTrackerView
import tv.teads.sdk.AdPlacementSettings
import tv.teads.sdk.AdRequestSettings
import tv.teads.sdk.NativeAd
import tv.teads.sdk.NativeAdListener
import tv.teads.sdk.NativeAdPlacement
import tv.teads.sdk.VideoPlaybackListener
import tv.teads.sdk.engine.bridges.Bridges
import tv.teads.sdk.engine.bridges.LoggerBridge
import tv.teads.sdk.loader.AdLoaderResult
import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.sumologger.SumoLogger

internal class NativeAdPlacementImpl(
    val placementId: Int,
    logger: SumoLogger?,
    context: Context,
    settings: AdPlacementSettings,
    bridges: Bridges
) : AdPlacement(context, settings, bridges, logger), NativeAdPlacement {

    /**
     * Delegates to the three-argument overload, passing null for the VideoPlaybackListener.
     */
    override fun requestAd(adRequestSettings: AdRequestSettings, nativeAdListener: NativeAdListener): UUID =
        requestAd(adRequestSettings, nativeAdListener, null)

    override fun requestAd(
        adRequestSettings: AdRequestSettings,
        nativeAdListener: NativeAdListener,
        videoPlaybackListener: VideoPlaybackListener?
    ): UUID {
        // Created before loading starts and returned synchronously, so the caller holds the id
        // before any callback; on success the same value is passed to NativeAd.a.
        val requestIdentifier = UUID.randomUUID()
        val adOpportunityTrackerView = AdOpportunityTrackerView(context)
        // The same PerfRemoteLogger records the AdResponse and AdReady keys below and is shared by
        // the loggers and the bridge that are given to the ad.
        val remoteLogger = PerfRemoteLogger(logger)
        val loggers = Loggers(logger, remoteLogger)
        val loggerBridge = LoggerBridge(logger, remoteLogger)

        // Handed to the listener before the load is launched, so the listener receives it whether
        // the load succeeds or fails.
        Utils.runOnMainThread { nativeAdListener.adOpportunityTrackerView(adOpportunityTrackerView) }

        @Suppress("BlockingMethodInNonBlockingContext")
        CoroutineScope(SafeDispatcherContexts.default).launch {
            try {
                TeadsLog.d(TAG, "Waiting placement to be ready for ad request")
                val safeAdLoader: AdLoader = a()

                TeadsLog.d(TAG, "Request Native Ad")
                val result: AdLoaderResult = safeAdLoader.c(
                    placementId,
                    settings,
                    adRequestSettings
                )
                // Runs for both success and error results, using the ad-slot visibility carried by
                // the loader result.
                adOpportunityTrackerView.hydratePixels(result.adSlotVisible)

                // Logged before branching, so the response timing is recorded for failed loads as
                // well.
                remoteLogger.a(SumoLogger.Companion.PerformanceKey.AdResponse.b())

                if (result is AdLoaderResult.AdLoaderError) {
                    withContext(Dispatchers.Main) {
                        nativeAdListener.onFailToReceiveAd(result.error)
                    }
                } else if (result is AdLoaderResult.AdLoaderSuccess) {
                    // The ad gets a bridges copy built with this request's loggerBridge, so its
                    // logging goes through this request's remoteLogger.
                    val bridgesCopy = bridges.copy(
                        context,
                        loggerBridge
                    )
                    val nativeAd = NativeAd.a(
                        context,
                        loggers,
                        placementId,
                        result.ad,
                        settings,
                        safeAdLoader.b(),
                        requestIdentifier,
                        bridgesCopy,
                        nativeAdListener,
                        videoPlaybackListener
                    )
                    // Links the tracker view that the listener already received to this ad.
                    nativeAd.addFriendlyView(adOpportunityTrackerView)

                    withContext(Dispatchers.Main) {
                        // AdReady is logged on the main thread, just before the listener callback.
                        remoteLogger.a(SumoLogger.Companion.PerformanceKey.AdReady.b())
                        nativeAdListener.onAdReceived(nativeAd)
                    }
                }
            } catch (TeadsException: Exception) {
                TeadsLog.e(TAG, "NativeAdAvailableError", TeadsException)
                logger?.sendError(
                    "NativeAdAvailableError",
                    "Native ad loading error",
                    TeadsException
                )
                withContext(Dispatchers.Main) {
                    nativeAdListener.onFailToReceiveAd("nativePlacement-internal-error")
                }
            }
        }
        // Returned immediately, while the coroutine may still be running.
        return requestIdentifier
    }

    companion object {
        private const val TAG = "NativeAdPlacement"
    }
}
