/*
 * Gives every episode row a null content type, after items[i] checks that the index is in range.
 */
package com.telriro.korindo.ui.screens.player

import com.telriro.korindo.core.model.Episode

internal class EpisodeItemContentType(private val items: List<Episode>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        @Suppress("UNUSED_EXPRESSION")
        items[i]
        return null
    }
}
