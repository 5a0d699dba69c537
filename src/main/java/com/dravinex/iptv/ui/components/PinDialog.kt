/*
 * Modal dialog that collects a PIN of at most six characters and hands it to the caller unchecked.
 * The typed text lives only in the dialog's remembered state. isError is owned by the caller, so
 * the red message appears only after the caller marks an attempt wrong.
 */
package com.dravinex.iptv.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.dravinex.iptv.ui.theme.NvRed

/**
 * Asks for the parental-control PIN; the caller checks it in onConfirm and sets isError when it
 * was wrong.
 */
@Composable
fun PinDialog(
    title: String,
    isError: Boolean,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered for this dialog instance, so the text survives a wrong attempt and starts empty
    // again when the dialog re-enters composition.
    var pin by remember { mutableStateOf("") }
    // The dialog never closes itself: confirm passes the current text, even an empty one, and
    // closing is up to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // Input is cut to six characters with take(6), masked with dots, and opens the
                // number-password keyboard.
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = it.take(6) },
                    label = { Text("PIN") },
                    singleLine = true,
                    isError = isError,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                if (isError) Text("PIN errato", color = NvRed)
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(pin) }) { Text("Conferma") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annulla") } },
    )
}
