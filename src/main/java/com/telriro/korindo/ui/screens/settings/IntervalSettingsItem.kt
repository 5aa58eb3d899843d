/*
 * Shows the release-check interval, stored in hours, as the subtitle of a settings row, and sets
 * showIntervalDialog to true when the row is tapped.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class IntervalSettingsItem(
    private val dramaCheckIntervalHours: State<Int>,
    private val showIntervalDialog: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        // Reading the State inside the composable makes the row recompose whenever the stored hour
        // count changes.
        val hours = dramaCheckIntervalHours.value
        // Values 1, 3, 6, 12 and 24 get fixed labels, with 3 marked as the default; any other
        // count, for example 8, is formatted as "Setiap 8 Jam".
        val displayValue = when (hours) {
            1 -> "Setiap 1 Jam"
            3 -> "Setiap 3 Jam (Bawaan)"
            6 -> "Setiap 6 Jam"
            12 -> "Setiap 12 Jam"
            24 -> "Setiap 24 Jam (Sekali Sehari)"
            else -> "Setiap $hours Jam"
        }
        SettingsItem(icon = Icons.Filled.Timer, title = "Interval Pengecekan Rilis", subtitle = displayValue, onClick = { showIntervalDialog.value = true })
    }
}
