/*
 * Shows one genre string as small label text with tight padding.
 */
package com.telriro.korindo.ui.screens.details

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun GenreText(genre: String) {
    Text(
        text = genre,
        style = MaterialTheme.typography.labelSmall,
        fontSize = 10.sp,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
    )
}
