/*
 * Holds one episode's title, URL and epNum, which defaults to 0.
 */
package com.telriro.korindo.core.model

data class Episode(
    val title: String, 
    val epNum: Float = 0f, 
    val url: String
)
