/*
 * Settings screen state, where loggedOut starts false until logout finishes.
 */
package com.dravinex.iptv.ui.settings

data class SettingsUiState(
    val loggedOut: Boolean = false
)
