/*
 * One guide entry with times as strings and optional numeric timestamps, plus a non-null
 * nowPlaying flag.
 */
package com.dravinex.iptv.domain.model

data class EpgProgram(
    val id: String?,
    val title: String?,
    val description: String?,
    val start: String?,
    val end: String?,
    val startTimestamp: Long?,
    val stopTimestamp: Long?,
    val nowPlaying: Boolean,
)
