/*
 * Handles crash capture and report upload for the process. Construction sets up a FileStore in the
 * app's files directory and records the current default uncaught-exception handler. It then builds
 * AppData and can install its own handler, which calls onCrash. onCrash keeps only throwables
 * whose stack trace mentions an SDK package and passes a report to a CrashReportFile named
 * crash-<timestamp>.json. sendStoredReports uploads saved files and, if any were counted, resets
 * the persisted ad counter to 1. register and setAdCount keep the ad figures in AppData current.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core

import android.content.Context

import evdarix.milibrisreader.tv.teads.sdk.core.model.PlacementFormat
import evdarix.milibrisreader.tv.teads.sdk.utils.reporter.TeadsCrashReporter
import evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core.data.AppData
import evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core.data.DataManager
import evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core.file.CrashReportFile
import evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core.file.FileStore

import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.reporter.core.data.crash.TeadsCrashReport

internal class TeadsCrashController(
    val collectorUrl: String,
    adCount: Int,
    context: Context,
    instanceCount: Int,
    collectorSampleRate: Double,
    installHandler: Boolean
) :
    TeadsUncaughtExceptionHandler.CrashListener {

    private val fileStore: FileStore =
        FileStore(context.filesDir.path)

    /**
     * Captured once, at construction. restoreHandler reinstalls this value, and the custom handler
     * forwards to it, so a handler set before construction stays in the chain.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    private val crashHandler: TeadsUncaughtExceptionHandler =
        TeadsUncaughtExceptionHandler(this, defaultHandler)

    private val dataManager: DataManager
    private val appData: AppData
    /**
     * Running ad count, mirrored into preferences; 0 means it has not yet been loaded from them.
     */
    private var reportedCount = 0
    private var placementFormat: PlacementFormat? = null

    init {
        dataManager = DataManager(context)
        appData = AppData.t.a(
            context.applicationContext.hashCode().toString(),
            dataManager,
            adCount,
            instanceCount,
            collectorSampleRate,
            getTimestamp()
        )

        if(installHandler) {
            installHandler()
        }
    }

    //<editor-fold desc="Instance Controller">
    fun register(adCount: Int, format: PlacementFormat, context: Context){
        //Loads the stored adInstanceCounter on first registration
        if (reportedCount == 0) {
            reportedCount = TeadsCrashReporter.getAdInstanceCounter(context)
        }
        // With a stored counter of 4, the first register gives 5, saves it and passes it to
        // appData.
        reportedCount++
        TeadsCrashReporter.setAdInstanceCounter(context, reportedCount)
        appData.a(reportedCount)
        appData.b(adCount)
        placementFormat = format
    }
    //</editor-fold>

    //<editor-fold desc="Install/Restore handler">
    fun installHandler(){
        // Replaces any default handler set after construction; restoreHandler returns to the one
        // seen at construction, not to that later one.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
    }

    fun restoreHandler(){
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
    }
    //</editor-fold>

    //<editor-fold desc="Ad data">
    fun setAdCount(adCount: Int) {
        appData.b(adCount)
    }

    fun sendStoredReports(context: Context){
        // The callback runs on the main thread once the background pass has counted the files.
        StoredReportProcessor(
            this
        ) { counter -> onStoredReportsSent(this, context, counter) }
            .execute(fileStore)
    }
    //</editor-fold>

    //<editor-fold desc="Crash Listener">
    override fun onCrash(thread: Thread?, throwable: Throwable?) {
        // Crashes not traced to the SDK are skipped here; the handler still forwards them to the
        // previous default handler.
        if(!isSdkCrash(throwable!!)) return

        val timestamp = getTimestamp()
        // The same timestamp goes into both the file name and the report.
        val reportFileName = "crash-${timestamp}.json"
        val reportFile = CrashReportFile(reportFileName, fileStore)
        val crashReport = TeadsCrashReport
            .e
            .a(
                dataManager,
                appData,
                placementFormat,
                throwable,
                timestamp
            )

        reportFile.a()

        reportFile.a(crashReport)
    }

    private fun isSdkCrash(throwable: Throwable): Boolean {
        val lines = throwable.stackTrace
        for (line in lines) {
            for(keyWord in sdkPackages){
                // Matches by substring on each frame's text, so a frame in any class under
                // tv.teads.sdk counts.
                if(line.toString().contains(keyWord)){
                    return true
                }
            }
        }
        return false
    }

    internal fun getTimestamp() = System.currentTimeMillis()
    //</editor-fold>

    companion object{
        private val sdkPackages = arrayOf("tv.teads.adapter", "tv.teads.sdk")

        private fun onStoredReportsSent(
            controller: TeadsCrashController,
            context: Context,
            storedReports: Int
        ) {
            // After at least one stored report is counted, the ad counter restarts at 1 in memory,
            // in AppData and in preferences; a count of 0 changes nothing.
            if (storedReports > 0) {
                controller.reportedCount = 1
                controller.appData.a(controller.reportedCount)
                TeadsCrashReporter.setAdInstanceCounter(context, controller.reportedCount)
                TeadsLog.i(
                    "TeadsCrashController",
                    "$storedReports application crashes were reported to Teads"
                )
            }
        }
    }
}
