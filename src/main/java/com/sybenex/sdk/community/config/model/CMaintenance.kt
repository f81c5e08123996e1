package com.sybenex.sdk.community.config.model

import com.google.gson.annotations.SerializedName

/**
 * Maintenance state for the checked values: which of them are under maintenance now, the notice
 * in the requested language, and the window in the requested time zone when it was asked for.
 */
data class CMaintenance(
    @SerializedName("maintenance") val isMaintenance: Boolean = false,
    @SerializedName("targets") val targets: List<String>? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null
)
