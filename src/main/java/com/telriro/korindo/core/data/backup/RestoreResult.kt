package com.telriro.korindo.core.data.backup

/**
 * What a restore wrote: bookmark and history rows, and whether the file held preferences.
 */
data class RestoreResult(val bookmarksCount: Int, val historyCount: Int, val hasPreferences: Boolean)
