/*
 * Looks up providers by name and runs calls across them. searchAll merges every provider's search
 * results. The two cross-provider lookups walk the other providers in order until one yields
 * episodes or stream candidates. resolveStream tries one provider's candidates until one gives a
 * usable URL. The cross-provider lookups swallow each provider's exceptions and return null with
 * an empty list when none succeeds.
 */
package com.telriro.korindo.core.provider

import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.StreamCandidate
import com.telriro.korindo.core.model.StreamResult
import kotlinx.coroutines.CancellationException

/**
 * The registered providers by name. Only "dramaid" is registered; the callers' own fallbacks
 * handle the other names.
 */
object ProviderRegistry {

    private val providers: List<BaseProvider> = listOf(DramaidProvider())

    /**
     * Names match ignoring case; null when none matches.
     */
    fun get(name: String): BaseProvider? = providers.firstOrNull { it.name.equals(name, ignoreCase = true) }

    fun all(): List<BaseProvider> = providers

    /**
     * Results of every provider in registry order; a failing provider adds nothing, and when every
     * provider fails the first failure is thrown. A cancelled search stays cancelled.
     */
    suspend fun searchAll(query: String): List<Drama> {
        val failures = mutableListOf<Exception>()
        // Providers are searched one after another. With a single provider, its failure is always
        // rethrown, since failures then equals the provider count.
        val results = providers.flatMap { p ->
            try { p.search(query) } catch (e: CancellationException) { throw e } catch (e: Exception) { failures += e; emptyList() }
        }
        if (failures.size == providers.size) throw failures.first()
        return results
    }

    /**
     * Episodes of the first drama another provider finds for the title, with that drama; an
     * exact title match is preferred over the first result.
     */
    suspend fun findCrossProviderEpisodes(query: String, excludeProvider: String): Pair<Drama?, List<Episode>> {
        for (p in others(excludeProvider)) {
            try {
                val results = p.search(query)
                // A search with no results moves on to the next provider.
                val drama = results.firstOrNull { it.title.equals(query, ignoreCase = true) } ?: results.firstOrNull() ?: continue
                val episodes = p.getEpisodes(drama.url)
                if (episodes.isNotEmpty()) return drama to episodes
            } catch (_: Exception) {}
        }
        return null to emptyList()
    }

    /**
     * Stream candidates of the same episode number from another provider. The drama is searched by
     * the episode title without its "Episode N" part.
     */
    suspend fun findCrossProviderFallback(episodeTitle: String, epNum: Float, excludeProvider: String): Pair<Episode?, List<StreamCandidate>> {
        // For example, "Drama X Episode 5" becomes "Drama X". A title that starts with "Eps"
        // becomes blank and returns at once.
        val query = episodeTitle.replace(Regex("""(?i)\s*\b(episode|eps?)\b.*$"""), "").trim()
        if (query.isBlank()) return null to emptyList()
        for (p in others(excludeProvider)) {
            try {
                val drama = p.search(query).firstOrNull() ?: continue
                // The episode number must match exactly as a Float.
                val episode = p.getEpisodes(drama.url).firstOrNull { it.epNum == epNum } ?: continue
                val candidates = p.extractStreams(episode)
                if (candidates.isNotEmpty()) return episode to candidates
            } catch (_: Exception) {}
        }
        return null to emptyList()
    }

    /** The provider's candidates in order; the first result with a non-blank URL wins. */
    suspend fun resolveStream(episode: Episode, providerName: String): StreamResult? {
        // An unknown name falls back to the first registered provider.
        val provider = get(providerName) ?: providers.first()
        val candidates = try { provider.extractStreams(episode) } catch (_: Exception) { emptyList() }
        for (candidate in candidates) {
            try {
                // Candidates resolve one at a time, so those after the first usable result never
                // run.
                val result = candidate.resolve()
                if (result != null && result.url.isNotBlank()) return result
            } catch (_: Exception) {}
        }
        return null
    }

    private fun others(excludeProvider: String) = providers.filter { !it.name.equals(excludeProvider, ignoreCase = true) }
}
