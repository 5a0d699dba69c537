/*
 * Holds settings screen state for Compose and runs logout, which clears stored preferences and the
 * content cache, then flags the state as logged out.
 */
package com.dravinex.iptv.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.domain.cache.ContentCache
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val userPreferences: UserPreferences,
    private val contentCache: ContentCache,
) : ViewModel() {

    /**
     * Compose reads this as observable state, so replacing it recomposes readers, and only this
     * class can assign it.
     */
    var uiState by mutableStateOf(SettingsUiState())
        private set

    init {
        loadSettings()
    }

    private fun loadSettings() {
        // Resets to defaults, so loggedOut is false whenever the view model is created.
        uiState = SettingsUiState()
    }

    fun logout() {
        viewModelScope.launch {
            // Clear all stored data
            userPreferences.clear()
            // Both clears run in order inside this coroutine before loggedOut is set to true.
            contentCache.clear()
            
            // Mark as logged out
            uiState = uiState.copy(loggedOut = true)
        }
    }
}
