package com.dravinex.iptv.domain.model

/**
 * Domain model for a VOD category
 */
data class VodCategory(
    val categoryId: String,
    val categoryName: String,
    val parentId: Int?,
)
