/*
 * Top block of the details page: the poster beside a column holding the title, a server label chip
 * and a wrapping row of genre chips. The chip boxes are drawn here. Their texts come from
 * SafeServerNameText and GenreText, which are composed inside them.
 */
package com.telriro.korindo.ui.screens.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.telriro.korindo.core.model.Drama

/**
 * Poster beside the title, the server label and the genre chips. The drama's own poster wins;
 * posterUrl (from navigation) stands in while it is blank.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DetailsHeader(drama: Drama, posterUrl: String) {
    // One shape is shared by the server chip and every genre chip so that they match.
    val chipShape = RoundedCornerShape(12.dp)
    Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // A blank poster counts as missing, just like null, so an empty string from the provider
        // doesn't replace the navigation poster. The fixed 110x160 dp cropped frame makes posters
        // of any shape take the same space.
        AsyncImage(
            model = drama.posterUrl?.takeIf { it.isNotBlank() } ?: posterUrl,
            contentDescription = drama.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.width(110.dp).height(160.dp).clip(RoundedCornerShape(8.dp))
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = drama.title, style = MaterialTheme.typography.titleLarge)
            // clip comes before background, so the fill follows the rounded corners.
            Box(modifier = Modifier.clip(chipShape).background(MaterialTheme.colorScheme.secondaryContainer)) {
                SafeServerNameText(drama)
            }
            // FlowRow wraps the genres onto further lines instead of letting them run off the
            // edge.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                drama.genres.forEach { genre ->
                    Box(modifier = Modifier.clip(chipShape).background(MaterialTheme.colorScheme.surfaceVariant)) {
                        GenreText(genre)
                    }
                }
            }
        }
    }
}
