/*
 * Maps a list index to its history entry's content type by applying contentType to the item at
 * that index.
 */
package com.telriro.korindo.ui.screens.library

import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity

internal class HistoryContentTypeLambda(
    private val contentType: (EpisodeProgressEntity) -> Any?,
    private val items: List<EpisodeProgressEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
