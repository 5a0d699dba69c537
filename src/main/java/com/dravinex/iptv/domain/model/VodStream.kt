package com.dravinex.iptv.domain.model

/**
 * Domain model for a VOD stream
 */
data class VodStream(
    val num: Int,
    val name: String,
    val streamId: Int,
    val streamIcon: String?,
    val rating: String?,
    val categoryId: String?,
    val containerExtension: String?,
)
