/*
 * Renders a row showing the double-tap seek interval. Tapping it raises the shared showSeekDialog
 * flag so the flag's owner can display the dialog.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class SeekIntervalItem(
    private val seekIntervalSeconds: State<Int>,
    private val showSeekDialog: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        // The subtitle shows the integer seconds read on each recomposition, so 10 gives "10
        // Detik".
        SettingsItem(
            icon = Icons.Default.Timer,
            title = "Durasi Lompat (Double Tap Seek)",
            subtitle = "${seekIntervalSeconds.value} Detik",
            onClick = { showSeekDialog.value = true }
        )
    }
}
