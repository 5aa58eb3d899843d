/*
 * Resolves an episode's stream through ProviderRegistry, using the provider currently held in
 * PlaybackQueue, and passes the nullable result through unchanged.
 */
package com.telriro.korindo.ui.screens.player

import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.StreamResult
import com.telriro.korindo.core.player.PlaybackQueue
import com.telriro.korindo.core.provider.ProviderRegistry

suspend fun resolveEpisodeStream(ep: Episode): StreamResult? {
    val provider = PlaybackQueue.provider
    return ProviderRegistry.resolveStream(ep, provider)
}
