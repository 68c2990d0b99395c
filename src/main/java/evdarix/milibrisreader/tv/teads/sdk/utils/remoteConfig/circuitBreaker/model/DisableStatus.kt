/*
 * Holds a disable decision and, when disabled, the matching rule.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.remoteConfig.circuitBreaker.model

internal data class DisableStatus(
    val isDisabled: Boolean,
    val reason: String? = null
)
