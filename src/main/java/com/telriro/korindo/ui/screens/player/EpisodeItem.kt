/*
 * Renders one row of the player's episode list as a clickable card, picked by index from items.
 * The card is highlighted and labelled when the row is either the queue position in
 * queueIndexState or the episode whose URL matches currentEpUrlState. A click hands the episode,
 * the row's current flag, and the shared player, repository and UI state holders to
 * episodeClickAction. The item itself only reads queueIndexState and currentEpUrlState, so changes
 * in playback state reach it through those shared state objects.
 */
package com.telriro.korindo.ui.screens.player

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.telriro.korindo.core.data.repository.DramaRepository
import com.telriro.korindo.core.model.Episode
import kotlinx.coroutines.CoroutineScope

// Item daftar episode; episode yang sedang diputar disorot dan diberi label.
internal class EpisodeItem(
    private val items: List<Episode>,
    private val scope: CoroutineScope,
    private val exoPlayer: ExoPlayer,
    private val currentEpUrlState: MutableState<String>,
    private val repository: DramaRepository,
    private val dramaId: String,
    private val dramaTitle: String,
    private val posterUrl: String,
    private val currentEpTitleState: MutableState<String>,
    private val currentStreamUrlState: MutableState<String>,
    private val currentRefererState: MutableState<String>,
    private val context: Context,
    private val queueIndexState: State<Int>,
    private val showPlaylistSheetState: MutableState<Boolean>,
    private val isSwitchingEpisodeState: MutableState<Boolean>,
    private val isBufferingState: MutableState<Boolean>,
    private val switchingStatusTextState: MutableState<String>,
    private val durationState: MutableLongState,
    private val currentPositionState: MutableLongState,
    private val autoNextDismissedState: MutableState<Boolean>,
    private val countdownRemainingState: MutableIntState,
    private val playbackErrorState: MutableState<String?>,
) {
    /**
     * Called once per lazy list index, and index must lie within items because items[index] throws
     * otherwise. The LazyItemScope parameter is named scope, so the CoroutineScope property is
     * reached as this.scope below.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ep = items[index]
        val isCurrentQueue = (index == queueIndexState.value)
        // Either test alone makes a row current. With queue index 2 and item 0's URL playing, both
        // row 0 and row 2 are highlighted.
        val isCurrent = isCurrentQueue || ep.url == currentEpUrlState.value
        val accent = if (isCurrent) MaterialTheme.colorScheme.primaryContainer
                     else MaterialTheme.colorScheme.surfaceVariant
        // The click lambda is remembered against the listed keys, so a new one is built only when
        // one of those keys changes, for example when this row starts or stops being current or
        // its episode changes.
        Card(
            onClick = remember(
                isCurrent, this.scope, exoPlayer,
                currentEpUrlState, repository,
                dramaId, dramaTitle, posterUrl,
                currentEpTitleState, currentStreamUrlState, currentRefererState,
                context, ep
            ) {
                {
                    // isCurrent is passed as computed during composition, so the action sees
                    // whether this row was highlighted when it was last drawn.
                    episodeClickAction(
                        isCurrent,
                        ep,
                        showPlaylistSheetState,
                        this.scope,
                        exoPlayer,
                        repository,
                        dramaId,
                        dramaTitle,
                        posterUrl,
                        context,
                        isSwitchingEpisodeState,
                        isBufferingState,
                        switchingStatusTextState,
                        currentEpUrlState,
                        durationState,
                        currentEpTitleState,
                        currentPositionState,
                        currentStreamUrlState,
                        currentRefererState,
                        autoNextDismissedState,
                        countdownRemainingState,
                        playbackErrorState,
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = accent)
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Weight 1f lets the title take only the width left after the label is measured.
                // This pushes the label to the row's end and keeps it visible even with long
                // titles.
                Text(
                    ep.title,
                    modifier = Modifier.weight(1f),
                    color = if (isCurrent) MaterialTheme.colorScheme.onPrimaryContainer
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The label appears only on current rows, matching the bold title and the
                // primaryContainer card colour.
                if (isCurrent) {
                    Text("Diputar", color = MaterialTheme.colorScheme.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

}
