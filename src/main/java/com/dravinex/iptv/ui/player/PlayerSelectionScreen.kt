/*
 * Shows a screen with a back button and two player choices, "internal" and "external". It reads
 * uiState from PlayerSelectionViewModel and marks the option whose key equals selectedPlayer. A
 * tap passes that option's key to selectPlayer. PlayerOption draws each choice as one rounded,
 * clickable row.
 */
package com.dravinex.iptv.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvSurface
import com.dravinex.iptv.ui.theme.NvTextPrimary
import com.dravinex.iptv.ui.theme.NvTextSecondary

/**
 * Screen di selezione player: permette di scegliere tra "Player interno" e
 * "Player esterno" tramite [PlayerSelectionViewModel].
 */
@Composable
fun PlayerSelectionScreen(
    onBack: () -> Unit,
    viewModel: PlayerSelectionViewModel = hiltViewModel(),
) {
    // The state is read once per composition, and both options compare against its selectedPlayer
    // by exact string match. Any other value, including null or a different case, leaves neither
    // row checked.
    val state = viewModel.uiState

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NvBackground)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Back navigation is left entirely to the caller's onBack.
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Indietro")
                }
                Text(
                    text = "Seleziona Player",
                    style = MaterialTheme.typography.headlineSmall,
                    color = NvCyan,
                )
            }

            Spacer(Modifier.height(16.dp))

            // The same literal key is used both to test selection and to select. If one string
            // changes without the other, this row's check mark stops appearing after a tap.
            PlayerOption(
                title = "Player interno",
                subtitle = "Usa il player integrato nell'app",
                selected = state.selectedPlayer == "internal",
                onClick = { viewModel.selectPlayer("internal") },
            )

            Spacer(Modifier.height(10.dp))

            PlayerOption(
                title = "Player esterno",
                subtitle = "Apri lo stream con un'app esterna (es. VLC, MX Player)",
                selected = state.selectedPlayer == "external",
                onClick = { viewModel.selectPlayer("external") },
            )
        }
    }
}

/**
 * Renders a single selectable row; it only reports taps through onClick and never changes
 * selection itself.
 */
@Composable
private fun PlayerOption(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Clip comes before clickable, so the press ripple keeps the rounded corners. Padding comes
    // after clickable, so the padded area is also tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(NvSurface.copy(alpha = 0.92f))
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The weight lets the text take all leftover width, which pushes the check icon to the
        // row's right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = MaterialTheme.typography.bodyLarge, color = NvTextPrimary)
            Text(text = subtitle, style = MaterialTheme.typography.bodySmall, color = NvTextSecondary)
        }
        // When the row is not selected, no space is reserved for the icon, so the text column uses
        // the full width.
        if (selected) {
            Icon(Icons.Default.Check, contentDescription = "Selezionato", tint = NvCyan)
        }
    }
}
