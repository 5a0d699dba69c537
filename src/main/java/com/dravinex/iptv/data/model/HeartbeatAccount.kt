/*
 * Gson model for the account block of a heartbeat answer.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable string, including expiry and connection counts, so callers parse them
 * and handle a missing key as null.
 */
data class HeartbeatAccount(
    @SerializedName("username") val username: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("exp_date") val expDate: String?,
    @SerializedName("is_trial") val isTrial: String?,
    @SerializedName("active_cons") val activeCons: String?,
    @SerializedName("max_connections") val maxConnections: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("message") val message: String?
)
