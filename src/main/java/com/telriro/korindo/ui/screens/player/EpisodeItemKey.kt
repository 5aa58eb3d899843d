/*
 * Builds each row's list key by passing the index and the episode at that index to key.
 */
package com.telriro.korindo.ui.screens.player

import com.telriro.korindo.core.model.Episode

internal class EpisodeItemKey(private val key: (Int, Episode) -> Any, private val items: List<Episode>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
