/*
 * Builds the server-route sync row: a tap calls viewModel.checkOtaRules, and while isCheckingOta
 * is true a 24dp spinner fills the trailing slot and further taps are ignored.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class OtaSettingsItem(
    private val isCheckingOta: State<Boolean>,
    private val viewModel: SettingsViewModel,
) {

    @Composable
    operator fun invoke() {
        // When isCheckingOta is false the trailing lambda emits nothing, so the slot stays empty.
        SettingsItem(icon = Icons.Filled.Refresh, title = "Sinkronisasi Rute Server", subtitle = "Perbarui mirror domain agar koneksi video server tetap lancar", trailing = {
            if (isCheckingOta.value) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            }
        }, onClick = { if (!isCheckingOta.value) viewModel.checkOtaRules() })
    }
}
