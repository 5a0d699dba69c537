/*
 * Immutable parental control screen state: an enable flag, a PIN with its confirmation entry,
 * blocked category IDs, and the VOD and live category lists.
 */
package com.dravinex.iptv.ui.parental

import com.dravinex.iptv.domain.model.LiveCategory
import com.dravinex.iptv.domain.model.VodCategory

data class ParentalControlUiState(
    val enabled: Boolean = false,
    val pin: String = "",
    val confirmPin: String = "",
    val blockedCategoryIds: Set<String> = emptySet(),
    val vodCategories: List<VodCategory> = emptyList(),
    val liveCategories: List<LiveCategory> = emptyList()
)
