/*
 * Renders the watch-history row for the episode at an index, forwarding taps to onHistoryClick.
 */
package com.telriro.korindo.ui.screens.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity

internal class HistoryItemContent(
    private val items: List<EpisodeProgressEntity>,
    private val onHistoryClick: (EpisodeProgressEntity) -> Unit,
    private val itemToDelete: MutableState<EpisodeProgressEntity?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        HistoryItemCard(
            episode = episode,
            onClick = { onHistoryClick(episode) },
            onDelete = { itemToDelete.value = episode },
        )
    }
}
