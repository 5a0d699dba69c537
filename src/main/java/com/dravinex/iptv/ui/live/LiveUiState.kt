/*
 * Holds one immutable snapshot of a live-TV screen's state: loading and error flags, categories,
 * the full and filtered channel lists, the current selection with its programme guide, search
 * text, preview stream URL and favourite ids.
 */
package com.dravinex.iptv.ui.live

import com.dravinex.iptv.domain.model.EpgProgram
import com.dravinex.iptv.domain.model.LiveCategory
import com.dravinex.iptv.domain.model.LiveChannel

/**
 * Every field has a default, so LiveUiState() is an idle state with no error, data or selection,
 * and favourites are kept as a set of Int ids, which holds each id once.
 */
data class LiveUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val categories: List<LiveCategory> = emptyList(),
    val allChannels: List<LiveChannel> = emptyList(),
    val filteredChannels: List<LiveChannel> = emptyList(),
    val selectedCategory: LiveCategory? = null,
    val isFavoritesSelected: Boolean = false,
    val selectedChannel: LiveChannel? = null,
    val currentEpg: List<EpgProgram> = emptyList(),
    val searchQuery: String = "",
    val previewStreamUrl: String? = null,
    val favoriteChannelIds: Set<Int> = emptySet()
)
