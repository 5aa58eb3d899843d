/*
 * Loads the weekly drama schedule from the "dramaid" provider and exposes it as a loading, success
 * or error state. It also exposes the selected day index and the set of bookmarked drama URLs.
 * reload runs once on creation and again on demand. Each run publishes Loading, then either the
 * days, with the selection moved to today, or an error message. The bookmark URLs are mapped from
 * the repository's flow and shared while the screen collects them; sharing stops five seconds
 * after the last collector leaves.
 */
package com.telriro.korindo.ui.screens.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.model.DailySchedule
import com.telriro.korindo.core.provider.ProviderRegistry

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * The screen switches on these three cases. Success always carries a non-empty day list, because
 * reload turns an empty list into Error.
 */
sealed interface ScheduleUiState {
    object Loading : ScheduleUiState
    data class Success(val days: List<DailySchedule>) : ScheduleUiState
    data class Error(val message: String) : ScheduleUiState
}

/**
 * Holds the schedule state for the screen. All writes go through reload and selectDay.
 */
class ScheduleViewModel : ViewModel() {

    /**
     * Starts as Loading, so the first frame shows the spinner before reload publishes a result.
     */
    private val _uiState = MutableStateFlow<ScheduleUiState>(ScheduleUiState.Loading)
    val uiState: StateFlow<ScheduleUiState> = _uiState.asStateFlow()

    /**
     * Today's name as the provider spells its days ("Senin".."Minggu"). Calendar counts from
     * Sunday = 1.
     */
    val todayName: String = listOf("Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu")[
        Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]

    /**
     * Index into the Success day list, starting at 0. reload overwrites it on every successful
     * load.
     */
    private val _selectedDayIndex = MutableStateFlow(0)
    val selectedDayIndex: StateFlow<Int> = _selectedDayIndex.asStateFlow()

    /** URLs of the bookmarked dramas; schedule cards compare their own url against it. */
    val bookmarkedUrls: StateFlow<Set<String>> = KorindoApp.instance.repository.getBookmarkedDramas()
        .map { list -> list.map { it.url }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    init {
        // The fetch starts as soon as the view model is created, so the screen never waits for a
        // first call.
        reload()
    }

    /**
     * Stores the index unchecked. The screen reads it with getOrNull, so a value past the end
     * shows the empty message.
     */
    fun selectDay(index: Int) { _selectedDayIndex.value = index }

    /**
     * Fetches the week again (also the drawer's "Check for Schedule Updates"). Each load selects
     * today again, or the first day when today is not listed.
     */
    fun reload() {
        // The provider call runs on the IO dispatcher. MutableStateFlow values may be set from any
        // thread, so the state is written from here directly.
        viewModelScope.launch(Dispatchers.IO) {
            // Publishing Loading first makes a reload from a shown schedule bring the spinner
            // back.
            _uiState.value = ScheduleUiState.Loading
            _uiState.value = try {
                // A provider missing from the registry (null) and a schedule with no days both end
                // up as an empty list.
                val days = ProviderRegistry.get("dramaid")?.getSchedule().orEmpty()
                if (days.isEmpty()) {
                    ScheduleUiState.Error("Jadwal tidak ditemukan. Periksa koneksi internet Anda.")
                } else {
                    // The match ignores case. If todayName is "Rabu" and the days run "Senin",
                    // "Selasa", "Rabu", the index is 2. If no day matches, indexOfFirst gives -1,
                    // which is coerced to 0. The index is set before Success is published, so the
                    // first frame of the list already shows today.
                    _selectedDayIndex.value =
                        days.indexOfFirst { it.day.equals(todayName, ignoreCase = true) }.coerceAtLeast(0)
                    ScheduleUiState.Success(days)
                }
            } catch (e: Exception) {
                // Any exception from the provider becomes an Error state. When the exception has
                // no localized message, a fixed fallback text is used.
                ScheduleUiState.Error(e.localizedMessage ?: "Gagal memuat jadwal")
            }
        }
    }
}
