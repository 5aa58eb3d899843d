/*
 * Hides the gesture HUD 700 ms after the call, unless the coroutine is cancelled first.
 */
package com.telriro.korindo.ui.screens.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideGestureHudAfterDelay(showGestureHud: MutableState<Boolean>) {
    delay(700)
    showGestureHud.value = false
}
