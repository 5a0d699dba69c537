/*
 * Settings screen with a back button and a logout button. Logout only asks SettingsViewModel to
 * log out. The screen watches uiState.loggedOut and calls onLoggedOut once it is true, and the
 * app's navigation then clears the back stack and opens the login.
 */
package com.dravinex.iptv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravinex.iptv.R
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvTextPrimary

/**
 * Settings: the logout, after which onLoggedOut leaves for the login.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onLoggedOut: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // Keyed on loggedOut, so the effect re-runs whenever the flag changes. The check skips the
    // false case, and a flag that is already true on entry navigates at once.
    LaunchedEffect(viewModel.uiState.loggedOut) {
        if (viewModel.uiState.loggedOut) onLoggedOut()
    }

    Column(modifier = Modifier.fillMaxSize().background(NvBackground).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro", tint = NvCyan)
            }
            Text("Impostazioni", style = MaterialTheme.typography.headlineSmall, color = NvCyan)
        }
        Spacer(Modifier.height(24.dp))
        // Navigation does not follow the click directly; it waits for the view model to set
        // loggedOut.
        Button(
            onClick = viewModel::logout,
            colors = ButtonDefaults.buttonColors(containerColor = NvRed, contentColor = NvTextPrimary)
        ) {
            Text(stringResource(R.string.nv_logout))
        }
    }
}
