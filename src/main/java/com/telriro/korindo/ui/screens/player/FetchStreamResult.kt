package com.telriro.korindo.ui.screens.player

import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.StreamResult

/**
 * The stream switchEpisode loads; resolved with the provider PlaybackQueue holds.
 */
suspend fun fetchStreamResult(episode: Episode): StreamResult? = resolveEpisodeStream(episode)
