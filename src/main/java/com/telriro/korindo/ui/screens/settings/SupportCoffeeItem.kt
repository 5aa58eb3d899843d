/*
 * Renders a support row whose only action is setting showSupportDialog to true. The flag is
 * created and read outside this class.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Coffee
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SupportCoffeeItem(
    private val showSupportDialog: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Title and subtitle are fixed text, and only the click has an effect.
        SettingsItem(
            icon = Icons.Default.Coffee,
            title = "Dukung Pengembang (Traktir Kopi)",
            subtitle = "Traktir kopi via Trakteer (QRIS / GoPay / OVO / Dana)",
            onClick = { showSupportDialog.value = true }
        )
    }
}
