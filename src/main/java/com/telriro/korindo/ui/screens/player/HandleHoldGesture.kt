/*
 * Turns a press into temporary 2x playback. A child job raises the speed once the hold lasts long
 * enough. When the press is released or cancelled, the job is cancelled and, only if the speed was
 * raised, the user's chosen speed comes back.
 */
package com.telriro.korindo.ui.screens.player

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PressGestureScope.handleHoldGesture(
    scope: CoroutineScope,
    exoPlayer: ExoPlayer,
    isLocked: MutableState<Boolean>,
    isHolding2x: MutableState<Boolean>,
    isControlsVisible: MutableState<Boolean>,
    lastHoldEndTime: MutableLongState,
    playbackSpeed: MutableFloatState,
    offset: Offset,
) {
    // Shared with the launched job, which sets it only after switching to 2x, so the cleanup below
    // can tell a short tap from a real hold.
    val isHolding = AtomicBoolean(false)
    val holdJob = scope.launch {
        runHoldSpeed(isHolding, exoPlayer, isLocked, isHolding2x, isControlsVisible)
    }

    try {
        tryAwaitRelease()
    } finally {
        // Restore the user's chosen speed once the hold ends, even if the gesture was cancelled
        holdJob.cancel()
        if (isHolding.get()) {
            isHolding2x.value = false
            // Records when the hold ended for other code to compare against.
            lastHoldEndTime.longValue = System.currentTimeMillis()
            exoPlayer.setPlaybackSpeed(playbackSpeed.floatValue)
        }
    }
}
