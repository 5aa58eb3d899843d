/*
 * Holds one schedule entry's title, URL and day, with optional poster, time and episode text.
 */
package com.telriro.korindo.core.model

data class ScheduleDrama(
    val title: String,
    val url: String,
    val day: String,
    val posterUrl: String? = null,
    val time: String? = null,
    val episode: String? = null
)
