/*
 * Shows the default video quality as a settings row whose tap only sets the shared quality-dialog
 * flag to true.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class DefaultQualityItem(private val defaultQuality: State<String>, private val showQualityDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SettingsItem(
            Icons.Default.HighQuality,
            "Kualitas Video Bawaan",
            if (defaultQuality.value == "best") "Resolusi Tertinggi (Auto)" else defaultQuality.value,
            onClick = { showQualityDialog.value = true })
    }
}
