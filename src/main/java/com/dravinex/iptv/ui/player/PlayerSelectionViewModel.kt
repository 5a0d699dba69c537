/*
 * Exposes the preferred player as Compose state, read once from UserPreferences when the view
 * model is created. Each selection is written straight back, so state and preferences stay in
 * step.
 */
package com.dravinex.iptv.ui.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.dravinex.iptv.data.local.UserPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PlayerSelectionViewModel @Inject constructor(
    private val userPreferences: UserPreferences
) : ViewModel() {

    var uiState by mutableStateOf(PlayerSelectionUiState())
        private set

    init {
        loadSettings()
    }

    private fun loadSettings() {
        uiState = PlayerSelectionUiState(
            selectedPlayer = userPreferences.preferredPlayer
        )
    }

    /**
     * Updates state before persisting, and the string is stored exactly as given with no check
     * against known values.
     */
    fun selectPlayer(player: String) {
        uiState = uiState.copy(selectedPlayer = player)
        userPreferences.preferredPlayer = player
    }
}
