/*
 * Shared pieces for drama lists: a card per drama, a lazy grid of those cards, and a row of sort
 * chips. The grid reads its column count from the app's settings flow, so changing the setting
 * reflows every screen that uses it. Clicks go back to the caller with the tapped drama. Sorting
 * is left to the caller, which receives the chosen order through onSelect.
 */
package com.telriro.korindo.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.DramaSortOrder

/**
 * Poster, title and, when the drama has one, its rating. The whole card is the click target.
 */
@Composable
fun DramaCard(drama: Drama, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        // The 2:3 aspect ratio sets the poster height from the card width before any image
        // arrives, so cards in a row line up. Crop fills the frame without letterboxing.
        AsyncImage(
            model = drama.posterUrl,
            contentDescription = drama.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f)
        )
        Column(modifier = Modifier.padding(8.dp)) {
            // Titles stop at two lines with an ellipsis, which keeps card heights bounded.
            Text(drama.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // When cleanRating is null the rating row is left out entirely, so such cards are
            // shorter.
            drama.cleanRating?.let { rating ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The star is decorative and has no content description; the rating text
                    // beside it carries the meaning.
                    Icon(Icons.Filled.Star, contentDescription = null, tint = Color(0xFFFFC107), modifier = Modifier.size(14.dp))
                    Text(rating, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * Grid of drama cards; the column count follows the gridColumns setting (0 = adaptive).
 */
@Composable
fun DramaGrid(dramas: List<Drama>, onDramaClick: (Drama) -> Unit) {
    // Collected as state, so the grid recomposes as soon as the setting changes.
    val columns by KorindoApp.instance.settingsManager.gridColumns.collectAsState()
    // A value of 3 gives exactly three columns. Zero or less gives as many columns as fit at 120dp
    // each. For example, a 400dp screen leaves 376dp after padding, which gives (376+8)/(120+8) =
    // 3 columns.
    LazyVerticalGrid(
        columns = if (columns > 0) GridCells.Fixed(columns) else GridCells.Adaptive(120.dp),
        contentPadding = PaddingValues(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Items have no key, so the grid tracks them by position.
        items(dramas) { drama -> DramaCard(drama = drama, onClick = { onDramaClick(drama) }) }
    }
}

/** One chip per sort order, labelled with the order's label. */
@Composable
fun SortChips(selected: DramaSortOrder, onSelect: (DramaSortOrder) -> Unit) {
    Row(modifier = Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Chips follow the enum's declaration order. Only the one equal to selected is marked.
        DramaSortOrder.entries.forEach { order ->
            FilterChip(selected = order == selected, onClick = { onSelect(order) }, label = { Text(order.label) })
        }
    }
}
