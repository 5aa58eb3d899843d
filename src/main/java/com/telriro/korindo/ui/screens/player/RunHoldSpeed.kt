package com.telriro.korindo.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

internal suspend fun runHoldSpeed(
    isHolding: AtomicBoolean,
    exoPlayer: ExoPlayer,
    isLocked: MutableState<Boolean>,
    isHolding2x: MutableState<Boolean>,
    isControlsVisible: MutableState<Boolean>,
) {
    // A release within 350 ms cancels this coroutine here, so a short tap never changes speed.
    delay(350)

    // A press held past the delay switches to 2x playback unless the player is locked
    if (!isLocked.value) {
        isHolding.set(true)
        isHolding2x.value = true
        isControlsVisible.value = false
        exoPlayer.setPlaybackSpeed(2.0f)
    }
}
