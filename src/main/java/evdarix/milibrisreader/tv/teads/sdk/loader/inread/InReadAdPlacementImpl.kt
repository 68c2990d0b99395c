/*
 * Loads inRead ads and builds bid data for this placement, returning control to the caller at once
 * and finishing the work in coroutines. getPrebidRequestData returns its bid JSON through a Result
 * callback. loadAd and requestAd return a fresh request UUID right away and give the listener a
 * tracker view on the main thread. They then get a loader result in the background and pass it to
 * handleAdLoaderResult, which builds the InReadAd and notifies the listener on the main thread.
 * Each request has its own PerfRemoteLogger, which its Loggers and LoggerBridge share; errors are
 * logged, reported through d() when it is non-null, and sent back as failure callbacks.
 */
package evdarix.milibrisreader.tv.teads.sdk.loader.inread

import android.content.Context

import java.util.UUID

import kotlin.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evdarix.milibrisreader.tv.teads.sdk.loader.AdPlacement
import evdarix.milibrisreader.tv.teads.sdk.utils.SafeDispatcherContexts
import evdarix.milibrisreader.tv.teads.sdk.utils.Utils
import evdarix.milibrisreader.tv.teads.sdk.utils.sumologger.Loggers
import evdarix.milibrisreader.tv.teads.sdk.utils.sumologger.PerfRemoteLogger

import org.json.JSONObject

import tv.teads.sdk.AdOpportunityTrackerView
import tv.teads.sdk.AdPlacementSettings
import tv.teads.sdk.AdRequestSettings
import tv.teads.sdk.InReadAd
import tv.teads.sdk.InReadAdBaseListener
import tv.teads.sdk.InReadAdListener
import tv.teads.sdk.InReadAdModelListener
import tv.teads.sdk.InReadAdPlacement
import tv.teads.sdk.InReadAdViewListener
import tv.teads.sdk.PrebidAdPlacement
import tv.teads.sdk.VideoPlaybackListener
import tv.teads.sdk.engine.bridges.Bridges
import tv.teads.sdk.engine.bridges.LoggerBridge
import tv.teads.sdk.loader.AdLoaderResult
import tv.teads.sdk.renderer.InReadAdViewFactory
import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.sumologger.SumoLogger

/**
 * The index given at construction goes unchanged to the loader calls in getPrebidRequestData and
 * requestAd, and to every InReadAd built by this placement.
 */
internal class InReadAdPlacementImpl(
    logger: SumoLogger?,
    context: Context,
    settings: AdPlacementSettings,
    bridges: Bridges,
    val index: Int,
) : AdPlacement(context, settings, bridges, logger),
    InReadAdPlacement,
    PrebidAdPlacement {

    override fun getPrebidRequestData(
        adRequestSettings: AdRequestSettings,
        onComplete: (Result<JSONObject>) -> Unit,
    ) {
        // Each call launches in its own new CoroutineScope, so the method returns before the bid
        // exists and calls cannot be cancelled as a group.
        CoroutineScope(SafeDispatcherContexts.default).launch {
            try {
                TeadsLog.d(tag = TAG, message = "Waiting adLoader to be ready")
                val loader = a()
                TeadsLog.d(
                    tag = TAG,
                    message = "getPrebidRequestData",
                )
                val bid = loader.a(
                    index,
                    c(),
                    adRequestSettings,
                )
                // onComplete runs on the dispatcher of the coroutine, not the main thread, unlike
                // the listener callbacks in loadAd and requestAd.
                onComplete.invoke(Result.success(bid))
            } catch (exception: Exception) {
                TeadsLog.e(tag = TAG, "getPrebidRequestData failed", exception = exception)
                // The safe call skips remote reporting when d() returns null, but onComplete still
                // gets the failure.
                d()?.sendError(
                    "getPrebidRequestDataError",
                    "getPrebidRequestData error",
                    exception,
                )
                onComplete.invoke(Result.failure(exception))
            }
        }
    }

    /**
     * Differs from requestAd only in passing the caller's adResponse string to the loader instead
     * of the placement index.
     */
    override fun loadAd(
        adResponse: String,
        adRequestSettings: AdRequestSettings,
        inReadAdBaseListener: InReadAdBaseListener,
        videoPlaybackListener: VideoPlaybackListener?,
    ): UUID {
        // Made before any async work so the caller can use it at once; the same value is later
        // passed into InReadAd.
        val requestId = UUID.randomUUID()
        val adOpportunityTrackerView = AdOpportunityTrackerView(b())

        // One PerfRemoteLogger instance is shared by Loggers and LoggerBridge, and
        // handleAdLoaderResult records the AdResponse and AdReady marks on it too, so all timings
        // for this request go to one object.
        val perfRemoteLogger = PerfRemoteLogger(d())
        val loggers = Loggers(
            d(),
            perfRemoteLogger,
        )
        val loggerBridge = LoggerBridge(d(), perfRemoteLogger)

        // The listener gets the same tracker view that handleAdLoaderResult later hydrates and
        // adds as a friendly view.
        Utils.runOnMainThread {
            inReadAdBaseListener.adOpportunityTrackerView(adOpportunityTrackerView)
        }

        CoroutineScope(SafeDispatcherContexts.default).launch {
            try {
                TeadsLog.d(tag = TAG, message = "Waiting adLoader to be ready")
                val adLoader = a()
                TeadsLog.d(tag = TAG, message = "Load Prebid InRead Ad")
                val adLoaderResult = adLoader.a(
                    adResponse,
                    c(),
                    adRequestSettings,
                )
                handleAdLoaderResult(
                    requestId,
                    adLoaderResult,
                    adLoader.b(),
                    perfRemoteLogger,
                    loggers,
                    loggerBridge,
                    adOpportunityTrackerView,
                    inReadAdBaseListener,
                    videoPlaybackListener,
                )
            } catch (exception: Exception) {
                TeadsLog.w(tag = TAG, message = "InReadAdAvailableError", exception = exception)
                d()?.sendError(
                    "InReadAdAvailableError",
                    "handleAdLoaderResult error after loadAd",
                    exception,
                )
                // Listener callbacks are always made on Main; the exception text is added to a
                // fixed prefix, so callers see failures as an error string, never as a thrown
                // exception.
                withContext(Dispatchers.Main) {
                    inReadAdBaseListener.onFailToReceiveAd("inReadPlacement-internal-error: $exception")
                }
            }
        }
        return requestId
    }

    override fun requestAd(
        adRequestSettings: AdRequestSettings,
        inReadBaseListener: InReadAdBaseListener,
    ): UUID {
        // Forwards with no VideoPlaybackListener, so InReadAd gets null for it.
        return requestAd(adRequestSettings, inReadBaseListener, null)
    }

    override fun requestAd(
        adRequestSettings: AdRequestSettings,
        inReadAdBaseListener: InReadAdBaseListener,
        videoPlaybackListener: VideoPlaybackListener?,
    ): UUID {
        val requestId = UUID.randomUUID()
        val adOpportunityTrackerView = AdOpportunityTrackerView(b())

        val perfRemoteLogger = PerfRemoteLogger(d())
        val loggers = Loggers(
            d(),
            perfRemoteLogger,
        )
        val loggerBridge = LoggerBridge(d(), perfRemoteLogger)

        Utils.runOnMainThread {
            inReadAdBaseListener.adOpportunityTrackerView(adOpportunityTrackerView)
        }
        CoroutineScope(SafeDispatcherContexts.default).launch {
            try {
                TeadsLog.d(tag = TAG, message = "Waiting adLoader to be ready")
                val adLoader = a()
                TeadsLog.d(tag = TAG, message = "Request InRead Ad")
                // Here the loader takes the placement index rather than an ad response, which is
                // the only difference from the flow in loadAd.
                val adLoaderResult = adLoader.b(
                    index,
                    c(),
                    adRequestSettings,
                )
                handleAdLoaderResult(
                    requestId,
                    adLoaderResult,
                    adLoader.b(),
                    perfRemoteLogger,
                    loggers,
                    loggerBridge,
                    adOpportunityTrackerView,
                    inReadAdBaseListener,
                    videoPlaybackListener,
                )
            } catch (exception: Exception) {
                TeadsLog.w(tag = TAG, message = "InReadAdAvailableError", exception = exception)
                d()?.sendError(
                    "InReadAdAvailableError",
                    "handleAdLoaderResult error after requestAd",
                    exception,
                )
                withContext(Dispatchers.Main) {
                    inReadAdBaseListener.onFailToReceiveAd("inReadPlacement-internal-error: $exception")
                }
            }
        }
        return requestId
    }

    /**
     * Shared by loadAd and requestAd; this is where the loader result becomes a listener callback.
     */
    private suspend fun handleAdLoaderResult(
        requestId: UUID,
        adLoaderResult: AdLoaderResult,
        loaderInstanceId: String,
        perfRemoteLogger: PerfRemoteLogger,
        loggers: Loggers,
        loggerBridge: LoggerBridge,
        adOpportunityTrackerView: AdOpportunityTrackerView,
        inReadAdBaseListener: InReadAdBaseListener,
        videoPlaybackListener: VideoPlaybackListener?,
    ) {
        // Both steps run before the branch, so pixels are hydrated and the AdResponse mark is
        // recorded even when the result is an error.
        adOpportunityTrackerView.hydratePixels(adLoaderResult.adSlotVisible)
        perfRemoteLogger.a(SumoLogger.Companion.PerformanceKey.AdResponse.b())

        when (adLoaderResult) {
            is AdLoaderResult.AdLoaderError -> {
                // On an error result, the error from AdLoaderError goes to the listener as it is,
                // on Main.
                withContext(Dispatchers.Main) {
                    inReadAdBaseListener.onFailToReceiveAd(adLoaderResult.error)
                }
            }

            is AdLoaderResult.AdLoaderSuccess -> {
                // The InReadAd is built on the background dispatcher; only the view work and the
                // callbacks below move to Main.
                val inReadAd = InReadAd.a(
                    b(),
                    loggers,
                    index,
                    adLoaderResult.ad,
                    c(),
                    loaderInstanceId,
                    requestId,
                    a().copy(b(), loggerBridge),
                    inReadAdBaseListener,
                    videoPlaybackListener,
                )

                // A listener that implements InReadAdListener or InReadAdViewListener gets VIEW;
                // any other gets MODEL. In the MODEL case the safe cast then reaches onAdReceived
                // only for an InReadAdModelListener, so a listener of none of these types gets no
                // success callback.
                val listenerType = if (
                    inReadAdBaseListener is InReadAdListener || inReadAdBaseListener is InReadAdViewListener
                ) {
                    InReadListenerType.VIEW
                } else {
                    InReadListenerType.MODEL
                }

                withContext(Dispatchers.Main) {
                    when (listenerType) {
                        InReadListenerType.VIEW -> {
                            // Creating and binding the view happens inside the Main block, so the
                            // view is built on the UI thread before the listener sees it.
                            val adView = InReadAdViewFactory.createInReadAdView(b())
                            adView.bind(inReadAd)
                            inReadAd.addFriendlyView(adOpportunityTrackerView)
                            // AdReady is recorded after binding and the friendly view are done and
                            // before onAdReceived, so the timing does not include the listener's
                            // own work.
                            perfRemoteLogger.a(SumoLogger.Companion.PerformanceKey.AdReady.b())
                            (inReadAdBaseListener as? InReadAdListener)?.onAdReceived(
                                adView,
                                inReadAd.getAdRatio(),
                            )
                            (inReadAdBaseListener as? InReadAdViewListener)?.onAdReceived(
                                adView,
                                inReadAd.getAdRatio(),
                            )
                        }

                        InReadListenerType.MODEL -> {
                            // The model path builds no view; the caller gets the InReadAd itself
                            // and its ratio, and the tracker view is still added as friendly.
                            inReadAd.addFriendlyView(adOpportunityTrackerView)
                            perfRemoteLogger.a(SumoLogger.Companion.PerformanceKey.AdReady.b())
                            (inReadAdBaseListener as? InReadAdModelListener)?.onAdReceived(
                                inReadAd,
                                inReadAd.getAdRatio(),
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Chosen once from the listener's runtime type, before moving to Main.
     */
    private enum class InReadListenerType { VIEW, MODEL }

    companion object {
        /**
         * The log tag for every TeadsLog call in this class.
         */
        private const val TAG = "InReadAdPlacement"
    }
}
