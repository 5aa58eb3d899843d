/*
 * Renders one grid cell for the drama at an index; a tap sends its URL, title and poster URL to
 * onDramaClick.
 */
package com.telriro.korindo.ui.screens.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.ui.components.DramaCard

internal class DramaGridItemContent(
    private val items: List<Drama>,
    private val onDramaClick: (String, String, String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val drama = items[index]
        DramaCard(
            drama = drama,
            onClick = { onDramaClick(drama.url, drama.title, drama.posterUrl ?: "") },
        )
    }
}
