/*
 * Holds the chosen player, which is "internal" until the stored preference loads.
 */
package com.dravinex.iptv.ui.player

data class PlayerSelectionUiState(
    val selectedPlayer: String = "internal"
)
