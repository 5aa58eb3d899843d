/*
 * Turns an (index, episode) key function into an index-only one by fetching the episode from the
 * held list.
 */
package com.telriro.korindo.ui.screens.details

import com.telriro.korindo.core.model.Episode

class DetailsItemKey(
    private val key: (index: Int, item: Episode) -> Any,
    private val items: List<Episode>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
