/*
 * Renders SettingsViewModel's updateMessage as a dialog and draws nothing while it is null; every
 * close path goes through dismissUpdateMessage, and whether the button opens updateDownloadUrl
 * depends on the message text alone, since only a message containing "Versi baru" triggers the
 * link.
 */
package com.telriro.korindo.ui.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Shows the app update result while updateMessage holds one. The button reads "Unduh" for a new
 * version and then opens updateDownloadUrl; either way it dismisses the message.
 */
@Composable
fun UpdateResultDialog(viewModel: SettingsViewModel) {
    val message = viewModel.updateMessage.value ?: return
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = { viewModel.dismissUpdateMessage() },
        title = { Text("Pembaruan Aplikasi") },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = {
                if (message.contains("Versi baru")) {
                    // The URL is read when the button is pressed, so it is whatever
                    // updateDownloadUrl holds at that moment, not when the dialog first appeared.
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(viewModel.updateDownloadUrl.value)))
                    } catch (_: Exception) {
                        // No app can open the link; the dialog still closes.
                    }
                }
                viewModel.dismissUpdateMessage()
            }) { TextButtonLabel(message)(this) }
        }
    )
}
