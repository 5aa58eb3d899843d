/*
 * Shows the default search server as the subtitle of a settings row, mapping stored provider keys
 * to display names, and sets showProviderDialog to true when tapped.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ProviderSettingsItem(
    private val defaultProvider: State<String>,
    private val showProviderDialog: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        val provider = defaultProvider.value
        // "all" stands for searching every server at once; the three source keys are shown as
        // Alpha, Beta and Gamma, and any unknown key appears as the raw string.
        val displayValue = when (provider) {
            "all" -> "Semua Server (Pencarian Serentak)"
            "dramaid" -> "Server Alpha"
            "dramaserial" -> "Server Beta"
            "nodrakor" -> "Server Gamma"
            else -> provider
        }
        SettingsItem(icon = Icons.Filled.Public, title = "Server Pencarian Utama", subtitle = displayValue, onClick = { showProviderDialog.value = true })
    }
}
