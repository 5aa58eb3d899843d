/*
 * Screen states for the explore search: nothing typed, search running, drama results, or a
 * message.
 */
package com.telriro.korindo.ui.screens.explore

import com.telriro.korindo.core.model.Drama

sealed class ExploreUiState {
    object Idle : ExploreUiState()
    object Loading : ExploreUiState()
    data class Success(val results: List<Drama>) : ExploreUiState()
    data class Error(val message: String) : ExploreUiState()
}
