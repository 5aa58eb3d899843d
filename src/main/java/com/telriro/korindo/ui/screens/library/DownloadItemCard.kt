/*
 * Row for one entry in the downloads list. The status string drives everything here: the label
 * text, whether the progress bar shows, and which buttons appear. Each button only calls back and
 * leaves the action to the caller.
 */
package com.telriro.korindo.ui.screens.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telriro.korindo.core.data.local.entity.DownloadEntity

/**
 * One download: titles and state. A waiting or running download offers cancel only; a finished
 * one offers play and delete; a failed or cancelled one offers delete.
 */
@Composable
fun DownloadItemCard(download: DownloadEntity, onPlay: () -> Unit, onDelete: () -> Unit, onCancel: () -> Unit) {
    // Statuses are compared as plain strings, so the case must match exactly. Any other value
    // counts as inactive.
    val isActive = download.status == "RUNNING" || download.status == "PENDING"
    // An unknown status is shown as it is rather than dropped. A running download at 42 reads
    // "Mengunduh 42%".
    val statusText = when (download.status) {
        "PENDING" -> "Menunggu"
        "RUNNING" -> "Mengunduh ${download.progress}%"
        "COMPLETED" -> "Selesai"
        "FAILED" -> "Gagal"
        "CANCELLED" -> "Dibatalkan"
        else -> download.status
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(download.dramaTitle, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(download.episodeTitle, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(statusText, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (isActive) {
                    // progress is a whole percentage, so 42 fills 0.42 of the bar. PENDING shows
                    // the bar too, at whatever progress holds.
                    LinearProgressIndicator(
                        progress = { download.progress / 100f },
                        modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                    )
                }
            }
            // Play appears only for COMPLETED.
            if (download.status == "COMPLETED") {
                IconButton(onClick = onPlay) { Icon(Icons.Default.PlayArrow, contentDescription = "Putar") }
            }
            // Exactly one of cancel or delete is always shown, so an unknown status also gets
            // delete.
            if (isActive) {
                IconButton(onClick = onCancel) { Icon(Icons.Default.Close, contentDescription = "Batalkan unduhan") }
            } else {
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Hapus unduhan") }
            }
        }
    }
}
