package com.telriro.korindo.core.util

/**
 * Failed checks carry the caller's tag and RELEASES_URL in both link fields.
 */
data class UpdateInfo(
    val hasUpdate: Boolean,
    val latestTag: String,
    val releaseTitle: String,
    val releaseNotes: String,
    val downloadUrl: String,      // direct APK asset URL, or fallback releases page
    val releasePageUrl: String
)
