package evdarix.milibrisreader.tv.teads.sdk.core.model

import tv.teads.sdk.core.model.AssetType

/**
 * The Asset class represents an asset with basic properties such as ID and asset type.
 */
sealed class Asset {


    /**
     * The ID of the [Asset].
     */
    abstract val id: Int

    /**
     *  declares if the asset should be skippable.
     */
    abstract val isSkippable : Boolean

    /**
     * The asset's [AssetType].
     */
    abstract val assetType: AssetType
}
