/*
 * Renders one day of the schedule as a selectable chip in a lazy list. It takes the item at the
 * given index and casts it to DailySchedule. It then compares that index with the shared
 * selected-index state and the day name with todayName, and passes the results to DayRowContent as
 * the chip label. Clicks go to a DayChipClick built from the view model and the index.
 */
package com.telriro.anindo.ui.screens.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.telriro.anindo.core.branding.AppBranding
import com.telriro.anindo.core.model.DailySchedule

/** Render a single [FilterChip] for the given day-chip index. */
internal class DayChipItem(
    private val items: List<Any?>,
    private val todayName: String,
    private val viewModel: ScheduleViewModel,
    private val selectedDayIndex: State<Int>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        // The cast throws ClassCastException unless every entry of items is a DailySchedule.
        val day = items[index] as DailySchedule
        // Reading selectedDayIndex.value during composition makes this chip recompose whenever the
        // selection changes.
        val isSelected = index == selectedDayIndex.value
        // When AppBranding.isMovindo() is true, no chip is marked as today; otherwise "monday"
        // matches a todayName of "Monday".
        val isToday = !AppBranding.isMovindo() &&
            day.day.equals(todayName, ignoreCase = true)
        FilterChip(
            selected = isSelected,
            onClick = remember(viewModel, index) {
                DayChipClick(viewModel, index)
            },
            label = DayRowContent(
                schedule = day,
                isSelected = isSelected,
                isToday = isToday,
                animeCount = day.animeList.size,
            ),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = MaterialTheme.colorScheme.primary,
                selectedLabelColor     = MaterialTheme.colorScheme.onPrimary,
            ),
        )
    }
}
