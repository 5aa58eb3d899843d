/*
 * Renders the Wi-Fi-only download switch row: the checked value is read from the given State, and
 * each toggle forwards the new value to the view model's setter rather than changing that State
 * here.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class WifiOnlyItem(private val viewModel: SettingsViewModel, private val downloadWifiOnly: State<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SettingsSwitchItem(
            Icons.Default.Wifi,
            "Unduh Hanya via Wi-Fi",
            "Mencegah penggunaan kuota data seluler",
            downloadWifiOnly.value,
            onCheckedChange = { viewModel.setDownloadWifiOnly(it) }
        )
    }
}
