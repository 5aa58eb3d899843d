/*
 * Renders a row showing the default playback speed. Tapping it sets the shared showSpeedDialog
 * flag to true, and the dialog itself is handled by whoever holds that flag.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class PlaybackSpeedItem(
    private val defaultPlaybackSpeed: State<Float>,
    private val showSpeedDialog: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        // The subtitle prints the Float as is, so 1.5 reads "1.5x" and 1.0 reads "1.0x".
        SettingsItem(
            icon = Icons.Default.Speed,
            title = "Kecepatan Putar Bawaan",
            subtitle = "${defaultPlaybackSpeed.value}x",
            onClick = { showSpeedDialog.value = true }
        )
    }
}
