/*
 * Main action row of the details page. Play and cast start the same way, flag first and then a
 * launch on the caller's scope, and differ only in the helper. resolveAndPlayEpisode ends in
 * onPlayEpisode, while resolveAndCast ends in onCastTarget with the data for the cast dialog.
 */
package com.telriro.korindo.ui.screens.details

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Plays the first episode, or resolves it for the cast dialog. Both switch the spinner on here;
 * the helpers switch it off.
 */
@Composable
fun PlayButton(
    coroutineScope: CoroutineScope,
    viewModel: DetailsViewModel,
    firstEp: Episode,
    providerName: String,
    fallbackDrama: Drama,
    state: DetailsUiState,
    onPlayEpisode: (String, String, String, String) -> Unit,
    context: Context,
    onResolvingChange: (Boolean) -> Unit,
    isBookmarked: Boolean,
    onCastTarget: (CastEpisodeData) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Button(
            onClick = {
                onResolvingChange(true)
                coroutineScope.launch {
                    // The episode is always the firstEp passed in; nothing here looks at watch
                    // progress.
                    resolveAndPlayEpisode(viewModel, firstEp, providerName, fallbackDrama, state, onPlayEpisode, context, onResolvingChange)
                }
            },
            modifier = Modifier.weight(1f)
        ) {
            // No description on the icon, because the Putar text labels the button.
            Icon(Icons.Default.PlayArrow, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(text = "Putar")
        }
        OutlinedIconButton(
            onClick = {
                onResolvingChange(true)
                coroutineScope.launch {
                    // Unlike play, this helper gets no state or onPlayEpisode. Its result goes to
                    // onCastTarget as a CastEpisodeData for the dialog.
                    resolveAndCast(viewModel, firstEp, providerName, fallbackDrama, context, onResolvingChange, onCastTarget)
                }
            }
        ) {
            Icon(Icons.Default.Cast, contentDescription = "Cast ke TV")
        }
    }
}
