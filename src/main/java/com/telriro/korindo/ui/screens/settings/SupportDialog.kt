/*
 * Shows a support dialog whose confirm button tries to open a fixed web page through ACTION_VIEW
 * and then calls onDismiss, while the dismiss button and outside taps call onDismiss directly, so
 * the caller decides when the dialog is shown and hides it when onDismiss runs.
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
 * The "Dukung Pengembang" dialog shared by Settings and the drawer. "Buka Trakteer" opens the
 * support page and closes the dialog.
 */
@Composable
fun SupportDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Dukung Pengembang") },
        text = {
            Text("Korindo gratis dan tanpa iklan. Jika aplikasi ini bermanfaat, traktir kopi pengembang via Trakteer (QRIS / GoPay / OVO / Dana). Terima kasih!")
        },
        confirmButton = {
            TextButton(onClick = {
                try {
                    // onDismiss runs after the try/catch, so the dialog closes whether or not any
                    // activity could handle the link.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://trakteer.example/korindo")))
                } catch (_: Exception) {
                    // No browser; nothing to open.
                }
                onDismiss()
            }) { Text("Buka Trakteer") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Nanti") } }
    )
}
