package com.telriro.korindo.core.provider

import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.StreamResult

/**
 * Stream result for a cleaned link in DramaidProvider.extractStreams, referred by the episode page.
 */
internal class CleanUrlStreamResult(private val cleanUrl: String, private val episode: Episode) {
    /**
     * Unlike the other results, the referer here is the episode page, not the provider base.
     */
    suspend operator fun invoke(): StreamResult {
        return StreamResult(
            url = cleanUrl,
            referer = episode.url,
            isHls = cleanUrl.contains(".m3u8")
        )
    }
}
