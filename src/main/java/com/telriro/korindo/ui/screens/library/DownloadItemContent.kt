/*
 * Renders one download row for a lazy list: it looks up the download by index and wires its card's
 * play, delete and cancel actions.
 */
package com.telriro.korindo.ui.screens.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telriro.korindo.core.data.local.entity.DownloadEntity

internal class DownloadItemContent(
    private val items: List<DownloadEntity>,
    private val onPlayEpisode: (DownloadEntity) -> Unit,
    private val viewModel: LibraryViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val download = items[index]
        DownloadItemCard(
            download = download,
            onPlay = { onPlayEpisode(download) },
            onDelete = { viewModel.deleteDownload(download.id, download.filePath) },
            onCancel = { viewModel.cancelDownload(download.id) },
        )
    }
}
