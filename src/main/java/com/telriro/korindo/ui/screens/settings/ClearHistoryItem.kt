/*
 * Tapping this settings row only sets the caller-owned flag to true. The row deletes nothing
 * itself, so any confirmation and clearing must come from code that reacts to
 * showClearHistoryDialog.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ClearHistoryItem(private val showClearHistoryDialog: MutableState<Boolean>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsItem(
            icon = Icons.Default.DeleteSweep,
            title = "Hapus Seluruh Riwayat Tontonan",
            subtitle = "Reset seluruh catatan progres episode yang pernah ditonton",
            onClick = { showClearHistoryDialog.value = true }
        )
    }
}
