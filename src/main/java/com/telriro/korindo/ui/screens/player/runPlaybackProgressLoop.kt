/*
 * Polls the player once a second while the scope is active. While playback runs, it copies
 * position and duration into Compose state and saves episode progress every fifth playing second.
 * Paused ticks do not advance the counter, so saves follow actual playback time. The save is
 * awaited inline, so a slow save delays the next tick.
 */
package com.telriro.korindo.ui.screens.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.telriro.korindo.core.data.repository.DramaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun runPlaybackProgressLoop(
    scope: CoroutineScope,
    exoPlayer: ExoPlayer,
    repository: DramaRepository,
    dramaId: String,
    dramaTitle: String,
    posterUrl: String,
    currentPosition: MutableLongState,
    duration: MutableLongState,
    currentEpUrl: MutableState<String>,
    currentEpTitle: MutableState<String>
) {
    var playingSeconds = 0
    while (scope.isActive) {
        if (exoPlayer.isPlaying) {
            currentPosition.longValue = exoPlayer.currentPosition
            // ExoPlayer reports an unknown duration as a negative value, so it is clamped to 0,
            // which also blocks the save below.
            duration.longValue = exoPlayer.duration.coerceAtLeast(0L)

            playingSeconds++
            // Persist progress on every fifth playing second
            if (playingSeconds % 5 == 0 && currentEpUrl.value.isNotBlank() && duration.longValue > 0L) {
                repository.saveEpisodeProgress(
                    dramaId = dramaId,
                    dramaTitle = dramaTitle,
                    posterUrl = posterUrl,
                    episodeUrl = currentEpUrl.value,
                    episodeTitle = currentEpTitle.value,
                    provider = "",
                    positionMs = currentPosition.longValue,
                    totalMs = duration.longValue
                )
            }
        }
        // The delay runs whether or not the player is playing, so a paused player is still checked
        // once a second.
        delay(1000)
    }
}
