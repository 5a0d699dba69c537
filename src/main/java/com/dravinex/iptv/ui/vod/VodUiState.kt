/*
 * Immutable VOD screen state that keeps the full stream list next to the filtered subset, plus the
 * category, favourites and search selections.
 */
package com.dravinex.iptv.ui.vod

import com.dravinex.iptv.domain.model.VodCategory
import com.dravinex.iptv.domain.model.VodStream

/**
 * Watched and favourite streams are kept as Int ID sets.
 */
data class VodUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val categories: List<VodCategory> = emptyList(),
    val allStreams: List<VodStream> = emptyList(),
    val filteredStreams: List<VodStream> = emptyList(),
    val selectedCategory: VodCategory? = null,
    val isFavoritesSelected: Boolean = false,
    val searchQuery: String = "",
    val watchedStreamIds: Set<Int> = emptySet(),
    val favoriteStreamIds: Set<Int> = emptySet(),
)
