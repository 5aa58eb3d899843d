/*
 * Handles a tap on an episode in the player's playlist sheet: it closes the sheet and, for any
 * episode but the current one, starts switchEpisode in the given scope. Every state holder of the
 * player screen is passed through unchanged, so switchEpisode can update the title, url, stream,
 * progress and status that PlayerScreen draws.
 */
package com.telriro.korindo.ui.screens.player

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.telriro.korindo.core.data.repository.DramaRepository
import com.telriro.korindo.core.model.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A tap on a playlist row closes the sheet; only a row other than the current one switches
 * episode, so tapping the playing episode never restarts it.
 */
internal fun episodeClickAction(
    isCurrent: Boolean,
    ep: Episode,
    showPlaylistSheet: MutableState<Boolean>,
    scope: CoroutineScope,
    exoPlayer: ExoPlayer,
    repository: DramaRepository,
    dramaId: String,
    dramaTitle: String,
    posterUrl: String,
    context: Context,
    isSwitchingEpisode: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    switchingStatusText: MutableState<String>,
    currentEpUrl: MutableState<String>,
    duration: MutableLongState,
    currentEpTitle: MutableState<String>,
    currentPosition: MutableLongState,
    currentStreamUrl: MutableState<String>,
    currentReferer: MutableState<String>,
    autoNextDismissed: MutableState<Boolean>,
    countdownRemaining: MutableIntState,
    playbackError: MutableState<String?>,
) {
    // The sheet closes on every tap, including a tap on the current episode.
    showPlaylistSheet.value = false
    if (!isCurrent) {
        // switchEpisode suspends, so it runs as a coroutine in the caller's scope; cancelling that
        // scope ends a switch still in progress.
        scope.launch {
            switchEpisode(
                ep, exoPlayer, repository, dramaId, dramaTitle, posterUrl, context,
                isSwitchingEpisode, isBuffering, switchingStatusText,
                currentEpUrl, duration, currentEpTitle, currentPosition,
                currentStreamUrl, currentReferer, autoNextDismissed,
                countdownRemaining, playbackError
            )
        }
    }
}
