/*
 * Draws one schedule entry as a tappable card: a cropped poster, the title with an optional line
 * of time and episode, and a bookmark mark at the end. The card keeps no state of its own. The
 * caller passes the bookmark flag and the tap handler, and the card redraws whenever either
 * changes.
 */
package com.telriro.korindo.ui.screens.schedule

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telriro.korindo.core.model.ScheduleDrama

/**
 * One drama of the selected day. [onClick] is the card's tap, which opens Details. A bookmarked
 * drama only shows a bookmark mark; toggling the bookmark happens in Details.
 */
@Composable
fun ScheduleDramaCard(drama: ScheduleDrama, isBookmarked: Boolean, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The poster fills a fixed 56 by 80 dp box, cropped and with rounded corners, so every
            // card has the same height whatever the image's proportions. It has no content
            // description because the title beside it names the drama.
            AsyncImage(
                model = drama.posterUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(56.dp, 80.dp).clip(RoundedCornerShape(8.dp)),
            )
            // Weight 1 gives the text column all the width left after the poster and the optional
            // icon, so a long title wraps instead of pushing the bookmark mark off the card.
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(drama.title, style = MaterialTheme.typography.titleMedium)
                // Time and episode are optional; whichever the provider gave is joined.
                val info = listOfNotNull(drama.time, drama.episode).joinToString(" • ")
                // With both values missing, listOfNotNull gives an empty list and joinToString
                // gives "", so no empty line is drawn. With time "20:00" and episode "Ep 5", the
                // line reads "20:00 • Ep 5".
                if (info.isNotBlank()) {
                    Text(info, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            if (isBookmarked) {
                // Unlike the poster, the icon carries a content description, because it is the
                // only sign that the drama is bookmarked.
                Icon(Icons.Default.Bookmark, "Ditandai", tint = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
