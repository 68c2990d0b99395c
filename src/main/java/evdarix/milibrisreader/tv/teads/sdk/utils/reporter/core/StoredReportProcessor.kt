/*
 * Background task that uploads the crash report files in a FileStore to the controller's collector
 * URL and counts them. doInBackground lists the store's directory and builds one request for each
 * file whose c() is non-null, then queues it. It calls d() on every file and counts it whatever
 * the upload outcome. onPostExecute hands the count to the listener.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core

import android.os.AsyncTask

import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkCall
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkCallback
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkFactory
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkResponse
import evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core.file.CrashReportFile
import evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core.file.FileStore

import tv.teads.sdk.utils.logger.TeadsLog

internal class StoredReportProcessor(
    private val controller: TeadsCrashController,
    private val listener: OnCrashReportProcessed
) : AsyncTask<FileStore, Void?, Int>() {

    private val networkFactory = NetworkFactory()
    private val networkClient = networkFactory.newClient()!!

    override fun doInBackground(vararg fileStores: FileStore): Int {
        var reportCounter = 0
        // Only the first store passed to execute is used.
        val store = fileStores[0]
        val files = store.a()?.listFiles()
        val requestBuilder = networkFactory.newRequestBuilder().also { it.url(controller.collectorUrl) }
        // If a() or listFiles() gives null, for example when the path is not a directory, nothing
        // is sent and 0 is returned.
        files?.also {
            for (file in files) {
                val reportFile = CrashReportFile(file.name, store)
                reportFile.c()?.also {
                    val request = requestBuilder.c(it).build()
                    // enqueue returns at once, so d() and the count below do not wait for the
                    // response; failures are only logged.
                    networkClient
                        .newCall(request)
                        .enqueue(object : NetworkCallback {
                            override fun onFailure(call: NetworkCall?, exception: Exception) {
                                TeadsLog.e("StoredReportProcessor", "" + exception.message)
                            }

                            override fun onResponse(
                                networkCall: NetworkCall,
                                networkResponse: NetworkResponse
                            ) {
                            }
                        })
                }
                reportFile.d()
                ++reportCounter
            }
        }

        return reportCounter
    }

    /**
     * AsyncTask runs this on the main thread after doInBackground, passing the number of files
     * counted.
     */
    override fun onPostExecute(processedReports: Int) {
        super.onPostExecute(processedReports)
        listener.onReportsProcessed(processedReports)
    }

    internal fun interface OnCrashReportProcessed {
        fun onReportsProcessed(processedReports: Int)
    }
}
