/*
 * Draws a row-scoped bookmark icon that shows a filled, primary-tinted glyph when bookmarked and
 * an outlined, onSurface-tinted one otherwise.
 */
package com.telriro.korindo.ui.screens.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun RowScope.BookmarkIcon(bookmarked: State<Boolean>) {
    // Both the image and the tint read bookmarked.value, so they always switch together; a null
    // contentDescription gives the icon no accessibility label.
    Icon(
        imageVector = if (bookmarked.value) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
        contentDescription = null,
        tint = if (bookmarked.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    )
}
