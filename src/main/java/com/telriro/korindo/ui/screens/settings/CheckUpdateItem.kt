/*
 * Renders a settings row that asks the view model to check for app updates and shows a spinner
 * while a check runs. Clicks are ignored while isCheckingUpdate is true, so this row cannot start
 * a second check until the flag is cleared elsewhere.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telriro.korindo.core.util.UpdateChecker

internal class CheckUpdateItem(
    private val isCheckingUpdate: State<Boolean>,
    private val viewModel: SettingsViewModel
) {
    @Composable
    fun LazyItemScope.Content() {
        SettingsItem(
            icon = Icons.Default.SystemUpdate,
            title = "Periksa Pembaruan Aplikasi",
            subtitle = "Versi rilis saat ini: ${UpdateChecker.CURRENT_VERSION_TAG}",
            trailing = {
                if (isCheckingUpdate.value) {
                    // Sized at 24 dp with a thin stroke to fit the trailing slot, and emitted only
                    // while the flag is true.
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                }
            },
            onClick = { if (!isCheckingUpdate.value) viewModel.checkForAppUpdates() }
        )
    }
}
