/*
 * Pairs a non-null series category id with its name; data class equality compares both values.
 */
package com.dravinex.iptv.domain.model

data class SeriesCategory(
    val categoryId: String,
    val categoryName: String
)
