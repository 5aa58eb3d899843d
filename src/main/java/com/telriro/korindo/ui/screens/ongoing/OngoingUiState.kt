/*
 * Ongoing drama list screen state: loading, a loaded list, or an error message.
 */
package com.telriro.korindo.ui.screens.ongoing

import com.telriro.korindo.core.model.Drama

sealed class OngoingUiState {
    object Loading : OngoingUiState()
    data class Success(val list: List<Drama>) : OngoingUiState()
    data class Error(val message: String) : OngoingUiState()
}
