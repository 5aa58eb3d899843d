/*
 * Draws one drama card in a schedule list from the ScheduleDrama at the given index. The card is
 * marked bookmarked when the drama's url is in the observed set, and taps forward the url, title
 * and poster url.
 */
package com.telriro.korindo.ui.screens.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.telriro.korindo.core.model.ScheduleDrama

internal class DramaItemContent(
    private val items: List<ScheduleDrama>,
    private val onDramaClick: (String, String, String) -> Unit,
    private val bookmarkedUrls: State<Set<String>>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val drama = items[index]
        val isBookmarked = drama.url in bookmarkedUrls.value
        // Click handler is remembered per item, keyed on the callback and the drama.
        val onCardClick = androidx.compose.runtime.remember(onDramaClick, drama) {
            { onDramaClick(drama.url, drama.title, drama.posterUrl ?: "") }
        }
        ScheduleDramaCard(
            drama = drama,
            isBookmarked = isBookmarked,
            onClick = onCardClick,
        )
    }
}
