/*
 * Sets the auto-next countdown in whole seconds, or to -1 to hide it, based on the playback state.
 */
package com.telriro.korindo.ui.screens.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

fun updateAutoNextCountdown(
    isAutoNextEpisode: Boolean,
    hasNextEp: Boolean,
    isInPipMode: Boolean,
    autoNextDismissed: MutableState<Boolean>,
    switchingEpisode: MutableState<Boolean>,
    countdownRemaining: MutableIntState,
    duration: MutableLongState,
    currentPosition: MutableLongState
) {
    val canShowCountdown = isAutoNextEpisode && hasNextEp &&
        !autoNextDismissed.value && !switchingEpisode.value && !isInPipMode

    if (!canShowCountdown) {
        countdownRemaining.intValue = -1
        return
    }

    // Clips of one minute or less never show the countdown.
    if (duration.longValue > 60_000) {
        val remainingMs = duration.longValue - currentPosition.longValue
        // The countdown shows only in the last 12 seconds. For example, a duration of 300000 and a
        // position of 295500 leave 4500 ms, which divides to 4. With 500 ms left the value is
        // raised to 1, so the countdown never shows 0.
        if (remainingMs in 1L..12_000L) {
            val secLeft = (remainingMs / 1_000).toInt().coerceAtLeast(1)
            countdownRemaining.intValue = secLeft
        } else {
            countdownRemaining.intValue = -1
        }
    } else {
        countdownRemaining.intValue = -1
    }
}
