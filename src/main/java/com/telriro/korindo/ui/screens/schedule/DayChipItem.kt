/*
 * Draws one day chip for a lazy list of schedule days. It takes the DailySchedule at the given
 * index and compares that index with the observed selection state and the day name with today's
 * name. It then renders a FilterChip whose click asks the view model to select that index. Because
 * selectedDayIndex.value is read here, every chip recomposes when the selection changes.
 */
package com.telriro.korindo.ui.screens.schedule

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telriro.korindo.core.model.DailySchedule

internal class DayChipItem(
    private val items: List<DailySchedule>,
    private val todayName: String,
    private val viewModel: ScheduleViewModel,
    private val selectedDayIndex: State<Int>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val day = items[index]
        val isSelected = index == selectedDayIndex.value
        // The match ignores case, so a day stored as "monday" still counts as today when todayName
        // is "Monday".
        val isToday = day.day.equals(todayName, ignoreCase = true)
        val dramaCount = day.dramaList.size

        // Keying remember on viewModel and index keeps the same lambda across recompositions until
        // either of them changes.
        val onDayClick = androidx.compose.runtime.remember(viewModel, index) { { viewModel.selectDay(index) } }

        FilterChip(
            selected = isSelected,
            onClick = onDayClick,
            label = {
                Row(
                    modifier = Modifier.wrapContentWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = day.day.replaceFirstChar { it.uppercase() },
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = if (isSelected || isToday) FontWeight.Bold else FontWeight.Normal,
                    )
                    // A day with zero dramas shows only its name, with no spacer and no count.
                    if (dramaCount > 0) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = "($dramaCount)",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (isSelected) MaterialTheme.colorScheme.onPrimary
                            else MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = MaterialTheme.colorScheme.primary,
                selectedLabelColor = MaterialTheme.colorScheme.onPrimary,
            ),
        )
    }
}
