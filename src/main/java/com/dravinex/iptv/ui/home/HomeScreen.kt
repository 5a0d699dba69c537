/*
 * Draws the home dashboard: a header with a clock, a menu dialog and a profile dropdown; a
 * centered title with three navigation cards; and a footer with account and VPN status. A dialog
 * offers an app update whenever one is pending. HomeScreen collects three flows from HomeViewModel
 * and reads its plain account properties, then passes values and callbacks down to the private
 * composables, which keep only local UI state. The screen leaves navigation to its callbacks and
 * calls the view model only for the heartbeat, for consuming an update and for logout.
 */
package com.dravinex.iptv.ui.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.PopupProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravinex.iptv.R
import com.dravinex.iptv.domain.model.AppUpdateInfo
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvSurface
import com.dravinex.iptv.ui.theme.NvTextPrimary
import com.dravinex.iptv.ui.theme.NvTextSecondary
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every navigation target arrives as a callback and is passed unchanged to Header or MainContent.
 * The view model defaults to hiltViewModel(), so callers may leave it out and tests may pass their
 * own.
 */
@Composable
fun HomeScreen(
    onLiveClick: () -> Unit,
    onMoviesClick: () -> Unit,
    onSeriesClick: () -> Unit,
    onVpnClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onParentalControlClick: () -> Unit,
    onPlayerSelectionClick: () -> Unit,
    onAccountInfoClick: () -> Unit,
    onLogout: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // collectAsState subscribes to each flow and recomposes on every new value, which keeps the
    // footer chip and the update dialog current without any manual refresh.
    val isVpnConnected by viewModel.isVpnConnected.collectAsState()
    val activeVpnProtocol by viewModel.activeVpnProtocol.collectAsState()
    val pendingUpdate by viewModel.pendingUpdate.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, the heartbeat is sent once each time HomeScreen enters composition, not on
    // every recomposition. Leaving the screen and coming back sends it again.
    LaunchedEffect(Unit) {
        viewModel.sendHeartbeat()
    }

    // The dialog stays in composition as long as pendingUpdate holds a value. Both of its
    // callbacks call consumeUpdate before doing anything else.
    pendingUpdate?.let { update ->
        UpdateDialog(
            update = update,
            onDismiss = { viewModel.consumeUpdate() },
            onConfirm = { url ->
                viewModel.consumeUpdate()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    // ACTION_VIEW passes the URL to whatever app on the device handles it. If no
                    // app does, ActivityNotFoundException is caught and a long toast is shown, so
                    // the screen does not crash.
                    context.startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(context, "Nessuna app per aprire il link", Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    // The view model's logout runs before the navigation callback, so the logout call is made
    // while this screen is still composed.
    val handleLogout: () -> Unit = {
        viewModel.logout()
        onLogout()
    }

    // The radial gradient has a radius of 1200 px and is centered on the Box by default, fading
    // outward into NvBackground.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    colors = listOf(Color(0xFF0B1A35), NvBackground),
                    radius = 1200f,
                )
            )
    ) {
        // The Header has a fixed height of 48 dp and the Footer takes its natural height.
        // MainContent has weight(1f), so it gets all the height left between them.
        Column(modifier = Modifier.fillMaxSize()) {
            Header(
                username = viewModel.username,
                expiryDate = viewModel.expiryDate,
                onSettingsClick = onSettingsClick,
                onParentalControlClick = onParentalControlClick,
                onPlayerSelectionClick = onPlayerSelectionClick,
                onAccountInfoClick = onAccountInfoClick,
                onVpnClick = onVpnClick,
                onLiveClick = onLiveClick,
                onLogout = handleLogout,
            )

            MainContent(
                modifier = Modifier.weight(1f),
                onLiveClick = onLiveClick,
                onMoviesClick = onMoviesClick,
                onSeriesClick = onSeriesClick,
                viewModel = viewModel,
            )

            // The account line is built here from view model values. For example,
            // activeConnections 1 and maxConnections 2 produce "Connessioni: 1/2".
            Footer(
                username = viewModel.username,
                expiryDate = viewModel.expiryDate,
                account = "Stato: ${viewModel.accountStatus} · Prova: ${viewModel.isTrial} · " +
                    "Connessioni: ${viewModel.activeConnections}/${viewModel.maxConnections}",
                isVpnConnected = isVpnConnected,
                vpnProtocol = activeVpnProtocol,
            )
        }
    }
}

// ─── Header ───────────────────────────────────────────────────────────────────
@Composable
private fun Header(
    username: String,
    expiryDate: String,
    onSettingsClick: () -> Unit,
    onParentalControlClick: () -> Unit,
    onPlayerSelectionClick: () -> Unit,
    onAccountInfoClick: () -> Unit,
    onVpnClick: () -> Unit,
    onLiveClick: () -> Unit,
    onLogout: () -> Unit,
) {
    // These flags and the clock text live in remember, so they survive recomposition but reset if
    // Header leaves composition. timeText starts with the current time, so the clock shows a value
    // before the effect first runs.
    var menuExpanded by remember { mutableStateOf(false) }
    var profileExpanded by remember { mutableStateOf(false) }
    var timeText by remember { mutableStateOf(formatDashboardTime()) }

    // Refresh the clock once a minute
    LaunchedEffect(Unit) {
        // The loop ends only when LaunchedEffect cancels its coroutine as Header leaves
        // composition, and delay is where that cancellation takes effect. Updates are counted from
        // when the effect starts, so the displayed minute can lag the real one by up to 60 s.
        while (true) {
            timeText = formatDashboardTime()
            delay(60_000)
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 24.dp, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            // The button only sets the flag. MenuDialog is composed further down while the flag is
            // true.
            IconButton(onClick = { menuExpanded = true }, modifier = Modifier.size(40.dp)) {
                Icon(Icons.Default.Menu, contentDescription = null, tint = NvTextPrimary)
            }
        }

        // Dialog opens in its own window, so where it sits in this Row does not affect the header
        // layout.
        if (menuExpanded) {
            MenuDialog(
                onDismiss = { menuExpanded = false },
                onParentalControlClick = onParentalControlClick,
                onPlayerSelectionClick = onPlayerSelectionClick,
                onLiveClick = onLiveClick,
            )
        }

        // The weighted spacer takes all free width and pushes the clock, VPN, settings and profile
        // controls to the right end.
        Spacer(Modifier.weight(1f))

        Text(
            text = timeText,
            color = NvTextSecondary.copy(alpha = 0.6f),
            style = MaterialTheme.typography.labelSmall,
        )

        Spacer(Modifier.width(16.dp))

        TextButton(onClick = onVpnClick) { Text("VPN", color = NvTextPrimary) }
        IconButton(onClick = onSettingsClick, modifier = Modifier.size(40.dp)) {
            Icon(Icons.Default.Settings, contentDescription = "Impostazioni", tint = NvTextPrimary)
        }

        // Wrapping the icon and the DropdownMenu in one Box anchors the popup to the profile
        // icon's position.
        Box {
            IconButton(onClick = { profileExpanded = true }, modifier = Modifier.size(40.dp)) {
                Icon(Icons.Default.Person, contentDescription = null, tint = NvTextPrimary)
            }
            DropdownMenu(
                expanded = profileExpanded,
                onDismissRequest = { profileExpanded = false },
                properties = PopupProperties(focusable = true),
            ) {
                // Each item closes the dropdown before running its action, so the menu is not left
                // open when the action navigates away.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.nv_account_info), color = NvTextPrimary) },
                    onClick = { profileExpanded = false; onAccountInfoClick() },
                    leadingIcon = { Icon(Icons.Default.AccountCircle, contentDescription = null, tint = NvTextPrimary) },
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.nv_logout), color = NvRed) },
                    onClick = { profileExpanded = false; onLogout() }
                )
            }
        }
    }
}



// ─── Menu (Dialog) ───────────────────────────────────────────────────────────
@Composable
private fun MenuDialog(
    onDismiss: () -> Unit,
    onParentalControlClick: () -> Unit,
    onPlayerSelectionClick: () -> Unit,
    onLiveClick: () -> Unit,
) {
    val context = LocalContext.current
    // A back press or a tap outside the dialog calls onDismiss, which clears menuExpanded in
    // Header and removes the dialog on the next recomposition.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(NvSurface.copy(alpha = 0.96f))
                .padding(vertical = 8.dp)
        ) {
            // Each entry dismisses first and then acts, which matches the order the profile
            // dropdown uses.
            MenuDialogItem(stringResource(R.string.nv_parental_control)) {
                onDismiss()
                onParentalControlClick()
            }
            MenuDialogItem(stringResource(R.string.nv_player_selection)) {
                onDismiss()
                onPlayerSelectionClick()
            }
            MenuDialogItem(stringResource(R.string.nv_speedtest)) {
                onDismiss()
                // The speed test opens an external page through ACTION_VIEW. Unlike the update
                // link, it has no catch around startActivity.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://fast.com"))
                context.startActivity(intent)
            }
            // The guide entry leads to the same destination as the live TV card, through
            // onLiveClick.
            MenuDialogItem(stringResource(R.string.nv_epg_guide)) {
                onDismiss()
                onLiveClick()
            }
        }
    }
}

@Composable
private fun MenuDialogItem(text: String, onClick: () -> Unit) {
    // clickable comes before padding, so the touch area covers the padded row and not just the
    // text.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        color = NvTextPrimary,
        style = MaterialTheme.typography.bodyLarge,
    )
}


// ─── MainContent ─────────────────────────────────────────────────────────────
@Composable
private fun MainContent(
    modifier: Modifier = Modifier,
    onLiveClick: () -> Unit,
    onMoviesClick: () -> Unit,
    onSeriesClick: () -> Unit,
    viewModel: HomeViewModel,
) {
    // The caller's modifier carries weight(1f), and Arrangement.Center centers the title and cards
    // vertically within that space.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = "DRAVINEX",
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.displayLarge.copy(color = NvCyan),
        )
        Text(
            text = stringResource(R.string.nv_slogan),
            color = NvTextSecondary.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyMedium,
        )

        Spacer(Modifier.height(32.dp))

        // Each card has weight(1f), so the three split the width equally once the 40 dp side
        // padding and the two 16 dp gaps are taken out.
        Row(
            modifier = Modifier.padding(horizontal = 40.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The count labels are fixed strings and are not read from the view model.
            HomeCard(
                modifier = Modifier.weight(1f),
                title = stringResource(R.string.nv_live_tv),
                count = "120+ canali",
                onClick = onLiveClick,
            )
            HomeCard(
                modifier = Modifier.weight(1f),
                title = stringResource(R.string.nv_movies),
                count = "2000+ film",
                onClick = onMoviesClick,
            )
            HomeCard(
                modifier = Modifier.weight(1f),
                title = stringResource(R.string.nv_series),
                count = "500+ serie",
                onClick = onSeriesClick,
            )
        }
    }
}

@Composable
private fun HomeCard(
    modifier: Modifier = Modifier,
    title: String,
    count: String,
    onClick: () -> Unit,
) {
    // Modifier order matters here. clip comes before background and clickable, so the fill and the
    // ripple follow the 16 dp rounded shape. The border uses the same shape. Padding comes last,
    // so the whole card stays clickable.
    Column(
        modifier = modifier
            .height(150.dp)
            .clip(RoundedCornerShape(16.dp))
            .border(2.dp, NvCyan.copy(alpha = 0.85f), RoundedCornerShape(16.dp))
            .background(NvSurface)
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = title,
            color = NvTextPrimary,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = count,
            color = NvTextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// ─── Footer ───────────────────────────────────────────────────────────────────
@Composable
private fun Footer(
    username: String,
    expiryDate: String,
    account: String,
    isVpnConnected: Boolean,
    vpnProtocol: String,
) {
    // Each text segment is followed by a fixed spacer, and a weighted spacer sends the VPN chip to
    // the right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.04f))
            .padding(horizontal = 24.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.nv_logged_in_as, username),
            color = NvTextSecondary.copy(alpha = 0.6f),
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.width(16.dp))
        Text(
            text = stringResource(R.string.nv_expiry, expiryDate),
            color = NvTextSecondary.copy(alpha = 0.6f),
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.width(16.dp))
        Text(text = account, color = NvTextSecondary.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.weight(1f))

        // The chip color depends only on the connection flag. The protocol text does not affect
        // it.
        val chipColor = if (isVpnConnected) Color(0xFF22C55E) else NvRed
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = chipColor,
            contentColor = Color.White,
        ) {
            // The protocol name appears in both states. For a protocol P, the label reads "VPN P
            // ON" or "VPN P OFF".
            val label = if (isVpnConnected) "VPN $vpnProtocol ON" else "VPN $vpnProtocol OFF"
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

// ─── Modal aggiornamento APP ─────────────────────────────────────────────────
@Composable
private fun UpdateDialog(
    update: AppUpdateInfo,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // When update.force is true, back and outside taps do nothing. The confirm button falls back
    // to onDismiss when url is null, so a forced update without a link can still be consumed by
    // tapping it.
    AlertDialog(
        // A forced update can't be dismissed with back or a tap outside.
        onDismissRequest = { if (!update.force) onDismiss() },
        confirmButton = {
            TextButton(onClick = {
                val url = update.url ?: return@TextButton onDismiss()
                onConfirm(url)
            }) {
                Text("Scarica")
            }
        },
        dismissButton = {
            if (!update.force) {
                // This button is composed only for non-forced updates, so a forced dialog shows a
                // single action.
                TextButton(onClick = onDismiss) {
                    Text("Annulla")
                }
            }
        },
        title = {
            Text(if (update.force) "Aggiornamento richiesto" else "Nuovo aggiornamento")
        },
        text = {
            Column {
                // A null version is shown as the fallback word instead of being left blank.
                Text("Versione: " + (update.version ?: "nuova"))
                // Size is shown only when it is above zero, as a raw byte count. For example,
                // 5242880 is shown as "5242880 bytes", not converted to megabytes.
                if (update.size > 0) {
                    Text("Dimensione: ${update.size} bytes")
                }
                Text("Tocca 'Scarica' per aprire il link dell'APK.")
            }
        },
    )
}

/**
 * A new SimpleDateFormat is built on each call, so no formatter instance is shared. The pattern
 * gives a zero-padded day, month and four-digit year, then the time on a 24-hour clock. The
 * default locale controls the digit characters.
 */
private fun formatDashboardTime(): String {
    val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
    return formatter.format(Date())
}
