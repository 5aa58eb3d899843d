/*
 * Draws one clickable settings row on a Material 3 ListItem. The optional trailing slot is passed
 * straight through, so a null leaves the end of the row empty.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One tappable settings row: icon, title, subtitle and an optional trailing slot (a spinner, for
 * example). The whole row is the click target.
 */
@Composable
fun SettingsItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    trailing: (@Composable () -> Unit)? = null
) {
    // The icon has no content description because the title beside it names the row. The clickable
    // modifier sits on the ListItem itself, so a tap anywhere on the row fires onClick.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle) },
        leadingContent = { Icon(icon, contentDescription = null) },
        trailingContent = trailing,
        modifier = Modifier.clickable(onClick = onClick)
    )
}
