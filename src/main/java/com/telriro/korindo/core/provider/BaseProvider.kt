package com.telriro.korindo.core.provider

import com.telriro.korindo.core.model.DailySchedule
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.StreamCandidate

/**
 * Contract every drama provider must implement.
 */
abstract class BaseProvider {

    /**
     * Subclasses must supply everything except getDramaDetails and getSchedule, which default to
     * null and an empty list.
     */
    abstract val name: String
    abstract val displayName: String

    /** Returns the base URL of this provider. */
    abstract suspend fun getBaseUrl(forceRefresh: Boolean = false): String

    /**
     * List of drama currently airing / ongoing.
     */
    abstract suspend fun getOngoing(): List<Drama>

    /**
     * Search drama by query.
     */
    abstract suspend fun search(query: String): List<Drama>

    /**
     * Resolve full drama details from a drama page URL.
     * Open to override — default returns null.
     */
    open suspend fun getDramaDetails(dramaUrl: String): Drama? = null

    /**
     * List all episodes for a drama.
     */
    abstract suspend fun getEpisodes(dramaUrl: String): List<Episode>

    /**
     * Extract all available stream links for an episode.
     */
    abstract suspend fun extractStreams(episode: Episode): List<StreamCandidate>

    /** Fetch the schedule — optional, default empty. */
    open suspend fun getSchedule(): List<DailySchedule> = emptyList()
}
