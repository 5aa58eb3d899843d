/*
 * Fetches ongoing dramas from the configured provider, falling back to the other registered
 * providers when that yields nothing, and exposes the outcome as observable UI state. The unsorted
 * result is kept so changing the sort order re-sorts locally without refetching.
 */
package com.telriro.korindo.ui.screens.ongoing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.DramaSortOrder
import com.telriro.korindo.core.provider.ProviderRegistry

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class OngoingViewModel : ViewModel() {

    private val _uiState = MutableStateFlow<OngoingUiState>(OngoingUiState.Loading)
    val uiState: StateFlow<OngoingUiState> = _uiState.asStateFlow()

    private val _sortOrder = MutableStateFlow(DramaSortOrder.DEFAULT)
    val sortOrder: StateFlow<DramaSortOrder> = _sortOrder.asStateFlow()

    /**
     * Last successful result in provider order; empty until a load succeeds.
     */
    private var rawList: List<Drama> = emptyList()

    /**
     * Starts loading as soon as the view model is created.
     */
    init {
        loadOngoing()
    }

    /**
     * Before any load succeeds the order is only stored; loadOngoing applies it later.
     */
    fun setSortOrder(order: DramaSortOrder) {
        _sortOrder.value = order
        if (rawList.isNotEmpty()) {
            _uiState.value = OngoingUiState.Success(applySort(rawList, order))
        }
    }

    /**
     * Compares lowercased titles, so "b", "A" sorts A_TO_Z as "A", "b"; DEFAULT keeps provider
     * order.
     */
    private fun applySort(list: List<Drama>, order: DramaSortOrder): List<Drama> = when (order) {
        DramaSortOrder.DEFAULT -> list
        DramaSortOrder.A_TO_Z  -> list.sortedBy { it.title.lowercase() }
        DramaSortOrder.Z_TO_A  -> list.sortedByDescending { it.title.lowercase() }
    }

    fun loadOngoing() {
        viewModelScope.launch(Dispatchers.IO) {
            _uiState.value = OngoingUiState.Loading
            try {
                val activeName = KorindoApp.instance.settingsManager.defaultProvider.value
                // "all" or an unknown name falls to "dramaid", then the first registered provider;
                // first() throws on an empty registry, and the outer catch reports that as Error.
                val provider = if (activeName != "all")
                    ProviderRegistry.get(activeName) ?: ProviderRegistry.get("dramaid") ?: ProviderRegistry.all().first()
                else
                    ProviderRegistry.get("dramaid") ?: ProviderRegistry.all().first()

                // A failing provider counts as empty so the fallback still runs.
                var list = try { provider.getOngoing() } catch (_: Exception) { emptyList() }

                // Fallback ke semua provider jika default kosong
                if (list.isEmpty()) {
                    // Other providers by case-insensitive name, in registry order; the first
                    // non-empty result wins and failures are skipped.
                    for (p in ProviderRegistry.all().filter {
                        it.name.lowercase() != provider.name.lowercase()
                    }) {
                        try { list = p.getOngoing(); if (list.isNotEmpty()) break }
                        catch (_: Exception) {}
                    }
                }

                if (list.isEmpty()) {
                    _uiState.value = OngoingUiState.Error(
                        "Tidak ada drama ongoing yang ditemukan. Periksa koneksi internet Anda."
                    )
                } else {
                    rawList = list
                    _uiState.value = OngoingUiState.Success(applySort(list, _sortOrder.value))
                }
            } catch (e: Exception) {
                _uiState.value = OngoingUiState.Error(e.localizedMessage ?: "Gagal memuat drama ongoing")
            }
        }
    }
}
