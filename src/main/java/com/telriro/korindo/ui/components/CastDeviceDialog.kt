/*
 * Hands one resolved episode to a TV or elsewhere, reading Cast state from CastManager's flows so
 * the dialog redraws as a session connects or drops. Every action except disconnect and a failed
 * send closes the dialog through onDismiss. The caller decides whether the dialog is shown.
 */
package com.telriro.korindo.ui.components

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.telriro.korindo.core.cast.CastManager

/**
 * Where a resolved episode goes: the connected TV, an external player, or the clipboard. Without a
 * connected TV only the last two are offered. dramaId is not used (callers pass 0).
 */
@Composable
fun CastDeviceDialog(
    episodeTitle: String,
    videoUrl: String,
    posterUrl: String?,
    dramaId: Long,
    referer: String,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Three separate flows. The when below checks isConnected before isCastAvailable, so a live
    // session wins even if availability reads false.
    val isCastAvailable by CastManager.isCastAvailable.collectAsState()
    val isConnected by CastManager.isConnected.collectAsState()
    val deviceName by CastManager.connectedDeviceName.collectAsState()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Cast ke TV") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(episodeTitle, style = MaterialTheme.typography.bodyMedium)
                when {
                    isConnected -> {
                        // deviceName can be null while connected, so "TV" is shown in its place
                        // here and in the success toast.
                        Text("Terhubung ke ${deviceName ?: "TV"}")
                        OutlinedButton(onClick = {
                            // False when the session dropped meanwhile or the request could not be sent.
                            if (CastManager.loadMedia(episodeTitle, videoUrl, posterUrl)) {
                                Toast.makeText(context, "Dikirim ke ${deviceName ?: "TV"}", Toast.LENGTH_SHORT).show()
                                onDismiss()
                            } else {
                                Toast.makeText(context, "Gagal mengirim ke TV", Toast.LENGTH_SHORT).show()
                            }
                        }) { Text("Kirim ke TV") }
                        // Disconnecting keeps the dialog open. Once isConnected turns false, the
                        // when falls through to the availability text and the remaining options
                        // stay usable.
                        OutlinedButton(onClick = { CastManager.disconnect() }) { Text("Putuskan") }
                    }
                    isCastAvailable -> Text("Tidak ada TV yang terhubung.")
                    else -> Text("Google Cast tidak tersedia di perangkat ini.")
                }
                // The referer travels with the link for the external player. The dialog closes
                // right after the call, whatever its outcome.
                OutlinedButton(onClick = {
                    CastManager.launchExternalCast(context, videoUrl, episodeTitle, referer)
                    onDismiss()
                }) { Text("Buka di pemutar eksternal") }
                // Only the stream URL is copied, not the referer.
                OutlinedButton(onClick = {
                    CastManager.copyStreamUrl(context, videoUrl)
                    onDismiss()
                }) { Text("Salin link stream") }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Tutup") } }
    )
}
