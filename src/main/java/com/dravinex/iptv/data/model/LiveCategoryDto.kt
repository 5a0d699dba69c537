package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

/**
 * A category as get_live_categories, get_vod_categories and get_series_categories send it.
 */
data class LiveCategoryDto(
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("category_name") val categoryName: String?,
    @SerializedName("parent_id") val parentId: Int?
)
