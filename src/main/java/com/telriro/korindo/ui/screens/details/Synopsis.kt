/*
 * Synopsis block of the details page: a heading above the text in a muted colour. orEmpty turns a
 * null synopsis into an empty string, so a call without one draws only the heading.
 */
package com.telriro.korindo.ui.screens.details

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.telriro.korindo.core.model.Drama

/**
 * The "Sinopsis" heading and the drama's synopsis; the caller shows it only when there is one.
 */
@Composable
fun Synopsis(drama: Drama) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = "Sinopsis", style = MaterialTheme.typography.titleMedium)
        Text(
            text = drama.synopsis.orEmpty(),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
