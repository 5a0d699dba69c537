/*
 * Shows the account's subscription details as a card of label/value rows, with a back arrow that
 * calls onBack. AccountInfoScreen reads one state object from its view model and hands each field,
 * converted to text, to InfoRow. InfoRow lays out a label and a value on one line, and for the
 * account status row it shows the value in a green or red pill.
 */
package com.dravinex.iptv.ui.account

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvGreen
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvSurface
import com.dravinex.iptv.ui.theme.NvTextPrimary
import com.dravinex.iptv.ui.theme.NvTextSecondary

/**
 * The default viewModel comes from hiltViewModel, so it is scoped to the nearest
 * ViewModelStoreOwner; callers can pass another instance instead.
 */
@Composable
fun AccountInfoScreen(
    onBack: () -> Unit,
    viewModel: AccountInfoViewModel = hiltViewModel()
) {
    val state = viewModel.uiState

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NvBackground)
            .padding(16.dp)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro", tint = NvTextPrimary)
                }
                Text(
                    text = "Subscription Info",
                    style = MaterialTheme.typography.headlineSmall,
                    color = NvCyan
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // The card uses the surface colour at 92% alpha, so the NvBackground behind it shows
            // through slightly.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(NvSurface.copy(alpha = 0.92f))
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                InfoRow(
                    label = "Nome utente",
                    value = state.username
                )
                // Only the exact, case-sensitive string "active" counts as active: it shows
                // "Attiva" on green. Any other value is shown with its first character uppercased
                // on red, e.g. "expired" becomes "Expired", and "Active" stays "Active" but is
                // still red.
                InfoRow(
                    label = "Stato dell'Account",
                    value = when {
                        // replaceFirstChar leaves an empty status empty, so the pill has no text.
                        state.status == "active" -> "Attiva"
                        else -> state.status.replaceFirstChar { it.uppercase() }
                    },
                    status = true,
                    isActive = state.status == "active"
                )
                InfoRow(
                    label = "Data di scadenza",
                    value = state.expiryDate
                )
                // isTrial is shown as "Sì" or "NO"; no other value is possible.
                InfoRow(
                    label = "Di Prova",
                    value = if (state.isTrial) "Sì" else "NO"
                )
                // Counts are shown as plain numbers through toString, e.g. 2 becomes "2", with no
                // formatting or limit check against maxConnections.
                InfoRow(
                    label = "Connessioni Attive",
                    value = state.activeCons.toString()
                )
                InfoRow(
                    label = "Creato a",
                    value = state.createdAt
                )
                InfoRow(
                    label = "Collegamenti massimi",
                    value = state.maxConnections.toString()
                )
            }
        }
    }
}

/**
 * status chooses between a plain value and a coloured pill. isActive is read only when status is
 * true and picks green over red.
 */
@Composable
private fun InfoRow(
    label: String,
    value: String,
    status: Boolean = false,
    isActive: Boolean = false
) {
    // SpaceBetween puts the label at the start of the row and the value at the end, however long
    // either one is.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            color = NvTextSecondary
        )
        if (status) {
            // The pill's clip comes before background, so the colour takes the rounded shape.
            // Padding comes after it, so the colour extends around the text.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isActive) NvGreen else NvRed)
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text(
                    text = value,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = NvTextPrimary
                )
            }
        } else {
            Text(
                text = value,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                color = NvTextPrimary
            )
        }
    }
}
