/*
 * Draws a settings row with a trailing switch on a Material 3 ListItem. The row's toggleable
 * modifier takes the tap and reports the flipped value to the caller.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A settings row with a switch. The whole row toggles; the switch only shows checked and keeps no
 * state of its own.
 */
@Composable
fun SettingsSwitchItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // toggleable calls onCheckedChange with the opposite of checked, for example true when checked
    // is false. The row shows the new position only when the caller passes that value back in. The
    // switch's null handler leaves the tap to the row.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle) },
        leadingContent = { Icon(icon, contentDescription = null) },
        trailingContent = { Switch(checked = checked, onCheckedChange = null) },
        modifier = Modifier.toggleable(value = checked, onValueChange = onCheckedChange)
    )
}
