/*
 * Draws a support prompt card inside a lazy list item. It shows a heart icon, a short Indonesian
 * question about ad-free viewing and a "Dukung" (support) button. Tapping the button only forwards
 * to onSupportClick. Fixed-height spacers are emitted before and after the card as separate
 * children of the item.
 */
package com.telriro.korindo.ui.screens.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LazyItemScope.SupportCardItem(
    onSupportClick: () -> Unit
) {
    // This 16dp gap and the 24dp one at the end are siblings of the card, not padding inside it.
    Spacer(Modifier.height(16.dp))
    val shape = RoundedCornerShape(12.dp)
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = surfaceVariant.copy(alpha = 0.5f))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = "Suka nonton drakor tanpa iklan?",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // The click goes straight to the caller's callback with no local state.
            TextButton(onClick = onSupportClick) {
                Text(text = "Dukung")
            }
        }
    }
    Spacer(Modifier.height(24.dp))
}
