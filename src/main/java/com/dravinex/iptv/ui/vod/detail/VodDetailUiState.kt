/*
 * Holds what the film detail screen shows: the cached stream, its fetched info, the favourite
 * flag, a loading flag and an error message.
 */
package com.dravinex.iptv.ui.vod.detail

import com.dravinex.iptv.domain.model.VodInfo
import com.dravinex.iptv.domain.model.VodStream

data class VodDetailUiState(
    val stream: VodStream? = null,
    val info: VodInfo? = null,
    val isFavorite: Boolean = false,
    val isLoadingInfo: Boolean = false,
    val error: String? = null,
)
