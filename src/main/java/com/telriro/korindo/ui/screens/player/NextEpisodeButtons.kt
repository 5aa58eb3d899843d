/*
 * Supplies the content of the next-episode overlay's two buttons: an 11 sp text label and a 16 dp
 * close icon.
 */
package com.telriro.korindo.ui.screens.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Label of the next-episode overlay's play-now button. */
@Composable
internal fun nextButtonLabel() {
    Text("Putar", fontSize = 11.sp)
}

/** Icon of the overlay's dismiss button; "Tutup" is its content description. */
@Composable
internal fun closeButtonIcon() {
    // The tint is fixed white instead of following the theme's content color.
    Icon(Icons.Default.Close, "Tutup", tint = Color.White, modifier = Modifier.size(16.dp))
}
