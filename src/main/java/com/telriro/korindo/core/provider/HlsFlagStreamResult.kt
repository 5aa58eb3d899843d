/*
 * Builds a StreamResult for a decoded link, with the referer set to base plus a trailing slash.
 */
package com.telriro.korindo.core.provider

import com.telriro.korindo.core.model.StreamResult

/**
 * Stream result for a decoded link in DramaidProvider.extractStreams.
 */
internal class HlsFlagStreamResult(
    private val decodedUrl: String,
    private val base: String,
    private val isHls: Boolean
) {
    /**
     * The result is HLS if the caller flagged it or the URL contains ".m3u8".
     */
    suspend operator fun invoke(): StreamResult {
        return StreamResult(
            url = decodedUrl,
            referer = "$base/",
            isHls = isHls || decodedUrl.contains(".m3u8")
        )
    }
}
