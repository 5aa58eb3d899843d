/*
 * Draws a back-arrow icon button whose every tap runs the constructor's callback; calling the
 * instance emits it.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackButtonIcon(private val onBackClick: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBackClick
        ) {
            // Auto-mirrored, so the arrow flips in right-to-left layouts.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali")
        }
    }
}
