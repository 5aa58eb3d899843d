/*
 * Renders a switch row for the gesture-control setting. The switch shows the value held in
 * isGestureControlsEnabled, and each toggle passes the requested value to the view model.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gesture
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class GestureControlItem(
    private val viewModel: SettingsViewModel,
    private val isGestureControlsEnabled: State<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        // The switch reflects only the state passed in, so a toggle appears on screen once that
        // state changes.
        SettingsSwitchItem(
            icon = Icons.Default.Gesture,
            title = "Kontrol Gestur Layar",
            subtitle = "Usap sisi kiri untuk kecerahan, kanan untuk volume",
            checked = isGestureControlsEnabled.value,
            onCheckedChange = { viewModel.setGestureControls(it) }
        )
    }
}
