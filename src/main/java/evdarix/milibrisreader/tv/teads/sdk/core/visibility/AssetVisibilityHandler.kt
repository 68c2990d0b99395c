/*
 * Periodically measures how much of each asset component's view is on screen and reports the
 * results to a listener. Each lifecycle owner passed to start gets its own PeriodicalTask, which
 * runs evaluateVisibility every checkInterval milliseconds until stop, stopSoon or stopAll ends
 * it. Components and extra views are held through weak references, and any that have been
 * collected are skipped on each pass.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.visibility

import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.lifecycle.LifecycleOwner

import java.lang.ref.WeakReference

import evdarix.milibrisreader.tv.teads.sdk.utils.PeriodicalTask
import evdarix.milibrisreader.tv.teads.sdk.utils.Utils
import evdarix.milibrisreader.tv.teads.visdroid.VisibilityChecker

import tv.teads.sdk.core.AssetDisplay
import tv.teads.sdk.core.components.AssetComponent
import tv.teads.sdk.utils.ViewUtils

class AssetVisibilityHandler(
    components: List<AssetComponent>,
    private val visibilityListener: VisibilityListener) {

    interface VisibilityListener {
        fun onVisibilityChanged(displays: Map<String, AssetDisplay>)
    }

    /**
     * Wrapped once at construction, so the set of components cannot change afterwards.
     */
    private val components = components.map { WeakReference(it) }
    private val tasks = mutableMapOf<LifecycleOwner, PeriodicalTask>()
    private val views: MutableList<WeakReference<View>> = ArrayList()

    companion object {
        /**
         * Times for how often to check visibility and have a new visdroid percentage
         */
        private const val checkInterval = 250L
    }


    /**
     * Posted to the main looper so one last evaluation reports before the owner's task stops; the
     * task stays in the map, so a later start reuses it.
     */
    fun stopSoon(lifecycleOwner: LifecycleOwner) {
        Handler(Looper.getMainLooper()).post {
            evaluateVisibility()
            tasks[lifecycleOwner]?.stop()
        }
    }

    fun start(lifecycleOwner: LifecycleOwner?) {
        lifecycleOwner?.let { stableLifecycleOwner ->
            Utils.runOnMainThread {
                // Repeated start calls for the same owner reuse its task instead of creating a
                // second one.
                if (!tasks.containsKey(stableLifecycleOwner)) {
                    tasks[stableLifecycleOwner] = PeriodicalTask(checkInterval, this::evaluateVisibility)
                }
                tasks[stableLifecycleOwner]?.start()
            }
        }
    }

    fun stopAll() {
        tasks.values.forEach { it.stop() }
        tasks.clear()
    }

    fun clearViews() {
        views.clear()
    }

    fun stop(lifecycleOwner: LifecycleOwner) {
        tasks[lifecycleOwner]?.stop()
        tasks.remove(lifecycleOwner)
    }

    fun addView(view: View) {
        views.add(WeakReference(view))
    }


    private fun evaluateVisibility() {
        val visibleViews = ArrayList<View>()
        // Collected views are dropped, and the live ones are passed to VisibilityChecker with
        // every component's view.
        for (viewRef in views) {
            val view = viewRef.get()
            if (view != null) {
                visibleViews.add(view)
            }
        }

        val unwrappedComponents = ArrayList<AssetComponent>()
        for (weakRef in components) {
            val ref = weakRef.get()
            if (ref != null) {
                unwrappedComponents.add(ref)
            }
        }

        val visibleComponents = unwrappedComponents.filter { it.shouldEvaluateVisibility }

        val displays = HashMap<String, AssetDisplay>()
        visibleComponents.forEach { component ->
            val view = component.view ?: return@forEach
            val viewability = VisibilityChecker.getVisibility(view, visibleViews)
            // The entry is keyed by the asset's a() value, and the measured pixel sizes are
            // converted to dp.
            displays[component.asset.a().toString()] = AssetDisplay(
                viewability.visibilityPercentage,
                ViewUtils.pxToDp(view.context, view.measuredWidth),
                ViewUtils.pxToDp(view.context, view.measuredHeight))
        }

        // When no component asks for evaluation, every task is stopped but kept in the map, and
        // the listener below still receives the empty map.
        if (visibleComponents.isEmpty()) {
            tasks.values.forEach { task -> task.stop() }
        }

        visibilityListener.onVisibilityChanged(displays)
    }
}
