/*
 * Resolves a download link through MediaStreamExtractor.resolveRedirectUrl, with base plus a
 * trailing slash as the referer. It keeps the original link when that call returns null and marks
 * the result HLS when the final URL contains ".m3u8".
 */
package com.telriro.korindo.core.provider

import com.telriro.korindo.core.model.StreamResult
import com.telriro.korindo.core.provider.extractor.MediaStreamExtractor

/**
 * Follows a redirecting link from DramaidProvider.extractStreams, falling back to the original link.
 */
internal class RedirectStreamResolver(private val downloadUrl: String, private val base: String) {
    suspend operator fun invoke(): StreamResult {
        val resolved = MediaStreamExtractor
            .resolveRedirectUrl(downloadUrl, "$base/")
            ?: downloadUrl
        return StreamResult(
            url = resolved,
            referer = "$base/",
            isHls = resolved.contains(".m3u8")
        )
    }
}
