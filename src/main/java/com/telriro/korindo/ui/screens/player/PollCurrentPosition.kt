/*
 * Copies the player's position into state every 500 ms until the calling scope is cancelled, so
 * the UI updates about twice a second.
 */
package com.telriro.korindo.ui.screens.player

import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.pollCurrentPosition(
    exoPlayer: ExoPlayer,
    currentPosition: MutableLongState,
) {
    while (isActive) {
        // Negative positions are clamped to zero.
        currentPosition.longValue = exoPlayer.currentPosition.coerceAtLeast(0L)
        delay(500)
    }
}
