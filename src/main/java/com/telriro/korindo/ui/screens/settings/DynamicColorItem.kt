/*
 * Renders a settings switch bound to the dynamic colour state and forwards each toggle to the view
 * model's setDynamicColor.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

class DynamicColorItem(private val viewModel: SettingsViewModel, private val dynamicColor: State<Boolean>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The checked value is read from the State rather than kept locally. The switch therefore
        // shows a toggle only after the new value reaches dynamicColor.
        val dynamicColorEnabled by dynamicColor
        SettingsSwitchItem(
            icon = Icons.Default.Palette,
            title = "Warna Dinamis (Material You)",
            subtitle = "Mengikuti palet warna wallpaper perangkat (Android 12+)",
            checked = dynamicColorEnabled,
            onCheckedChange = {
                viewModel.setDynamicColor(it)
            }
        )
    }
}
