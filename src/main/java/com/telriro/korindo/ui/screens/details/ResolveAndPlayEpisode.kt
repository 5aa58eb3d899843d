package com.telriro.korindo.ui.screens.details

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.player.PlaybackQueue

internal suspend fun resolveAndPlayEpisode(
    viewModel: DetailsViewModel,
    firstEpisode: Episode,
    providerName: String,
    activeDrama: Drama,
    state: DetailsUiState,
    onPlayEpisode: (String, String, String, String) -> Unit,
    context: Context,
    isResolving: MutableState<Boolean>
) {
    val video = viewModel.resolveStream(firstEpisode, providerName)
    // Cleared before branching, so the loading flag drops whether resolution succeeds or fails.
    isResolving.value = false
    if (video?.url?.isNotBlank() == true) {
        // Queue is filled before playback starts, beginning at index 0. State must be Success
        // here, or the cast throws.
        PlaybackQueue.setQueue(
            dramaId = activeDrama.computedId,
            dramaTitle = activeDrama.title,
            dramaPoster = activeDrama.posterUrl ?: "",
            providerName = providerName,
            episodes = (state as DetailsUiState.Success).episodes,
            currentIndex = 0
        )
        // Without a resolved referer, the episode page URL is sent in its place.
        onPlayEpisode(video.url, firstEpisode.title, firstEpisode.url, video.referer ?: firstEpisode.url)
    } else {
        Toast.makeText(context, "Gagal memuat server video episode ini", Toast.LENGTH_SHORT).show()
    }
}
