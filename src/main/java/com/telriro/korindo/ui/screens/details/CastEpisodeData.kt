package com.telriro.korindo.ui.screens.details

/**
 * A resolved episode waiting in the cast dialog; videoUrl is the stream, referer the page it needs.
 */
data class CastEpisodeData(
    val title: String,
    val videoUrl: String,
    val posterUrl: String?,
    val referer: String
)
