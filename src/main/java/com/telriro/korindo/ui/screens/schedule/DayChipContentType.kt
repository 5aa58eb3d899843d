/*
 * Supplies the day chips' lazy-row content type for each index; it returns null for every day of
 * the given list.
 */
package com.telriro.korindo.ui.screens.schedule

import com.telriro.korindo.core.model.DailySchedule

internal class DayChipContentType(
    private val items: List<DailySchedule>,
) : (Int) -> Any? {
    /**
     * Every row gets the same null content type. The index lookup still throws if out of range.
     */
    override fun invoke(index: Int): Any? = items[index].let { null }
}
