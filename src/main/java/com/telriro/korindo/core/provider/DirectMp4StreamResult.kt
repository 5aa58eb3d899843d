package com.telriro.korindo.core.provider

import com.telriro.korindo.core.model.StreamResult

/**
 * Stream result for a direct MP4 link found in DramaidProvider.extractStreams.
 */
internal class DirectMp4StreamResult(private val directMp4: String, private val base: String) {
    /**
     * isHls is always false here; the referer is the provider base plus a trailing slash.
     */
    suspend operator fun invoke(): StreamResult {
        return StreamResult(
            url = directMp4,
            referer = "$base/",
            isHls = false
        )
    }
}
