/*
 * Header over the episode list. It accepts only the Success state, so it cannot appear without a
 * list; an empty list reads as (0).
 */
package com.telriro.korindo.ui.screens.details

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * "Daftar Episode" with the number of episodes found.
 */
@Composable
fun EpisodesHeader(state: DetailsUiState.Success) {
    Text(text = "Daftar Episode (${state.episodes.size})", style = MaterialTheme.typography.titleMedium)
}
