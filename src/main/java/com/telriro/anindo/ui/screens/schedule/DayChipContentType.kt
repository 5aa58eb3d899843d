package com.telriro.anindo.ui.screens.schedule

/** Content type for the day chips: every item shares the null type. */
internal class DayChipContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read makes an out-of-range index throw here too.
        items[index]
        return null
    }
}
