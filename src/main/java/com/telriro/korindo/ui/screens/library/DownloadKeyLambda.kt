/*
 * Maps a list index to a lazy-list key by applying key to the download at that index.
 */
package com.telriro.korindo.ui.screens.library

import com.telriro.korindo.core.data.local.entity.DownloadEntity

internal class DownloadKeyLambda(
    private val key: (DownloadEntity) -> Any,
    private val items: List<DownloadEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
