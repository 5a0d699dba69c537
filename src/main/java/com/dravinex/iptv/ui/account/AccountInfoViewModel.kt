/*
 * Builds the account screen's state once, when the view model is constructed, from the stored
 * preference strings. loadAccountInfo maps each nullable field to a display value with a fallback.
 * formatTimestamp turns epoch-second strings into localized dates. Because uiState is Compose
 * state with a private setter, only this class replaces it, and each replacement triggers
 * recomposition.
 */
package com.dravinex.iptv.ui.account

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.dravinex.iptv.data.local.UserPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

@HiltViewModel
class AccountInfoViewModel @Inject constructor(
    private val userPreferences: UserPreferences
) : ViewModel() {

    var uiState by mutableStateOf(AccountInfoUiState())
        private set

    init {
        // Runs once per view model instance, so later preference changes are not reflected until a
        // new instance is created.
        loadAccountInfo()
    }

    private fun loadAccountInfo() {
        // Missing username or status fall back to "demo" and "active"; status is lowercased so
        // comparisons ignore case.
        val username = userPreferences.username ?: "demo"
        val statusRaw = userPreferences.accountStatus?.lowercase() ?: "active"
        val status = statusRaw
        val expiryDate = formatTimestamp(userPreferences.expDate)
        // Only the exact string "1" marks a trial; null, "0" or "true" all give false.
        val isTrial = userPreferences.isTrial == "1"
        // A non-numeric value such as "two" becomes 0 through toIntOrNull instead of throwing.
        val activeCons = userPreferences.activeCons?.toIntOrNull() ?: 0
        val createdAt = formatTimestamp(userPreferences.createdAt)
        val maxConnections = userPreferences.maxConnections?.toIntOrNull() ?: 1

        uiState = AccountInfoUiState(
            username = username,
            status = status,
            expiryDate = expiryDate,
            isTrial = isTrial,
            activeCons = activeCons,
            createdAt = createdAt,
            maxConnections = maxConnections
        )
    }

    // Values are Unix timestamps in seconds; anything non-numeric is shown as is.
    private fun formatTimestamp(value: String?): String {
        if (value.isNullOrBlank()) return "N/A"
        // A string such as "unlimited" is not numeric and is returned unchanged.
        val seconds = value.toLongOrNull() ?: return value
        // Date takes milliseconds, so a value of 60 seconds becomes 60000.
        val millis = seconds * 1000
        val date = Date(millis)
        // The month is spelled out in the device locale and the day is padded to two digits.
        val sdf = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(date)
    }
}
