/*
 * Renders the schedule view model's state: a centred spinner while loading, the error text on
 * failure, and on success a horizontal row of day chips above the list of the selected day's
 * dramas. The day list comes from the success state, while the selected index and the bookmarked
 * URLs come from separate flows of the view model. Picking another day therefore changes only
 * which list is drawn and triggers no new fetch. Drawing a chip or a drama row is handed to helper
 * objects built from these lists and states.
 */
package com.telriro.korindo.ui.screens.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Weekly schedule: a row of day chips with their drama counts, then the selected day's dramas.
 * A card tap passes (dramaUrl, title, posterUrl) to [onDramaClick].
 */
@Composable
fun ScheduleScreen(
    viewModel: ScheduleViewModel,
    onDramaClick: (dramaUrl: String, title: String, posterUrl: String) -> Unit,
) {
    // Only uiState is unwrapped by delegation. The selected index and the bookmarks stay State
    // holders, because those holders are passed on to the helpers below.
    val uiState by viewModel.uiState.collectAsState()
    val selectedDayIndex = viewModel.selectedDayIndex.collectAsState()
    val bookmarkedUrls = viewModel.bookmarkedUrls.collectAsState()

    // Copying the state into a local val lets each branch smart-cast it and read message or days.
    when (val state = uiState) {
        is ScheduleUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        is ScheduleUiState.Error -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            Text(state.message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        }
        is ScheduleUiState.Success -> Column(Modifier.fillMaxSize()) {
            val days = state.days
            // The chip helper gets the whole day list, today's name, the view model and the
            // selected-index State, and is then called once for each lazy item with that item's
            // scope and index.
            val dayChip = DayChipItem(days, viewModel.todayName, viewModel, selectedDayIndex)
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Day names are unique within a week, so they key the chips.
                items(days.size, key = DayChipKey({ _, day -> day.day }, days), contentType = DayChipContentType(days)) { i ->
                    dayChip(this, i)
                }
            }
            // getOrNull turns an index past the end of the list into null. That case falls through
            // to the empty message with a blank day name and does not throw.
            val day = days.getOrNull(selectedDayIndex.value)
            // A day whose dramaList is null is treated the same as a day with no dramas.
            val dramas = day?.dramaList.orEmpty()
            if (dramas.isEmpty()) {
                Text(
                    "Tidak ada jadwal drama untuk hari ${day?.day.orEmpty()}.",
                    modifier = Modifier.padding(24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // The drama row helper receives onDramaClick and the bookmark State, so card taps
                // and bookmark marks are handled there.
                val dramaRow = DramaItemContent(dramas, onDramaClick, bookmarkedUrls)
                // The vertical list lives in the same column below the chips and takes the
                // remaining height of the screen.
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(dramas.size) { i -> dramaRow(this, i) }
                }
            }
        }
    }
}
