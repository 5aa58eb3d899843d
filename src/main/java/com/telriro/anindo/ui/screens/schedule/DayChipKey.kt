package com.telriro.anindo.ui.screens.schedule

/** Item key for the day chips: passes the index and its item to [key]. */
internal class DayChipKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
