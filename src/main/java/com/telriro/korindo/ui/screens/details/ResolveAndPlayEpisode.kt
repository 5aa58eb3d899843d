/*
 * Resolves one episode's stream. On a usable URL it loads the drama's episode list into the shared
 * PlaybackQueue and then asks the caller to start playback; otherwise it shows a toast.
 * onResolvingChange(false) runs as soon as resolution returns, before either branch.
 */
package com.telriro.korindo.ui.screens.details

import android.content.Context
import android.widget.Toast

import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.player.PlaybackQueue

internal suspend fun resolveAndPlayEpisode(
    viewModel: DetailsViewModel,
    episode: Episode,
    providerName: String,
    activeDrama: Drama,
    state: DetailsUiState,
    onPlayEpisode: (String, String, String, String) -> Unit,
    context: Context,
    onResolvingChange: (Boolean) -> Unit
) {
    val video = viewModel.resolveStream(episode, providerName)
    onResolvingChange(false)
    if (video?.url?.isNotBlank() == true) {
        // Queue is filled before playback starts, beginning at the played episode. State must be
        // Success here, or the cast throws.
        PlaybackQueue.setQueue(
            dramaId = activeDrama.computedId,
            dramaTitle = activeDrama.title,
            posterUrl = activeDrama.posterUrl ?: "",
            provider = providerName,
            episodeList = (state as DetailsUiState.Success).episodes,
            startIndex = state.episodes.indexOf(episode)
        )
        // Arguments in order: stream URL, episode title, episode page URL, then referer, falling
        // back to the page URL.
        onPlayEpisode(video.url, episode.title, episode.url, video.referer ?: episode.url)
    } else {
        Toast.makeText(context, "Gagal memuat server video episode ini", Toast.LENGTH_SHORT).show()
    }
}
