/*
 * Undoes the player's window changes when its effect is disposed. It restores the saved
 * orientation unless picture-in-picture is still active, drops the keep-screen-on flag when it was
 * set, and shows the system bars again. On Android 12 and later it also turns off automatic
 * picture-in-picture entry.
 */
package com.telriro.korindo.ui.screens.player

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Build
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class PlaybackWindowRestoreEffect(
    private val isInPipMode: Boolean,
    private val activity: Activity?,
    private val originalOrientation: Int,
    private val isKeepAwake: Boolean
) : DisposableEffectResult {
    override fun dispose() {
        // Don't restore orientation if we're still in PiP mode
        if (!isInPipMode) {
            activity?.requestedOrientation = originalOrientation
        }
        // The flag is cleared only when isKeepAwake is true, so a screen-on flag set by other code
        // is otherwise left alone.
        if (isKeepAwake) activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity?.window?.let { window ->
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
        }
        // Turn off PiP auto-enter once the player closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Any exception from setting the params is swallowed, so disposal finishes without
            // throwing.
            try {
                activity?.setPictureInPictureParams(
                    PictureInPictureParams.Builder()
                        .setAutoEnterEnabled(false)
                        .build()
                )
            } catch (_: Exception) {
            }
        }
    }
}
