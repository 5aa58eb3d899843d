/*
 * Shows a dark rounded bar naming the next episode with a seconds countdown, a button to start
 * that episode now and a close icon. NextEpisodeOverlay owns none of its state: the mutable
 * holders come from the caller and are shared with the rest of the player. Reading them here keeps
 * the bar current, and writing them here is seen everywhere else. A click on the button hands
 * every holder to switchEpisode on the supplied coroutine scope. A click on the close icon records
 * the dismissal and sets the countdown to -1.
 */
package com.telriro.korindo.ui.screens.player

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.telriro.korindo.core.data.repository.DramaRepository
import com.telriro.korindo.core.model.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds references only; the states passed in stay owned by the caller, so the same objects must
 * be the ones the player screen reads, or switches and dismissals made here go unseen.
 */
class NextEpisodeOverlay(
    private val nextEp: Episode?,
    private val scope: CoroutineScope,
    private val exoPlayer: ExoPlayer,
    private val currentEpUrl: MutableState<String>,
    private val repository: DramaRepository,
    private val dramaId: String,
    private val dramaTitle: String,
    private val posterUrl: String,
    private val currentEpTitle: MutableState<String>,
    private val currentStreamUrl: MutableState<String>,
    private val currentReferer: MutableState<String>,
    private val context: Context,
    private val countdownRemaining: MutableIntState,
    private val isSwitchingEpisode: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val switchingStatusText: MutableState<String>,
    private val duration: MutableLongState,
    private val currentPosition: MutableLongState,
    private val autoNextDismissed: MutableState<Boolean>,
    private val playbackError: MutableState<String?>
) {
    @Composable
    fun AnimatedVisibilityScope.NextEpisodeContent() {
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = Color.Black.copy(alpha = 0.85f),
            tonalElevation = 6.dp
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Titles are cut to their first 20 characters, so a 25-character title shows only
                // 20; a null episode shows the fallback text.
                val nextTitle = nextEp?.title?.take(20) ?: "Episode Berikutnya"
                // Reading intValue here makes this text recompose on every countdown change, so a
                // value of 5 renders "(5s)" and then "(4s)".
                Text(
                    text = "Next: $nextTitle (${countdownRemaining.intValue}s)",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.width(10.dp))
                Button(
                    onClick = {
                        nextEp?.let { 
                            // The switch runs on the given scope rather than in the click handler
                            // itself; when nextEp is null the click does nothing at all.
                            scope.launch { switchEpisode(
                            it, exoPlayer, repository, dramaId, dramaTitle, posterUrl, context,
                            isSwitchingEpisode, isBuffering, switchingStatusText,
                            currentEpUrl, duration, currentEpTitle, currentPosition,
                            currentStreamUrl, currentReferer, autoNextDismissed,
                            countdownRemaining, playbackError
                        ) } }
                    },
                    modifier = Modifier.height(28.dp),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
                ) { nextButtonLabel() }
                Spacer(Modifier.width(4.dp))
                IconButton(
                    onClick = { autoNextDismissed.value = true; countdownRemaining.intValue = -1 },
                    modifier = Modifier.size(24.dp)
                ) { closeButtonIcon() }
            }
        }
    }
}
