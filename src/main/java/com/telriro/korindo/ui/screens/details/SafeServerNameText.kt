/*
 * Shows a drama's safeServerName as small, padded label text.
 */
package com.telriro.korindo.ui.screens.details

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telriro.korindo.core.model.Drama

@Composable
internal fun SafeServerNameText(activeDrama: Drama) {
    Text(
        text = activeDrama.safeServerName,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
