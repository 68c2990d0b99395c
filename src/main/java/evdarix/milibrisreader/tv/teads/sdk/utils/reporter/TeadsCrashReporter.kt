/*
 * Process-wide entry point that creates a single crash controller and keeps its settings in one
 * private shared-preferences file. The first start resolves the collector URL and sample rate,
 * increments a persisted handler counter, builds the controller, may disable it by sampling, and
 * then queues stored reports for sending. Later starts only register another ad. The same file
 * holds the ad counter, which the controller reads and writes through the public getter and
 * setter.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.reporter

import android.content.Context

import kotlin.random.Random
import evdarix.milibrisreader.tv.teads.sdk.core.model.PlacementFormat
import evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core.TeadsCrashController

import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.remoteConfig.model.Collector

internal object TeadsCrashReporter {

    private var controller: TeadsCrashController? = null
    private var enabled = true

    fun start(
        context: Context,
        collector: Collector?,
        format: PlacementFormat,
        adCount: Int,
        installHandler: Boolean
    ) {
        // Once a controller exists, later calls only register an ad and return, so the collector,
        // sample rate and install flag passed to them are ignored.
        controller?.run {
            register(adCount, format, context)
            return
        }

        val collectorInfo = resolveCollector(context, collector)
        // Counts controller creations across launches; the stored value starts at 0, so the first
        // run passes 1.
        val instanceCount = getHandlerInstanceCounter(context) + 1
        val collectorUrl = collectorInfo.b()
        val collectorSampleRate = collectorInfo.a()

        controller = TeadsCrashController(
            collectorUrl,
            adCount,
            context,
            instanceCount,
            collectorSampleRate,
            installHandler
        )

        setHandlerInstanceCounter(context, instanceCount)

        // With a rate of 0.25, a nextDouble() below 0.25 keeps the handler, so about one start in
        // four keeps it; a rate of 1 always keeps it and 0 never does.
        if(!shouldSample(collectorSampleRate)) {
            disable()
        }

        // Runs even when sampling has just disabled reporting, so reports saved in earlier runs
        // are still sent.
        controller?.sendStoredReports(context)
    }

    private fun getHandlerInstanceCounter(context: Context): Int {
        val sharedPrefs = context.getSharedPreferences("SharedPreferences.1", Context.MODE_PRIVATE)
        return sharedPrefs.getInt("HANDLER_INSTANCE_COUNTER", 0)
    }

    private fun setHandlerInstanceCounter(context: Context, counter: Int) {
        val sharedPrefs = context.getSharedPreferences("SharedPreferences.1", Context.MODE_PRIVATE)
        sharedPrefs.edit().putInt("HANDLER_INSTANCE_COUNTER", counter).apply()
    }


    /**
     * Puts back the handler that was the default when the controller was built.
     */
    fun disable() {
        enabled = false
        TeadsLog.d("TeadsCrashReporter", "has been disabled")
        controller?.restoreHandler()
    }

    fun getAdInstanceCounter(context: Context): Int {
        val sharedPrefs = context.getSharedPreferences("SharedPreferences.1", Context.MODE_PRIVATE)
        return sharedPrefs.getInt("AD_INSTANCE_COUNTER", 0)
    }

    fun setAdInstanceCounter(context: Context, counter: Int) {
        val sharedPrefs = context.getSharedPreferences("SharedPreferences.1", Context.MODE_PRIVATE)
        sharedPrefs.edit().putInt("AD_INSTANCE_COUNTER", counter).apply()
    }

    fun updateAdCount(adCount: Int) = controller?.setAdCount(adCount)

    /**
     * A collector that is given is saved and used; otherwise the last saved value, or the built-in
     * default, is read back.
     */
    private fun resolveCollector(context: Context, collector: Collector?): Collector {
        return collector?.let {
            saveCollector(context, it)
        } ?: readCollector(context)
    }

    private fun shouldSample(collectorSampleRate: Double) =
        Random.nextDouble() < collectorSampleRate

    /**
     * Stored as URL, then "::", then sample rate; readCollector splits the string on that
     * delimiter.
     */
    private fun saveCollector(context: Context, collector: Collector): Collector {
        val sharedPrefs = context.getSharedPreferences("SharedPreferences.1", Context.MODE_PRIVATE)
        sharedPrefs.edit()
            .putString("CRASH_COLLECTOR", "${collector.b()}::${collector.a()}")
            .apply()

        return collector
    }

    private fun readCollector(context: Context): Collector {
        val urlSampleRateDelim = "::"
        val sharedPrefs = context.getSharedPreferences("SharedPreferences.1", Context.MODE_PRIVATE)
        val column =
            sharedPrefs.getString(
                "CRASH_COLLECTOR",
                "https://l.teads.tv/inapp/crash-source${urlSampleRateDelim}1"
            )!!.split(urlSampleRateDelim).toTypedArray()

        return Collector(
            column[0],
            column[1].toDouble()
        )
    }

}
