/*
 * Shows the stored DNS-over-HTTPS provider key as the subtitle of a settings row; a tap only sets
 * the shared showDohDialog flag to true and never back to false.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class DohSettingsItem(
    private val dohProvider: State<String>,
    private val showDohDialog: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        val currentDoh = dohProvider.value
        // Only "system", "cloudflare" and "google" get fixed labels; any other key falls through
        // unchanged, so a stored "quad9" would be shown as "quad9".
        val displayValue = when (currentDoh) {
            "system" -> "DNS Sistem (Tanpa DoH)"
            "cloudflare" -> "Cloudflare (1.1.1.1) - Cepat & Aman"
            "google" -> "Google (8.8.8.8)"
            else -> currentDoh
        }
        SettingsItem(icon = Icons.Filled.Dns, title = "DNS-over-HTTPS (Anti-Blokir)", subtitle = displayValue, onClick = { showDohDialog.value = true })
    }
}
