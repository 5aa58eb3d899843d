/*
 * Renders one episode row of the details list as a clickable card, looking up the episode's saved
 * progress by URL to style it as watched or not. A remembered EpisodeClickAction is the card's
 * click handler and receives the shared isResolving flag along with the view model, state and
 * onPlayEpisode callback. The card body is EpisodeCardContent, which gets the progress entry and
 * castTargetData.
 */
package com.telriro.korindo.ui.screens.details

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LazyItemScope.DetailsItemContent(
    items: List<Episode>,
    scope: CoroutineScope,
    viewModel: DetailsViewModel,
    providerName: String,
    activeDrama: Drama,
    state: DetailsUiState,
    onPlayEpisode: (SearchResultItem, List<Episode>, Int, String) -> Unit,
    context: Context,
    progressMap: State<Map<String, EpisodeProgressEntity>>,
    isResolving: MutableState<Boolean>,
    castTargetData: MutableState<*>,
    index: Int
) {
    // Throws if index is outside items, so the caller must pass an index taken from the same list.
    val episode = items[index]
    val episodeProgress = progressMap.value[episode.url]
    // A missing progress entry gives null here, and comparing with true counts it as not watched.
    val isWatched = episodeProgress?.isCompleted == true
    // The handler is rebuilt only when one of these keys changes. Otherwise the same instance is
    // kept across recompositions.
    val onCardClick = remember(
        scope, viewModel, episode, providerName, activeDrama, state, index, onPlayEpisode, context
    ) {
        EpisodeClickAction(
            scope, isResolving, viewModel, episode,
            providerName, activeDrama, state, index, onPlayEpisode, context
        )
    }
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
    // Watched episodes get the same surfaceVariant color at half opacity, e.g. alpha 1.0 becomes
    // 0.5, which dims the card.
    val containerColor = if (isWatched) surfaceVariant.copy(alpha = 0.5f) else surfaceVariant
    Card(
        onClick = onCardClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = containerColor)
    ) {
        EpisodeCardContent(
            isWatchedProgress = episodeProgress,
            isWatched = isWatched,
            episode = episode,
            scope = scope,
            context = context,
            viewModel = viewModel,
            providerName = providerName,
            activeDrama = activeDrama,
            castTargetDataDelegate = castTargetData
        )
    }
}
