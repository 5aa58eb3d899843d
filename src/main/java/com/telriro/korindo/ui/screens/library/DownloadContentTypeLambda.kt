/*
 * Maps a list index to its download's content type by applying contentType to the item at that
 * index.
 */
package com.telriro.korindo.ui.screens.library

import com.telriro.korindo.core.data.local.entity.DownloadEntity

internal class DownloadContentTypeLambda(
    private val contentType: (DownloadEntity) -> Any?,
    private val items: List<DownloadEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
