/*
 * Tears down playback when the player's effect is disposed. It detaches the listener and snapshots
 * the position, duration and current episode. It then queues a final progress save on the given
 * scope, releases the player, and resets the window brightness. The values are read before release
 * because the save coroutine runs only after this method returns.
 */
package com.telriro.korindo.ui.screens.player

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.telriro.korindo.core.data.repository.DramaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayerReleaseEffect(
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener,
    private val scope: CoroutineScope,
    private val activity: Activity?,
    private val currentEpUrl: MutableState<String>,
    private val repository: DramaRepository,
    private val dramaId: String,
    private val dramaTitle: String,
    private val posterUrl: String,
    private val currentEpTitle: MutableState<String>
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        val finalPos = exoPlayer.currentPosition
        val finalDur = exoPlayer.duration
        val curUrl = currentEpUrl.value
        val curTitle = currentEpTitle.value
        // A blank URL or a non-positive duration skips the save, because ExoPlayer reports an
        // unknown duration as a negative value.
        if (curUrl.isNotBlank() && finalDur > 0) {
            // The episode is captured with the position, so a later switch cannot take the save.
            scope.launch {
                repository.saveEpisodeProgress(
                    dramaId = dramaId,
                    dramaTitle = dramaTitle,
                    posterUrl = posterUrl,
                    episodeUrl = curUrl,
                    episodeTitle = curTitle,
                    provider = "",
                    positionMs = finalPos,
                    totalMs = finalDur
                )
            }
        }
        exoPlayer.release()
        activity?.window?.let { window ->
            val lp = window.attributes
            // -1 is the WindowManager value for no override, so the system brightness applies
            // again.
            lp.screenBrightness = -1f
            window.attributes = lp
        }
    }
}
