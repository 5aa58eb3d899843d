/*
 * Episode row on the details page. Both actions switch the shared resolving flag on before
 * launching on the caller's scope. Play hands off to resolveAndPlayEpisode, which switches the
 * flag off itself. Download resolves through the view model and switches the flag off here before
 * reporting. Watched state comes from the progress map, keyed by episode URL.
 */
package com.telriro.korindo.ui.screens.details

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One episode row: a tap resolves and plays it, the icon downloads it. Rows whose progress entry
 * is completed are dimmed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EpisodeItem(
    index: Int,
    episode: Episode,
    episodes: List<Episode>,
    coroutineScope: CoroutineScope,
    viewModel: DetailsViewModel,
    providerName: String,
    fallbackDrama: Drama,
    state: DetailsUiState,
    onPlayEpisode: (String, String, String, String) -> Unit,
    context: Context,
    progressMap: Map<String, EpisodeProgressEntity>,
    onResolvingChange: (Boolean) -> Unit,
    onCastTarget: (CastEpisodeData) -> Unit
) {
    // An episode missing from the map, or with isCompleted false, counts as unwatched.
    val isWatched = progressMap[episode.url]?.isCompleted == true
    Card(
        onClick = {
            onResolvingChange(true)
            coroutineScope.launch {
                // onResolvingChange is passed along so the helper can clear the spinner when it
                // finishes.
                resolveAndPlayEpisode(viewModel, episode, providerName, fallbackDrama, state, onPlayEpisode, context, onResolvingChange)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // The alpha sits on the Row, so a watched row dims its title and its download icon
        // together while the card colour behind them stays full.
        Row(
            modifier = Modifier.fillMaxWidth().alpha(if (isWatched) 0.5f else 1f).padding(start = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all the space the icon leaves and pushes the button to
            // the end.
            Text(text = episode.title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            IconButton(
                onClick = {
                    onResolvingChange(true)
                    coroutineScope.launch {
                        // MP4 first, so the file can be saved as it is.
                        val stream = viewModel.resolveDownloadStream(episode, providerName)
                        // Cleared before any check, so the spinner stops on both success and
                        // failure.
                        onResolvingChange(false)
                        // null means no download stream could be resolved, which gives the failure
                        // toast. Otherwise the stream goes to the download manager together with
                        // fallbackDrama.
                        if (stream == null) {
                            Toast.makeText(context, "Gagal memuat link unduhan", Toast.LENGTH_SHORT).show()
                        } else if (KorindoApp.instance.downloadManager.enqueue(fallbackDrama, episode, stream).isNotBlank()) {
                            // A blank id means the manager refused and said why itself.
                            Toast.makeText(context, "Mengunduh ${episode.title}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            ) {
                // The label includes the episode title so screen readers can tell each row's
                // button apart.
                Icon(Icons.Default.Download, contentDescription = "Unduh ${episode.title}")
            }
        }
    }
}
