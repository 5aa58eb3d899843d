/*
 * Builds the label row inside a day chip: the day name, a circular badge holding the anime count,
 * and an optional rounded today marker. Each colour and the name's weight depend on isSelected.
 * This keeps the contents readable both on the primary-coloured container that DayChipItem gives
 * selected chips and on the unselected chip.
 */
package com.telriro.anindo.ui.screens.schedule

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telriro.anindo.core.model.DailySchedule

/** Day name + anime-count badge + optional "today" marker. */
internal class DayRowContent(
    private val schedule: DailySchedule,
    private val isSelected: Boolean,
    private val isToday: Boolean,
    private val animeCount: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = Row(verticalAlignment = Alignment.CenterVertically) {
        // The name is Bold when selected and Medium otherwise, so the selected chip stands out
        // even before its colours apply.
        Text(
            text       = schedule.day,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        )
        Spacer(Modifier.width(6.dp))
        // On the primary container, onPrimary at 25% alpha gives a faint tint; unselected chips
        // use surfaceVariant instead.
        val badgeBg = if (isSelected) {
            MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.25f)
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        }
        // The CircleShape surface only draws the background, and DayCountBadge supplies the count
        // text itself.
        Surface(modifier = Modifier.padding(2.dp), shape = CircleShape, color = badgeBg) {
            DayCountBadge(animeCount = animeCount, isSelected = isSelected)
        }
        // The spacer and marker are emitted only for today, so other chips end right after the
        // badge.
        if (isToday) {
            Spacer(Modifier.width(4.dp))
            // The marker flips between onPrimary and primary so it contrasts with whichever
            // container colour the chip has.
            val dotColor = if (isSelected) {
                MaterialTheme.colorScheme.onPrimary
            } else {
                MaterialTheme.colorScheme.primary
            }
            Surface(
                modifier = Modifier.padding(start = 2.dp),
                shape = RoundedCornerShape(4.dp),
                color = dotColor,
            ) {
                DayTodayMarker(isSelected = isSelected)
            }
        }
    }
}
