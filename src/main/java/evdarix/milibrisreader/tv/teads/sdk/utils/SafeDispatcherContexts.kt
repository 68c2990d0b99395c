package evdarix.milibrisreader.tv.teads.sdk.utils

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.sumologger.SumoLogger

/**
 * This object centralizes the creation of Dispatchers to ensure uncaught exceptions
 * are managed safely using a [CoroutineExceptionHandler].
 * It provides pre-configured contexts for main, default, Unconfined and IO dispatchers.
 */
internal object SafeDispatcherContexts {
    /**
     * The handler only logs and reports; the exception is not rethrown. Coroutines only reach it
     * for uncaught exceptions in launch-rooted jobs, while async results still throw on await.
     */
    private val coroutineExceptionHandler = object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ),
        CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            val TAG = "CoroutineExceptionHandler"
            val message = "Uncaught exception in coroutine"
            TeadsLog.e(TAG, message, exception)
            SumoLogger.getLatestInstance()?.sendError(tag = TAG, message = message, error = exception)
        }
    }

    /**
     * Each context carries the same handler, so every scope built from these reports failures
     * identically.
     */
    val main = Dispatchers.Main + coroutineExceptionHandler
    val default = Dispatchers.Default + coroutineExceptionHandler
    val unconfined = Dispatchers.Unconfined + coroutineExceptionHandler
    val IO = Dispatchers.IO + coroutineExceptionHandler
}
