/*
 * Shows the VPN server list from a view model, with loading and error states, and lets the user
 * connect in the app, disconnect, or hand a server to an outside OpenVPN client. VpnScreen reads
 * the list state, collects the live connection state, and passes card actions back to the view
 * model. A connection inside the app needs the system VPN permission first. If that permission is
 * missing, the chosen server waits in pendingServer while the system prepare screen runs, and the
 * launcher callback connects it afterwards. VpnLayout works out which card is active from the
 * connection level and profile name, and formatBytes turns the traffic counters into readable
 * text.
 */
package com.dravinex.iptv.ui.vpn

import android.content.ActivityNotFoundException
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravinex.iptv.domain.model.VpnServer
import com.dravinex.iptv.openvpn.OpenVpnConnectionState
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvGreen
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvSurface
import com.dravinex.iptv.ui.theme.NvTextPrimary
import com.dravinex.iptv.ui.theme.NvTextSecondary
import de.blinkt.openvpn.core.ConnectionStatus

/**
 * Top-level screen that picks loading, error or list content and owns all the side effects:
 * permission launch, connect calls, external intents and toasts.
 */
@Composable
fun VpnScreen(
    onBack: () -> Unit,
    viewModel: VpnViewModel = hiltViewModel()
) {
    // uiState is read as a plain property, but connectionState is collected into Compose state.
    // With no initial value passed, collectAsState needs a StateFlow, and every status update then
    // recomposes the screen.
    val uiState = viewModel.uiState
    val connection by viewModel.connectionState.collectAsState()
    val context = LocalContext.current
    // Holds the server the user tapped while the VPN was not yet prepared, so the launcher
    // callback knows which one to connect. It is kept with remember, not rememberSaveable, so a
    // configuration change while the permission screen is open loses it.
    var pendingServer by remember { mutableStateOf<VpnServer?>(null) }

    val vpnPrepareLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The activity result code is ignored. The code checks isVpnPrepared again instead, so a
        // denied or cancelled permission simply skips the connect.
        if (viewModel.isVpnPrepared()) {
            pendingServer?.let { server ->
                viewModel.connect(server) { result ->
                    result.exceptionOrNull()?.let { e ->
                        Toast.makeText(context, "Connessione VPN fallita: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        // Cleared on every result, whether granted or not, so a later permission result cannot
        // connect a stale server.
        pendingServer = null
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NvBackground)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Order matters. Loading wins over an error, and the list only appears when neither is
        // set.
        when {
            uiState.isLoading -> {
                CircularProgressIndicator(
                    color = NvCyan,
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            uiState.error != null -> {
                ErrorMessage(
                    message = uiState.error,
                    onRetry = { viewModel.loadServers() },
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            else -> {
                // Card actions stay as lambdas here so that VpnLayout and the cards hold no view
                // model or Context.
                VpnLayout(
                    servers = uiState.servers,
                    connection = connection,
                    onBack = onBack,
                    onConnect = { server ->
                        if (!viewModel.isVpnPrepared()) {
                            pendingServer = server
                            // The prepare screen is launched only when the view model returns an
                            // intent. With null, nothing is launched.
                            viewModel.vpnPrepareIntent()?.let { vpnPrepareLauncher.launch(it) }
                        } else {
                            // The permission is already granted, so the connect happens at once.
                            // Only a failed Result shows a toast, and success is shown through
                            // connectionState.
                            viewModel.connect(server) { result ->
                                result.exceptionOrNull()?.let { e ->
                                    Toast.makeText(
                                        context,
                                        "Connessione VPN fallita: ${e.message}",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    },
                    onDisconnect = { viewModel.disconnect() },
                    onExternalConnect = { server ->
                        val intent = viewModel.buildOpenVpnIntent(server)
                        if (intent != null) {
                            // startActivity throws ActivityNotFoundException when no installed app
                            // accepts the intent. The toast then asks the user to install an
                            // OpenVPN client.
                            try {
                                context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(
                                    context,
                                    "Installa un client OpenVPN (es. OpenVPN Connect)",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            // A null intent means the view model could not build the profile file
                            // for this server.
                            Toast.makeText(context, "Errore preparazione file VPN", Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }
        }
    }
}

@Composable
private fun VpnLayout(
    servers: List<VpnServer>,
    connection: OpenVpnConnectionState,
    onBack: () -> Unit,
    onConnect: (VpnServer) -> Unit,
    onDisconnect: () -> Unit,
    onExternalConnect: (VpnServer) -> Unit
) {
    // Header row, optional status bar, then the scrolling server list.
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Indietro", tint = NvCyan)
            }
            Text(
                text = "VPN",
                style = MaterialTheme.typography.headlineSmall,
                color = NvCyan
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The status bar shows whenever there is status text, or whenever the level is anything
        // other than not connected. This way connecting and error states stay visible even with
        // blank text.
        if (connection.statusText.isNotBlank() || connection.level != ConnectionStatus.LEVEL_NOTCONNECTED) {
            ConnectionStatusBar(connection)
            Spacer(modifier = Modifier.height(12.dp))
        }

        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(servers) { server ->
                val isActive = connection.level == ConnectionStatus.LEVEL_CONNECTED && connection.connectedProfileName == server.serverName
                VpnServerCard(
                    server = server,
                    isConnected = isActive,
                    onConnect = { onConnect(server) },
                    onDisconnect = onDisconnect,
                    onExternalConnect = { onExternalConnect(server) }
                )
            }
        }
    }
}

@Composable
private fun ConnectionStatusBar(connection: OpenVpnConnectionState) {
    // Same rounded, semi-transparent surface as the server cards, for a consistent look.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(NvSurface.copy(alpha = 0.92f))
            .padding(16.dp)
    ) {
        Text(
            text = connection.statusText,
            color = NvCyan,
            style = MaterialTheme.typography.bodyLarge
        )
        // The traffic line is hidden until at least one counter is above zero.
        if (connection.bytesIn > 0 || connection.bytesOut > 0) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "↓ ${formatBytes(connection.bytesIn)}   ↑ ${formatBytes(connection.bytesOut)}",
                color = NvTextSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Divides by 1024 until the value drops below 1024 or reaches GB. For example, 1536 becomes 1.50
 * KB, and 5 × 1024⁴ stops at 5120.00 GB because no larger unit exists. Negative values stay in B.
 * String.format uses the default locale, so the decimal separator can be a comma.
 */
private fun formatBytes(bytes: Long): String {
    val units = arrayOf("B", "KB", "MB", "GB")
    var value = bytes.toDouble()
    var unitIndex = 0
    // The lastIndex check caps the unit at GB, so the index never runs past the array.
    while (value >= 1024 && unitIndex < units.lastIndex) {
        value /= 1024
        unitIndex++
    }
    return "%.2f %s".format(value, units[unitIndex])
}

@Composable
internal fun VpnServerCard(
    server: VpnServer,
    isConnected: Boolean,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onExternalConnect: () -> Unit
) {
    // The whole card is clickable and always calls onConnect, even when the Connected button
    // itself would disconnect.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(NvSurface.copy(alpha = 0.92f))
            .clickable(onClick = onConnect)
            .padding(16.dp)
    ) {
        Text(
            text = server.serverName,
            color = NvTextPrimary,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(modifier = Modifier.height(4.dp))

        // A null username or password shows as a dash. When present, both are shown as plain text.
        Text(
            text = "User: ${server.username ?: "—"}",
            color = NvTextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = "Pass: ${server.password ?: "—"}",
            color = NvTextSecondary,
            style = MaterialTheme.typography.bodySmall
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One button toggles its role. When connected, it is green, reads "Connesso" and calls
            // onDisconnect. Otherwise it is red and calls onConnect.
            Button(
                onClick = if (isConnected) onDisconnect else onConnect,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isConnected) NvGreen else NvRed
                )
            ) {
                Text(if (isConnected) "Connesso" else "Connetti", color = NvTextPrimary)
            }

            // Always offered, whatever the state, and goes through the external-intent path in
            // VpnScreen.
            OutlinedButton(
                onClick = onExternalConnect,
                shape = RoundedCornerShape(8.dp)
            ) {
                Text("App esterna")
            }
        }
    }
}

@Composable
private fun ErrorMessage(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied to the Column, which is how VpnScreen centres this block
    // inside its Box.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = message, color = NvRed)
        Spacer(modifier = Modifier.height(12.dp))
        // Retry only calls loadServers. The loading or error state it sets then decides what
        // VpnScreen shows next.
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = NvCyan)
        ) {
            Text("Riprova")
        }
    }
}
