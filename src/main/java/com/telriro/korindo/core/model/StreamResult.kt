/*
 * Carries a resolved stream URL with an optional referer, extra request headers and an HLS flag.
 */
package com.telriro.korindo.core.model

data class StreamResult(
    val url: String, 
    val referer: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val isHls: Boolean = false
)
