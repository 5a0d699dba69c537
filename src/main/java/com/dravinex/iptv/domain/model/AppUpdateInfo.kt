package com.dravinex.iptv.domain.model

/**
 * Parsed "update" object from the heartbeat response.
 */
data class AppUpdateInfo(
    val version: String?,
    val url: String?,
    val size: Long,
    val force: Boolean,
)
