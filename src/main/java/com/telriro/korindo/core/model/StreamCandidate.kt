/*
 * Pairs server and quality labels with a suspend function that fetches the stream later and may
 * return null.
 */
package com.telriro.korindo.core.model

data class StreamCandidate(
    val server: String,
    val quality: String,
    val isHls: Boolean = false,
    val resolve: suspend () -> StreamResult?
)
