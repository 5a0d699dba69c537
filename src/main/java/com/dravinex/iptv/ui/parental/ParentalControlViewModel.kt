/*
 * Holds the editable parental-control settings as Compose state. The settings are seeded in init
 * from UserPreferences and from the content cache's category lists, and only save writes them
 * back. The screen edits the copy in uiState through the change and toggle methods. Blocked
 * categories are stored in preferences as a comma-joined string and kept in state as a set of ids.
 */
package com.dravinex.iptv.ui.parental

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.domain.cache.ContentCache
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class ParentalControlViewModel @Inject constructor(
    private val userPreferences: UserPreferences,
    private val contentCache: ContentCache
) : ViewModel() {

    var uiState by mutableStateOf(ParentalControlUiState())
        private set

    init {
        loadSettings()
        loadCategories()
    }

    private fun loadSettings() {
        // Parses the stored list, so " 3, ,7" becomes {"3","7"} and an empty string yields an
        // empty set.
        val blocked = userPreferences.blockedCategories
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toSet()

        // confirmPin starts empty, so while control is enabled the PIN must be typed again before
        // save will accept it.
        uiState = uiState.copy(
            enabled = userPreferences.parentalControlEnabled,
            pin = userPreferences.parentalPin.orEmpty(),
            confirmPin = "",
            blockedCategoryIds = blocked
        )
    }

    private fun loadCategories() {
        viewModelScope.launch {
            uiState = uiState.copy(
                vodCategories = contentCache.vodCategories.orEmpty(),
                liveCategories = contentCache.liveCategories.orEmpty()
            )
        }
    }

    fun onEnabledChange(enabled: Boolean) {
        uiState = uiState.copy(enabled = enabled)
    }

    fun onPinChange(pin: String) {
        // Input longer than six characters is dropped and the previous value is kept.
        if (pin.length <= 6) {
            uiState = uiState.copy(pin = pin)
        }
    }

    fun onConfirmPinChange(pin: String) {
        if (pin.length <= 6) {
            uiState = uiState.copy(confirmPin = pin)
        }
    }

    fun toggleCategory(categoryId: String) {
        // Toggling works on a copy so that a new set is handed to copy and the state change is
        // seen.
        val current = uiState.blockedCategoryIds.toMutableSet()
        if (current.contains(categoryId)) {
            current.remove(categoryId)
        } else {
            current.add(categoryId)
        }
        uiState = uiState.copy(blockedCategoryIds = current)
    }

    fun save(): Boolean {
        // The PIN checks apply only when control is enabled, and a four- to six-character PIN that
        // matches its confirmation passes.
        if (uiState.enabled && uiState.pin.length < 4) return false
        if (uiState.enabled && uiState.pin != uiState.confirmPin) return false

        userPreferences.parentalControlEnabled = uiState.enabled
        userPreferences.blockedCategories = uiState.blockedCategoryIds.joinToString(",")
        // Saving with control disabled leaves the stored PIN as it was.
        if (uiState.enabled) {
            userPreferences.parentalPin = uiState.pin
        }
        return true
    }
}
