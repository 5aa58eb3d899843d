/*
 * On disposal, clears the main activity's player action handler, and does nothing when no activity
 * was given.
 */
package com.telriro.korindo.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import com.telriro.korindo.MainActivity

class PlayerActionHandlerEffect(
    private val mainActivity: MainActivity?
) : DisposableEffectResult {
    override fun dispose() {
        mainActivity?.setPlayerActionHandler(null)
    }
}
