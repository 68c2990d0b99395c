/*
 * Uncaught-exception handler that first lets the listener record the crash and then passes the
 * same thread and throwable to the previous handler, if there was one.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.reporter.core

import tv.teads.sdk.utils.logger.TeadsLog

internal class TeadsUncaughtExceptionHandler(
    private val crashListener: CrashListener,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Exceptions from the listener are logged and swallowed. The finally block still runs the
        // previous handler if an Error escapes.
        try {
            try {
                crashListener.onCrash(thread, throwable)
            } catch (e: Exception) {
                TeadsLog.e(
                    "TeadsUncaughtExceptionHandler",
                    "An error occurred in the uncaught exception handler",
                    e
                )
            }
        } finally {
            TeadsLog.d(
                "TeadsUncaughtExceptionHandler",
                "TeadsCrashReporter completed exception processing. Invoking default exception handler."
            )
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    internal fun interface CrashListener {
        fun onCrash(thread: Thread?, throwable: Throwable?)
    }
}
