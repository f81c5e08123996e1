package com.sybenex.sdk.community.config.model

import com.google.gson.annotations.SerializedName

/**
 * The app's community settings for one store, as the config server answers them.
 */
data class CConfig(
    @SerializedName("app_id") val appId: String? = null,
    @SerializedName("store_type") val storeType: String? = null,
    @SerializedName("community_url") val communityUrl: String? = null,
    @SerializedName("customer_support_url") val customerSupportUrl: String? = null
)
