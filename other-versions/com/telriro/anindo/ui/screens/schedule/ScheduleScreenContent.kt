/*
 * Draws the schedule screen body: a search bar that fades in and out, then a branch on the
 * schedule UI state that shows a shimmer placeholder, an error with a retry, or a strip of day
 * chips above the chosen day's anime. All changing data comes in through the State holders passed
 * to the constructor. Reading their values inside invoke makes the content recompose when any of
 * them changes. The selected index picks one day from the loaded schedules. That day's anime are
 * filtered by the search query, converted with toAnime, and shown in AnimeGrid with watch
 * progress, or in an EmptyState whose wording follows AppBranding.
 */
package com.telriro.anindo.ui.screens.schedule

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telriro.anindo.core.branding.AppBranding
import com.telriro.anindo.core.model.Anime
import com.telriro.anindo.core.model.AnimeWatchProgress
import com.telriro.anindo.ui.components.AnimeGrid
import com.telriro.anindo.ui.components.EmptyState
import com.telriro.anindo.ui.components.ErrorState
import com.telriro.anindo.ui.components.ShimmerGrid

// Content of the schedule's pull-to-refresh box: search bar, day selector and the selected day's anime.
private class ScheduleScreenContent(
    private val viewModel: ScheduleViewModel,
    private val selectedDayIndexState: State<Int>,
    private val onAnimeClick: (Anime) -> Unit,
    private val searchExpandedState: MutableState<Boolean>,
    private val searchQueryState: State<String>,
    private val uiStateState: State<ScheduleUiState>,
    private val todayName: String,
    private val progressMapState: State<Map<String, AnimeWatchProgress>>
) {
    /**
     * Because invoke is an operator, an instance is called like a function with the surrounding
     * BoxScope.
     */
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The search bar is composed only while searchExpandedState is true.
            AnimatedVisibility(
                visible = searchExpandedState.value,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                ScheduleSearchBar(viewModel, searchQueryState)
            }
            // Copying the state into a local val lets the when branches smart-cast it, so
            // uiState.message and uiState.schedules resolve.
            val uiState = uiStateState.value
            when (uiState) {
             is ScheduleUiState.Loading -> {
                ShimmerGrid()
            }
             is ScheduleUiState.Error -> {
                // Retry calls loadSchedule with force = true.
                ErrorState(
                    uiState.message,
                    onRetry = { viewModel.loadSchedule(force = true) }
                )
            }
             is ScheduleUiState.Success -> {
                val schedules = uiState.schedules
                val selectedIndex = selectedDayIndexState.value
                // getOrNull yields null when the index is out of range or schedules is empty. For
                // example, index 7 with seven days gives null. Only the day strip and divider are
                // then drawn.
                val currentDay = schedules.getOrNull(selectedIndex)
                LazyRow(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    contentPadding = PaddingValues(
                        horizontal = 16.dp
                    ),
                    reverseLayout = false,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each chip gets the whole list and its index rather than the element, so
                    // ScheduleDayItem reads the day itself and handles selection through the
                    // shared index state.
                    itemsIndexed(schedules) { index, _ ->
                        ScheduleDayItem(
                            schedules = schedules,
                            todayName = todayName,
                            viewModel = viewModel,
                            selectedDayIndexState = selectedDayIndexState,
                            index = index
                        )
                    }
                }
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                )
                if (currentDay != null) {
                    val searchQuery = searchQueryState.value
                    // The filter is recomputed only when the day or the query changes. A blank
                    // query such as "  " keeps the full list. The query "one" matches both "One
                    // Piece" and "Someone", because case is ignored.
                    val filteredAnimeList = remember(currentDay, searchQuery) {
                        if (searchQuery.isBlank()) {
                            currentDay.animeList
                        } else {
                            currentDay.animeList.filter {
                                it.title.contains(searchQuery, ignoreCase = true)
                            }
                        }
                    }
                    // The conversion is cached on the filtered list, so it reruns only when the
                    // filter result changes.
                    val animeList = remember(filteredAnimeList) { filteredAnimeList.map { it.toAnime() } }
                    if (animeList.isEmpty()) {
                        // With Movindo branding, days are treated as categories, so the empty
                        // texts and the icon change to match.
                        val emptyTitle = if (AppBranding.isMovindo()) "Kategori Kosong" else "Tidak Ada Jadwal"
                        val emptyMessage = if (AppBranding.isMovindo()) 
                            "Belum ada ${AppBranding.getContentUnit().lowercase()} di kategori ${currentDay.day}" 
                        else 
                            "Tidak ada jadwal ${AppBranding.getContentUnit().lowercase()} untuk hari ${currentDay.day}"
                        val emptyIcon = if (AppBranding.isMovindo()) Icons.Default.VideoLibrary else Icons.Default.CalendarToday
                        // When a search is active, the "not found" title and message quote the
                        // query and name the current day or category. Otherwise the plain empty
                        // texts are used.
                        EmptyState(
                            title = if (searchQuery.isBlank()) emptyTitle else "${AppBranding.getContentUnit()} Tidak Ditemukan",
                            icon = emptyIcon,
                            message = if (searchQuery.isBlank()) {
                                emptyMessage
                            } else {
                                "Tidak ada ${AppBranding.getContentUnit().lowercase()} dengan judul \"$searchQuery\" di ${if (AppBranding.isMovindo()) "kategori" else "hari"} ${currentDay.day}"
                            },
                        )
                    } else {
                        // Reading progressMapState.value here makes the grid recompose when watch
                        // progress updates.
                        AnimeGrid(
                            animeList = animeList,
                            onAnimeClick = onAnimeClick,
                            modifier = Modifier.fillMaxSize(),
                            progressMap = progressMapState.value
                        )
                    }
                }
            }
            }
        }
    }
}
