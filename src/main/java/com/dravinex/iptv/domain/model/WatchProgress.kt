package com.dravinex.iptv.domain.model

/**
 * lastWatchedAt defaults to creation time in epoch milliseconds; copy() keeps the old value unless
 * given.
 */
data class WatchProgress(
    val mediaId: String,    // Unique ID for the media
    val positionMs: Long,   // Current timestamp in milliseconds
    val durationMs: Long,   // Total length in milliseconds
    val isFinished: Boolean,
    val lastWatchedAt: Long = System.currentTimeMillis()
)
