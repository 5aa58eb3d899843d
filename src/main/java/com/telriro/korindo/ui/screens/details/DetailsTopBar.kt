/*
 * Top app bar of the details page. Back is handled by the caller. The bookmark action calls the
 * view model's toggleBookmark, but the icon changes only when the caller passes a new
 * isBookmarked, so the shown state comes from the caller and not from the click.
 */
package com.telriro.korindo.ui.screens.details

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import com.telriro.korindo.core.model.Drama

/**
 * Back, the drama title on one line, and the bookmark toggle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailsTopBar(drama: Drama, onBackClick: () -> Unit, viewModel: DetailsViewModel, isBookmarked: Boolean) {
    // BookmarkIcon reads a State, so the plain flag is wrapped and follows each new value.
    val bookmarked = rememberUpdatedState(isBookmarked)
    // Long titles end in an ellipsis so the actions keep their room.
    TopAppBar(
        title = { Text(text = drama.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                // The auto-mirrored arrow points the other way in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
            }
        },
        actions = {
            IconButton(
                onClick = { viewModel.toggleBookmark(drama) },
                modifier = Modifier.semantics { contentDescription = "Bookmark" }
            ) {
                // The State object itself is passed, not its value, so BookmarkIcon does the
                // reading.
                BookmarkIcon(bookmarked)
            }
        }
    )
}
