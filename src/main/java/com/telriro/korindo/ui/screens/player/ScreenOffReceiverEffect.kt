/*
 * On disposal, removes the lifecycle observer and unregisters the screen-off broadcast receiver
 * from the given context.
 */
package com.telriro.korindo.ui.screens.player

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ScreenOffReceiverEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val context: Context,
    private val screenOffReceiver: BroadcastReceiver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so catching it lets disposal run after an earlier unregister without
        // crashing.
        try {
            context.unregisterReceiver(screenOffReceiver)
        } catch (e: IllegalArgumentException) {
            // Already unregistered
        }
    }
}
