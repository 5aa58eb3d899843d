/*
 * Row for one entry in the watch history. The whole card calls onClick and the trailing icon calls
 * onDelete. Progress is worked out on the spot from the stored position and duration, and nothing
 * is kept.
 */
package com.telriro.korindo.ui.screens.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity

/**
 * One watched episode: poster, drama and episode title, and how far it was watched (shown only
 * when the duration is known).
 */
@Composable
fun HistoryItemCard(episode: EpisodeProgressEntity, onClick: () -> Unit, onDelete: () -> Unit) {
    // clickable is on the card's modifier, so a tap anywhere except the delete icon counts as
    // onClick.
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Fixed 56x80 dp cropped thumbnail. Its content description is null because the titles
            // beside it say what it shows.
            AsyncImage(
                model = episode.dramaPosterUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(56.dp, 80.dp).clip(RoundedCornerShape(6.dp))
            )
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(episode.dramaTitle, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(episode.episodeTitle, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A zero duration would mean dividing by zero, so no bar is drawn until the
                // duration is known.
                if (episode.durationMs > 0) {
                    // Position over duration, clamped to the bar. For example, 30000 of 60000 ms
                    // fills half, and a position past the end, such as 70000, still fills only the
                    // whole bar.
                    LinearProgressIndicator(
                        progress = { (episode.playbackPositionMs.toFloat() / episode.durationMs).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                    )
                }
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Hapus riwayat")
            }
        }
    }
}
