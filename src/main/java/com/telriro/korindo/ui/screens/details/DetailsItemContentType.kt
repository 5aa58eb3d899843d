/*
 * Maps an item index to a content type: it reads items[index], which throws when out of range,
 * then returns null.
 */
package com.telriro.korindo.ui.screens.details

import com.telriro.korindo.core.model.Episode

class DetailsItemContentType(
    private val items: List<Episode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
