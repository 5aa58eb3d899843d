/*
 * Shows the player's default resize mode, stored as an Int, as the subtitle of a settings row and
 * sets showResizeDialog to true when tapped.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ResizeSettingsItem(
    private val defaultResizeMode: State<Int>,
    private val showResizeDialog: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        val mode = defaultResizeMode.value
        // Modes 0, 1 and 2 map to Fit, Zoom and Stretch; any other value, such as -1 or 5, is
        // shown as plain "Fit".
        val displayValue = when (mode) {
            0 -> "Fit (Proporsional)"
            1 -> "Zoom (Penuh Layar)"
            2 -> "Stretch (Rentangkan)"
            else -> "Fit"
        }
        SettingsItem(icon = Icons.Filled.AspectRatio, title = "Rasio Aspek Bawaan", subtitle = displayValue, onClick = { showResizeDialog.value = true })
    }
}
