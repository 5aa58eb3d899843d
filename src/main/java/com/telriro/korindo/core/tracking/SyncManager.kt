package com.telriro.korindo.core.tracking

import android.util.Log
import com.telriro.korindo.KorindoApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Drama scrobble manager (placeholder)
 */
object SyncManager {
    private const val TAG = "KorindoSync"

    /**
     * Scrobble full drama watching progress
     */
    suspend fun scrobbleEpisode(dramaTitle: String, episodeNumber: String = "", episodeTitle: String = "") = withContext(Dispatchers.IO) {
        // Reads the setting's current value once; when it is off, nothing is parsed or logged.
        val isEnabled = KorindoApp.instance.settingsManager.isAutoScrobbleEnabled().value
        if (!isEnabled) {
            return@withContext
        }
        
        val epNum = parseEpisodeNumber(episodeNumber, episodeTitle)
        
        // Zero means neither argument yielded a positive episode number, so the call ends without
        // logging.
        if (epNum <= 0) {
            return@withContext
        }

        Log.d(TAG, "Scrobbling drama episode: $dramaTitle Ep $epNum")
    }

    /**
     * Tries the raw number, then a keyword match in the title, then any standalone number; the
     * first positive value wins, e.g. ("", "Eps 15 - Finale") gives 15. Zeros and digit runs
     * beyond Int range fall through to the next step.
     */
    private fun parseEpisodeNumber(epNumStr: String, epTitle: String): Int {
        // 1. Try parsing raw string: remove all non-digit characters (e.g., "Episode 05" -> "05" -> 5)
        val rawDigits = epNumStr.trim().filter { it.isDigit() }
        val directParsed = rawDigits.toIntOrNull()
        if (directParsed != null && directParsed > 0) return directParsed

        // 2. Fallback: Extract numeric sequence from episode title using regex
        // Matches patterns like "Eps 15", "Episode 15", "Ep 15"
        val matchWithKeyword = Regex("(?i)(?:episode|ep|eps)\\s*(\\d+)").find(epTitle)
        if (matchWithKeyword != null) {
            val num = matchWithKeyword.groupValues[1].toIntOrNull()
            if (num != null && num > 0) return num
        }

        // 3. Final fallback: find any isolated digits at boundaries
        val isolatedMatch = Regex("\\b(\\d+)\\b").find(epTitle)
        if (isolatedMatch != null) {
            val num = isolatedMatch.groupValues[1].toIntOrNull()
            if (num != null && num > 0) return num
        }

        return 0
    }
}
