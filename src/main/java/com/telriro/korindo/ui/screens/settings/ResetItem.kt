/*
 * Renders the reset-settings row. A tap only sets the caller-owned flag to true, so nothing is
 * reset here and any confirmation must come from code observing showResetDialog.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ResetItem(private val showResetDialog: MutableState<Boolean>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsItem(
            icon = Icons.Default.RestartAlt,
            title = "Reset Pengaturan ke Awal",
            subtitle = "Kembalikan seluruh konfigurasi ke pengaturan pabrik bawaan",
            onClick = { showResetDialog.value = true }
        )
    }
}
