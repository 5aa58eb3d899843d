/*
 * Turns an iframe link into a StreamResult. A link that already points at an .m3u8 or .mp4 file
 * returns at once. Otherwise the iframe page is fetched and the first quoted m3u8 URL is used,
 * then the first mp4 URL. If nothing matches or any exception occurs, the iframe URL is returned
 * with the original referer.
 */
package com.telriro.korindo.core.provider

import com.telriro.korindo.core.model.StreamResult
import com.telriro.korindo.core.network.NetworkClient

/**
 * Body of DramaidProvider.resolveIframeStream: looks for an m3u8 or mp4 link in the iframe page.
 */
internal class IframeStreamResolver(private val iframeUrl: String, private val referer: String) {
  suspend operator fun invoke(): StreamResult {
    try {
      // The m3u8 check comes first, so a URL that contains both extensions is treated as HLS.
      if (iframeUrl.contains(".m3u8")) return StreamResult(iframeUrl, referer, isHls = true)
      if (iframeUrl.contains(".mp4")) return StreamResult(iframeUrl, referer, isHls = false)
      val html = NetworkClient.get(iframeUrl, referer = referer)
      val m3u8Pattern = Regex("""["'](https?://[^"']+\.m3u8[^"']*)["']""")
      val mp4Pattern = Regex("""["'](https?://[^"']+\.mp4[^"']*)["']""")
      // A link found inside the page takes the iframe URL as its referer, not the referer passed
      // in.
      m3u8Pattern.find(html)?.let { return StreamResult(it.groupValues[1], iframeUrl, isHls = true) }
      mp4Pattern.find(html)?.let { return StreamResult(it.groupValues[1], iframeUrl, isHls = false) }
      return StreamResult(iframeUrl, referer)
    } catch (e: Exception) {
      return StreamResult(iframeUrl, referer)
    }
  }
}
