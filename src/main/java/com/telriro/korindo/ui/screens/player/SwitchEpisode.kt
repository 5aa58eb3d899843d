/*
 * Moves playback to another episode. It raises the switching and buffering flags, pauses the
 * player, saves progress for the episode being left and points the shared PlaybackQueue at the
 * chosen episode. It then resolves a stream on the IO dispatcher. On success it updates the
 * Compose state holders and loads a new media item into the ExoPlayer. On failure it clears
 * buffering and shows a toast.
 */
package com.telriro.korindo.ui.screens.player

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import com.telriro.korindo.core.data.repository.DramaRepository
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.player.PlaybackQueue
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun switchEpisode(
    episode: Episode,
    exoPlayer: ExoPlayer,
    repository: DramaRepository,
    dramaId: String,
    dramaTitle: String,
    posterUrl: String,
    context: Context,
    isSwitchingEpisode: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    switchingStatusText: MutableState<String>,
    currentEpUrl: MutableState<String>,
    duration: MutableLongState,
    currentEpTitle: MutableState<String>,
    currentPosition: MutableLongState,
    currentStreamUrl: MutableState<String>,
    currentReferer: MutableState<String>,
    autoNextDismissed: MutableState<Boolean>,
    countdownRemaining: MutableIntState,
    playbackError: MutableState<String?>,
) {
    isSwitchingEpisode.value = true
    isBuffering.value = true
    switchingStatusText.value = "Menghubungkan ke ${episode.title}..."
    try {
        // A failing pause is ignored so the switch still goes ahead.
        exoPlayer.pause()
    } catch (_: Exception) {}
    
    // Save current progress before switching
    if (currentEpUrl.value.isNotBlank() && duration.longValue > 0) {
        repository.saveEpisodeProgress(
            dramaId, dramaTitle, posterUrl, 
            currentEpUrl.value, currentEpTitle.value, "",
            currentPosition.longValue, duration.longValue
        )
    }

    // Sync PlaybackQueue index to keep it updated
    val episodes = PlaybackQueue.episodes.value
    // Queue entries are matched by URL, and when no entry matches, the queue index is left as it
    // was.
    val newIndex = episodes.indexOfFirst { it.url == episode.url }
    if (newIndex != -1) {
        PlaybackQueue.moveToIndex(newIndex)
    }

    // A null result or a blank URL is treated as failure.
    val result = withContext(Dispatchers.IO) { resolveEpisodeStream(episode) }
    if (result != null && result.url.isNotBlank()) {
        currentStreamUrl.value = result.url
        currentEpTitle.value = episode.title
        currentEpUrl.value = episode.url
        // When the resolver gives no referer, the episode page URL is used instead.
        currentReferer.value = result.referer ?: episode.url
        autoNextDismissed.value = false
        countdownRemaining.intValue = -1
        val isHttp = result.url.startsWith("http://", ignoreCase = true) ||
                result.url.startsWith("https://", ignoreCase = true)
        // Any URL without an http or https scheme is treated as a local path, so "/data/a.mp4"
        // becomes a file URI.
        val uri = if (isHttp) Uri.parse(result.url) else Uri.fromFile(File(result.url))
        // Only URLs containing "/api/hls" or ".m3u8" get an explicit HLS MIME type, and others go
        // through MediaItem.fromUri.
        val mimeType = if (result.url.contains("/api/hls") || result.url.contains(".m3u8"))
            MimeTypes.APPLICATION_M3U8 else null
        val mediaItem = if (mimeType != null)
            MediaItem.Builder().setUri(uri).setMimeType(mimeType).build()
        else
            MediaItem.fromUri(uri)
        playbackError.value = null
        // Zeroing duration means the progress save at the top is skipped until a duration above
        // zero is set again.
        currentPosition.longValue = 0L
        duration.longValue = 0L
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
        exoPlayer.play()
    } else {
        isBuffering.value = false
        Toast.makeText(context, "Gagal memuat video ${episode.title}", Toast.LENGTH_SHORT).show()
    }
    // Both branches reach this point, and on success isBuffering is left true.
    isSwitchingEpisode.value = false
    switchingStatusText.value = ""
}
