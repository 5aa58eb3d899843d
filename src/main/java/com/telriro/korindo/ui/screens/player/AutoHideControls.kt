/*
 * Hides the player controls, at once in picture-in-picture mode, or otherwise after 4.5 seconds if
 * they are showing, playback is running and the player is unlocked.
 */
package com.telriro.korindo.ui.screens.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun autoHideControls(
    isInPipMode: Boolean,
    controlsVisible: MutableState<Boolean>,
    playing: MutableState<Boolean>,
    locked: MutableState<Boolean>,
) {
    if (isInPipMode) {
        controlsVisible.value = false
    } else if (controlsVisible.value && playing.value && !locked.value) {
        // The three states are checked only before this wait, so later changes do not stop the
        // hide unless the coroutine is cancelled.
        delay(4_500)
        controlsVisible.value = false
    }
}
