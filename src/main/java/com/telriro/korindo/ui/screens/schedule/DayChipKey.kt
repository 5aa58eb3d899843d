/*
 * Adapts a key function that takes a position and a day to the single-index key lookup of the lazy
 * row.
 */
package com.telriro.korindo.ui.screens.schedule

import com.telriro.korindo.core.model.DailySchedule

internal class DayChipKey(
    private val key: (Int, DailySchedule) -> Any,
    private val items: List<DailySchedule>,
) : (Int) -> Any {
    /**
     * The caller's key function receives both the position and the day at that position.
     */
    override fun invoke(index: Int): Any {
        // An index outside the list throws here, before the caller's key function runs.
        val day = items[index]
        return key(index, day)
    }
}
