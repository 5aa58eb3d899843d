/*
 * Resolves a stream link to the address that really serves it, using one HEAD request on the IO
 * dispatcher. Callers get a string or null and never an exception, so a network failure looks the
 * same as a refused link.
 */
package com.telriro.korindo.core.provider.extractor

import com.telriro.korindo.core.network.NetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/** Follows stream links without downloading the media. */
object MediaStreamExtractor {

    /**
     * Asks for the link's headers only (HEAD, redirects not followed), so the media itself is never
     * fetched. A redirect gives its target, a direct answer the link itself, anything else null.
     */
    suspend fun resolveRedirectUrl(url: String, referer: String): String? = withContext(Dispatchers.IO) {
        try {
            // Copies the shared client's settings but turns redirects off. Otherwise OkHttp would
            // follow a 3xx itself, and the redirect status and its Location header would never be
            // seen here.
            val client = NetworkClient.getClient().newBuilder().followRedirects(false).followSslRedirects(false).build()
            val request = Request.Builder().url(url).head().header("Referer", referer).build()
            client.newCall(request).execute().use { response ->
                when {
                    response.isRedirect -> response.header("Location")?.let { url.toHttpUrl().resolve(it)?.toString() }
                    response.isSuccessful -> url
                    else -> null
                }
            }
        } catch (_: Exception) {
            null
        }
    }
}
