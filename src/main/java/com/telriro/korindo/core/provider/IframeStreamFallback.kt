package com.telriro.korindo.core.provider

import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.StreamResult

/**
 * Resolves an iframe link from DramaidProvider.extractStreams, falling back to the iframe itself.
 */
internal class IframeStreamFallback(private val provider: DramaidProvider, private val iframeUrl: String, private val episode: Episode) {
    suspend operator fun invoke(): StreamResult {
        // A null from resolveIframeStream falls back to the raw iframe URL, so this never returns
        // null.
        return provider.resolveIframeStream(iframeUrl, episode.url)
            ?: StreamResult(url = iframeUrl, referer = episode.url)
    }
}
