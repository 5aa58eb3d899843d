/*
 * Loading is a singleton with no data. Success may still hold an empty list, and EpisodesHeader
 * then shows a count of zero.
 */
package com.telriro.korindo.ui.screens.details

import com.telriro.korindo.core.model.Episode

/**
 * State of the episode list: loading, the episodes found, or the message shown instead.
 */
sealed class DetailsUiState {
    object Loading : DetailsUiState()
    data class Success(val episodes: List<Episode>) : DetailsUiState()
    data class Error(val message: String) : DetailsUiState()
}
