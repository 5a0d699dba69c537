/*
 * Parental control settings screen driven by ParentalControlViewModel. It shows a switch, PIN and
 * confirmation fields, and one checkbox row for each live and movie category. Every edit goes
 * straight to the view model; the screen's only own state is a refused flag. Save calls
 * viewModel.save(), which returns whether the settings were accepted. On true the screen goes
 * back; on false it shows the red message about PIN length and the confirmation.
 */
package com.dravinex.iptv.ui.parental

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravinex.iptv.ui.theme.NvBackground
import com.dravinex.iptv.ui.theme.NvCyan
import com.dravinex.iptv.ui.theme.NvRed
import com.dravinex.iptv.ui.theme.NvTextPrimary

/**
 * Parental control: the switch, the PIN with its confirmation and a block toggle for each live and
 * movie category. Save goes back once the view model accepts the settings.
 */
@Composable
fun ParentalControlScreen(
    onBack: () -> Unit,
    viewModel: ParentalControlViewModel = hiltViewModel()
) {
    val state = viewModel.uiState
    // Set only on a refused save and never reset here, so the message stays visible through later
    // edits until the screen leaves composition.
    var refused by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(NvBackground)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro", tint = NvCyan)
            }
            Text("Controllo genitori", style = MaterialTheme.typography.headlineSmall, color = NvCyan)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Attivo", color = NvTextPrimary, modifier = Modifier.weight(1f))
            Switch(checked = state.enabled, onCheckedChange = viewModel::onEnabledChange)
        }
        PinField("PIN", state.pin, viewModel::onPinChange)
        PinField("Conferma PIN", state.confirmPin, viewModel::onConfirmPinChange)

        Text("Categorie TV", style = MaterialTheme.typography.titleMedium, color = NvCyan)
        // A row is checked when its id is in blockedCategoryIds. Live and movie rows share that
        // one set, so an id present in both lists checks and toggles both rows.
        state.liveCategories.forEach { c ->
            BlockRow(c.categoryName, c.categoryId in state.blockedCategoryIds) { viewModel.toggleCategory(c.categoryId) }
        }
        Text("Categorie film", style = MaterialTheme.typography.titleMedium, color = NvCyan)
        state.vodCategories.forEach { c ->
            BlockRow(c.categoryName, c.categoryId in state.blockedCategoryIds) { viewModel.toggleCategory(c.categoryId) }
        }

        if (refused) {
            Text("Non salvato: il PIN deve avere almeno 4 cifre e coincidere con la conferma", color = NvRed)
        }
        // save() answers synchronously, and its Boolean alone decides between leaving the screen
        // and showing the refusal.
        Button(
            onClick = { if (viewModel.save()) onBack() else refused = true },
            colors = ButtonDefaults.buttonColors(containerColor = NvCyan, contentColor = NvBackground)
        ) {
            Text("Salva")
        }
    }
}

/**
 * Masked field that opens the number-password keyboard. Unlike PinDialog it does not cut the
 * length, so any limit has to come from onChange.
 */
@Composable
private fun PinField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Both the whole row and the checkbox call onToggle, so a tap anywhere on the row flips the
 * category.
 */
@Composable
private fun BlockRow(name: String, blocked: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The new value from the checkbox is ignored; the checked state always comes back from the
        // view model's blocked set.
        Checkbox(checked = blocked, onCheckedChange = { onToggle() })
        Text(name, color = NvTextPrimary)
    }
}
