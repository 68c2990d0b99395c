/*
 * Runs task on the main dispatcher at once, then again periodMillis after each run ends, until
 * stop cancels it; start is ignored while a job is active.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PeriodicalTask(private val periodMillis: Long, val task: () -> Unit) {
    private var job: Job? = null

    fun start() {
        if (job?.isActive == true) return
        job = CoroutineScope(SafeDispatcherContexts.main).launch {
            while (true) {
                task()
                delay(periodMillis)
            }
        }
    }

    fun stop() {
        job?.cancel()
    }
}
