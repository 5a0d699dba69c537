/*
 * Login screen that edits the server URL, panel URL, username and password through LoginViewModel,
 * and shows progress, errors and the VPN status from its uiState. Two flows from the view model
 * drive side effects. A VPN prepare intent is launched for the system consent, and the result goes
 * back to the view model. An intent for an external VPN app is started once and then reported as
 * consumed. On first composition the screen asks the view model to try an automatic login, and
 * both that path and the button hand over onLoginSuccess for the view model to call.
 */
package com.dravinex.iptv.ui.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvGreen
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvTextSecondary

/**
 * Login: server and panel URLs, credentials, the VPN auto-connect status. Saved credentials log in
 * by themselves on first show.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    // uiState is read as a plain property, unlike the two flows below, which are collected into
    // Compose state.
    val state = viewModel.uiState
    val context = LocalContext.current
    val prepareIntent by viewModel.vpnPrepareIntent.collectAsState()
    val externalIntent by viewModel.externalVpnIntent.collectAsState()

    // Launcher for the system VPN consent activity; only RESULT_OK counts as consent, so
    // cancelling the dialog reports false.
    val vpnConsent = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        viewModel.onVpnPrepareResult(result.resultCode == Activity.RESULT_OK)
    }
    // Keyed on the intent, so each new non-null prepare intent launches the consent once; a null
    // intent does nothing.
    LaunchedEffect(prepareIntent) {
        prepareIntent?.let { vpnConsent.launch(it) }
    }
    // Keyed on the intent, so each new external intent is started once.
    LaunchedEffect(externalIntent) {
        externalIntent?.let { intent ->
            try {
                context.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
                Toast.makeText(context, "Installa un client OpenVPN (es. OpenVPN Connect)", Toast.LENGTH_LONG).show()
            }
            // Reported in both the success and the failure case, so the view model can reset the
            // flow.
            viewModel.onExternalVpnIntentConsumed()
        }
    }
    // Keyed on Unit, so it runs once each time the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.tryAutoLogin(onLoginSuccess)
    }

    Box(
        modifier = Modifier.fillMaxSize().background(NvBackground),
        contentAlignment = Alignment.Center
    ) {
        // Width capped at 420dp and made scrollable, so the form stays narrow on wide screens and
        // can scroll on short ones.
        Column(
            modifier = Modifier.widthIn(max = 420.dp).padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Accesso", style = MaterialTheme.typography.headlineMedium, color = NvCyan)
            OutlinedTextField(
                value = state.serverUrl, onValueChange = viewModel::onServerUrlChange,
                label = { Text("URL server") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = state.panelUrl, onValueChange = viewModel::onPanelUrlChange,
                label = { Text("URL pannello") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = state.username, onValueChange = viewModel::onUsernameChange,
                label = { Text("Username") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = state.password, onValueChange = viewModel::onPasswordChange,
                label = { Text("Password") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                visualTransformation = PasswordVisualTransformation()
            )
            state.errorMessage?.let { Text(it, color = NvRed) }
            // Disabled while loading so a second login cannot start during the first; meanwhile
            // the label is replaced by a spinner.
            Button(
                onClick = { viewModel.login(onLoginSuccess) },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = NvCyan, contentColor = NvBackground)
            ) {
                if (state.isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = NvBackground)
                else Text("Accedi")
            }
            VpnStatusLine(state.vpnAutoConnectStatus)
            // This button does not start anything itself; the view model emits externalVpnIntent,
            // which the effect above starts.
            OutlinedButton(onClick = viewModel::connectWithExternalApp, modifier = Modifier.fillMaxWidth()) {
                Text("VPN con app esterna")
            }
        }
    }
}

/**
 * Maps the status to a small coloured line. Connecting and Error show their own message, Preparing
 * and Connected use fixed texts, and None draws nothing.
 */
@Composable
private fun VpnStatusLine(status: VpnAutoConnectStatus) {
    val (text, color) = when (status) {
        // Returning from inside the when skips the Text below, so no empty line takes up space.
        VpnAutoConnectStatus.None -> return
        is VpnAutoConnectStatus.Connecting -> status.message to NvTextSecondary
        VpnAutoConnectStatus.Preparing -> "In attesa del consenso VPN…" to NvTextSecondary
        VpnAutoConnectStatus.Connected -> "VPN connessa" to NvGreen
        is VpnAutoConnectStatus.Error -> status.message to NvRed
    }
    Text(text, color = color, style = MaterialTheme.typography.bodySmall)
}
