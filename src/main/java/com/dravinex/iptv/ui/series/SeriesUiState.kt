/*
 * Holds everything the series screen shows: the loaded categories and shows, the filtered subset
 * on display, the active category or favorites choice, the search text and the favorite ids.
 */
package com.dravinex.iptv.ui.series

import com.dravinex.iptv.domain.model.SeriesCategory
import com.dravinex.iptv.domain.model.SeriesShow

data class SeriesUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val categories: List<SeriesCategory> = emptyList(),
    val allShows: List<SeriesShow> = emptyList(),
    val filteredShows: List<SeriesShow> = emptyList(),
    val selectedCategory: SeriesCategory? = null,
    val isFavoritesSelected: Boolean = false,
    val searchQuery: String = "",
    val favoriteShowIds: Set<Int> = emptySet(),
)
