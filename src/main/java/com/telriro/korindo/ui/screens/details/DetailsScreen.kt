/*
 * Shows one drama's detail page. It builds a fallback Drama from the navigation arguments, asks
 * DetailsViewModel to load episodes, and draws a spinner, an error message or a scrolling list of
 * header, play button, synopsis, episodes and support card. Screen data comes from the view
 * model's flows, collected as Compose state, and the view model's drama is used over the fallback
 * whenever it is non-null. Two local states are set by PlayButton and EpisodeItem through
 * callbacks: isResolving lays a spinner over the page, and castTargetData opens the cast dialog.
 */
package com.telriro.korindo.ui.screens.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.ui.components.CastDeviceDialog

/**
 * Only dramaUrl and the two callbacks are required, and the other arguments have defaults. The
 * default viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
 * recompositions share one view model.
 */
@Composable
fun DetailsScreen(
    dramaUrl: String,
    dramaId: String = "",
    title: String = "Detail Drama",
    posterUrl: String = "",
    providerName: String = "dramaid",
    onBackClick: () -> Unit,
    onPlayEpisode: (streamUrl: String, episodeTitle: String, episodeUrl: String, referer: String) -> Unit,
    onSupportClick: () -> Unit = {},
    viewModel: DetailsViewModel = viewModel()
) {
    // Each collectAsState subscribes to a view model flow and recomposes the screen on every new
    // value.
    val uiState by viewModel.uiState.collectAsState()
    val isBookmarked by viewModel.isBookmarked.collectAsState()
    val progressMap by viewModel.progressMap.collectAsState()
    val displayDrama by viewModel.dramaState.collectAsState()
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // These are kept with remember, not rememberSaveable, so they survive recomposition but are
    // reset when the activity is recreated.
    var isResolving by remember { mutableStateOf(false) }
    // A null value means no cast dialog is shown.
    var castTargetData by remember { mutableStateOf<CastEpisodeData?>(null) }

    // When dramaId is blank, the id falls back to the String hash of dramaUrl, which is the same
    // on every run for the same URL.
    val fallbackDrama = remember(dramaUrl, dramaId, title, posterUrl, providerName) {
        Drama(
            url = dramaUrl,
            title = title,
            posterUrl = posterUrl,
            provider = providerName,
            id = dramaId.ifBlank { dramaUrl.hashCode().toString() }
        )
    }

    // The effect restarts only when dramaUrl, providerName or dramaId change. A new title or
    // posterUrl rebuilds fallbackDrama without reloading. setDramaInfo runs before loadEpisodes,
    // so the view model holds the drama before the episode request starts.
    LaunchedEffect(dramaUrl, providerName, dramaId) {
        viewModel.setDramaInfo(fallbackDrama)
        viewModel.loadEpisodes(dramaUrl, providerName, fallbackDrama.computedId)
    }

    Scaffold(
        topBar = {
            DetailsTopBar(
                drama = displayDrama ?: fallbackDrama,
                onBackClick = onBackClick,
                viewModel = viewModel,
                isBookmarked = isBookmarked
            )
        }
    ) { paddingValues ->
        val currentDrama = displayDrama ?: fallbackDrama
        
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // uiState is a delegated property, so it is copied into a local val to let the when
            // branches smart-cast it to each state type.
            when (val state = uiState) {
                is DetailsUiState.Loading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                is DetailsUiState.Success -> {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        item {
                            // The header gets the posterUrl argument as passed, not the poster of
                            // currentDrama.
                            DetailsHeader(currentDrama, posterUrl)
                        }

                        // The play button needs at least one episode, and it always starts from
                        // the first one in the list. With an empty list, only the header,
                        // synopsis, episodes header and support card appear.
                        if (state.episodes.isNotEmpty()) {
                            val firstEp = state.episodes.first()
                            item {
                                PlayButton(
                                    coroutineScope = coroutineScope,
                                    viewModel = viewModel,
                                    firstEp = firstEp,
                                    providerName = providerName,
                                    fallbackDrama = currentDrama,
                                    state = state,
                                    onPlayEpisode = onPlayEpisode,
                                    context = context,
                                    onResolvingChange = { isResolving = it },
                                    isBookmarked = isBookmarked,
                                    onCastTarget = { castTargetData = it }
                                )
                            }
                        }

                        // The synopsis item is skipped when the text is null, empty or whitespace
                        // only.
                        val synopsis = currentDrama.synopsis
                        if (!synopsis.isNullOrBlank()) {
                            item {
                                Synopsis(currentDrama)
                            }
                        }

                        item {
                            EpisodesHeader(state)
                        }

                        // Each row gets its index and the whole list, along with the same
                        // callbacks that PlayButton uses to report resolving and cast targets.
                        itemsIndexed(state.episodes) { index, episode ->
                            EpisodeItem(
                                index = index,
                                episode = episode,
                                episodes = state.episodes,
                                coroutineScope = coroutineScope,
                                viewModel = viewModel,
                                providerName = providerName,
                                fallbackDrama = currentDrama,
                                state = state,
                                onPlayEpisode = onPlayEpisode,
                                context = context,
                                progressMap = progressMap,
                                onResolvingChange = { isResolving = it },
                                onCastTarget = { castTargetData = it }
                            )
                        }

                        // The support card is always the last item, even when there are no
                        // episodes.
                        item {
                            SupportCardItem(onSupportClick)
                        }
                    }
                }
                is DetailsUiState.Error -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = state.message, color = MaterialTheme.colorScheme.error)
                    }
                }
            }
            
            // This Box comes after the when block inside the outer Box, so it is drawn on top of
            // whatever state is showing while a stream is being resolved.
            if (isResolving) {
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        }

        // The dialog is shown while castTargetData is set, and dismissing it clears the value. It
        // passes a fixed 0L as dramaId.
        castTargetData?.let { data ->
            CastDeviceDialog(
                episodeTitle = data.title,
                videoUrl = data.videoUrl,
                posterUrl = data.posterUrl,
                dramaId = 0L,
                referer = data.referer,
                onDismiss = { castTargetData = null }
            )
        }
    }
}
