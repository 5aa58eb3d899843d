/*
 * Drives the explore search screen: each query change updates the query flow, cancels the pending
 * search, and after a 500 ms pause asks ProviderRegistry for matching dramas. Results are kept
 * unsorted in rawResults and published through uiState sorted by the current order, so changing
 * the order re-sorts locally without searching again. A blank query resets everything to Idle.
 */
package com.telriro.korindo.ui.screens.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.DramaSortOrder
import com.telriro.korindo.core.provider.ProviderRegistry

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ExploreViewModel : ViewModel() {

    private val _uiState = MutableStateFlow<ExploreUiState>(ExploreUiState.Idle)
    val uiState: StateFlow<ExploreUiState> = _uiState.asStateFlow()

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    // ── Sort order in-memory (tidak persist ke disk) ──────
    private val _sortOrder = MutableStateFlow(DramaSortOrder.DEFAULT)
    val sortOrder: StateFlow<DramaSortOrder> = _sortOrder.asStateFlow()

    // Hasil mentah dari ProviderRegistry, disimpan untuk re-sort saat filter berubah
    private var rawResults: List<Drama> = emptyList()

    private var searchJob: Job? = null

    fun setSortOrder(order: DramaSortOrder) {
        _sortOrder.value = order
        // Only re-publishes when results exist; during Idle, Loading or Error the new order just
        // waits for the next search.
        if (rawResults.isNotEmpty()) {
            _uiState.value = ExploreUiState.Success(applySort(rawResults, order))
        }
    }

    private fun applySort(list: List<Drama>, order: DramaSortOrder): List<Drama> = when (order) {
        DramaSortOrder.DEFAULT -> list
        // Lowercasing makes ordering case-insensitive, e.g. "apple" comes before "Banana" instead
        // of after it.
        DramaSortOrder.A_TO_Z  -> list.sortedBy { it.title.lowercase() }
        DramaSortOrder.Z_TO_A  -> list.sortedByDescending { it.title.lowercase() }
    }

    fun onQueryChange(newQuery: String) {
        _query.value = newQuery
        // Cancelling the previous job debounces typing: typing "a" then "ab" within 500 ms drops
        // the "a" search during its delay.
        searchJob?.cancel()
        if (newQuery.isBlank()) {
            _uiState.value = ExploreUiState.Idle
            rawResults = emptyList()
            return
        }
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            delay(500L)
            _uiState.value = ExploreUiState.Loading
            rawResults = emptyList()
            try {
                val data = ProviderRegistry.searchAll(newQuery)
                if (data.isEmpty()) {
                    _uiState.value = ExploreUiState.Error(
                        "Tidak ada drama yang ditemukan untuk '$newQuery'"
                    )
                } else {
                    rawResults = data
                    _uiState.value = ExploreUiState.Success(applySort(data, _sortOrder.value))
                }
            } catch (e: Exception) {
                _uiState.value = ExploreUiState.Error(
                    e.localizedMessage ?: "Terjadi kesalahan saat mencari drama"
                )
            }
        }
    }
}
