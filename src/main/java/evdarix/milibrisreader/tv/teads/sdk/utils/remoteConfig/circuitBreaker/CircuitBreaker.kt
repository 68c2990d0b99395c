/*
 * Decides whether remote configuration switches off the SDK or the host app. Both statuses are
 * computed once, in the constructor, from two features of the config, so a changed config needs a
 * new instance. evaluate checks its rules in the order written and returns the first match as a
 * DisableStatus carrying a reason.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.remoteConfig.circuitBreaker

import android.os.Build

import evdarix.milibrisreader.tv.teads.sdk.utils.remoteConfig.circuitBreaker.model.DisableStatus

import tv.teads.sdk.utils.remoteConfig.model.Config
import tv.teads.sdk.utils.remoteConfig.model.InternalFeature

internal class CircuitBreaker(
    private val appVersion: String,
    private val appPackage: String,
    private val sdkVersion: String,
    config: Config?,
) {

    val sdkStatus = evaluate(config?.d())
    val appStatus = evaluate(config?.b())

    private fun evaluate(feature: InternalFeature?): DisableStatus {
        // A missing feature, or one whose three parts are all null, leaves everything enabled.
        if (feature == null || (feature.b() == null && feature.d() == null && feature.c() == null)) return DisableStatus(false)

        val sdkList = feature.d()?.a()
        if (sdkList?.contains(sdkVersion) == true) {
            return DisableStatus(isDisabled = true, reason = "sdk-disabled")
        }

        val appList = feature.b()?.a()
        if (appList?.contains(appPackage) == true) {
            return DisableStatus(isDisabled = true, reason = "app-disabled")
        }

        if (appList?.contains(appPackage + "@" + sdkVersion) == true) {
            return DisableStatus(isDisabled = true, reason = "sdk-on-app-disabled")
        }

        if (appList?.contains(appPackage + ":" + appVersion) == true) {
            return DisableStatus(isDisabled = true, reason = "app-version-disabled")
        }

        val os = feature.c()
        if (os != null && os.b(Build.VERSION.RELEASE, sdkVersion)) {
            return DisableStatus(isDisabled = true, reason = "sdk-on-os-disabled")
        }
        return DisableStatus(false)
    }
}
