/*
 * Backs a drama details screen. loadEpisodes starts two coroutines that copy the repository's
 * bookmark and per-episode progress flows into state flows, plus an IO coroutine that fetches
 * details and episodes from a named provider. When that episode list is empty, or loading throws,
 * it retries on other providers by title. currentDrama holds that title and is set by setDramaInfo
 * or by merged details. resolveStream and resolveDownloadStream try the provider's stream
 * candidates in turn, then cross-provider ones, and return the first result with a non-blank url,
 * or null.
 */
package com.telriro.korindo.ui.screens.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.StreamResult
import com.telriro.korindo.core.provider.ProviderRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DetailsViewModel : ViewModel() {

    /**
     * Read once when the view model is built, so KorindoApp.instance must already exist by then.
     */
    private val repository = KorindoApp.instance.repository

    /** UI state for the episode list */
    private val _uiState = MutableStateFlow<DetailsUiState>(DetailsUiState.Loading)
    val uiState: StateFlow<DetailsUiState> = _uiState.asStateFlow()

    private val _isBookmarked = MutableStateFlow(false)
    val isBookmarked: StateFlow<Boolean> = _isBookmarked.asStateFlow()

    /**
     * Keyed by episodeUrl; if two progress rows share a URL, associateBy keeps the last one.
     */
    private val _progressMap = MutableStateFlow<Map<String, EpisodeProgressEntity>>(emptyMap())
    val progressMap: StateFlow<Map<String, EpisodeProgressEntity>> = _progressMap.asStateFlow()

    /** Full drama info including synopsis, year, genres, etc. */
    private val _dramaState = MutableStateFlow<Drama?>(null)
    val dramaState: StateFlow<Drama?> = _dramaState.asStateFlow()

    /**
     * Load episodes for the given drama URL via the appropriate source provider.
     * Also loads bookmark + progress state.
     */
    fun loadEpisodes(dramaUrl: String, providerName: String = "dramaid", dramaId: String = "") {
        // Observe bookmark state
        viewModelScope.launch {
            // Runs on viewModelScope's main dispatcher, so each call resets the screen to Loading
            // before the IO work below can publish a result.
            _uiState.value = DetailsUiState.Loading
            try {
                // collect suspends for as long as the flow keeps emitting, so this coroutine lives
                // until viewModelScope is cancelled. A blank dramaId leaves the bookmark state
                // unchanged.
                if (dramaId.isNotBlank()) {
                    repository.isBookmarked(dramaId).collect { isBookmarked ->
                        _isBookmarked.value = isBookmarked
                    }
                }
            } catch (_: Exception) {}
        }

        // Observe progress map
        viewModelScope.launch {
            // Unlike the bookmark collector, exceptions from this flow are not caught here.
            if (dramaId.isNotBlank()) {
                repository.getProgressForDrama(dramaId).collect { list ->
                    _progressMap.value = list.associateBy { it.episodeUrl }
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // An unknown name falls back to the first registered provider; first() throws on
                // an empty registry, which lands in the outer catch.
                val provider = ProviderRegistry.get(providerName)
                    ?: ProviderRegistry.all().first()

                // Fetch full drama details and merge them into the current drama
                provider.let { p ->
                    try {
                        // Detail failures are swallowed so that episode loading still goes ahead.
                        val fullDetails = p.getDramaDetails(dramaUrl)
                        if (fullDetails != null) {
                            // Blank or missing fetched values keep the current ones; fields not
                            // listed, such as the title, come from currentDrama. Example: current
                            // synopsis "A" with a blank fetched synopsis keeps "A", while a
                            // non-null fetched rating replaces the old one. With no currentDrama,
                            // the fetched drama is used as is.
                            val merged = currentDrama?.copy(
                                posterUrl = if (!fullDetails.posterUrl.isNullOrBlank()) fullDetails.posterUrl else currentDrama?.posterUrl,
                                synopsis = if (!fullDetails.synopsis.isNullOrBlank()) fullDetails.synopsis else currentDrama?.synopsis,
                                rating = fullDetails.rating ?: currentDrama?.rating,
                                genres = if (fullDetails.genres.isNotEmpty()) fullDetails.genres else currentDrama?.genres ?: emptyList(),
                                year = fullDetails.year ?: currentDrama?.year
                            ) ?: fullDetails
                            
                            // Stored before fetching episodes so that the fallback below can use
                            // the fetched title.
                            currentDrama = merged
                            _dramaState.value = merged
                        }
                    } catch (_: Exception) {}
                }

                // Any exception here skips to the catch, which runs its own cross-provider
                // attempt.
                var episodes = provider.getEpisodes(dramaUrl)

                // Cross-Provider Backup Episode Fallback
                if (episodes.isEmpty() && currentDrama != null && currentDrama!!.title.isNotBlank()) {
                    // Drops a case-insensitive "(ongoing)" and every bracketed group, each matched
                    // non-greedily. Example: "Title (Ongoing) [Sub]" becomes "Title  " and then
                    // "Title" after trim.
                    val query = currentDrama!!.title.replace("(?i)\\(ongoing\\)".toRegex(), "").replace("\\[.*?\\]".toRegex(), "").trim()
                    // Only the episode list of the returned pair is used; an empty list keeps the
                    // empty primary result.
                    val (_, fallbackEps) = ProviderRegistry.findCrossProviderEpisodes(query, providerName)
                    if (fallbackEps.isNotEmpty()) {
                        episodes = fallbackEps
                    }
                }

                // Reached with an empty list only after the fallback has also produced nothing.
                if (episodes.isEmpty()) {
                    _uiState.value = DetailsUiState.Error("Daftar episode tidak ditemukan.")
                } else {
                    _uiState.value = DetailsUiState.Success(episodes)
                }
            } catch (e: Exception) {
                // On error, attempt cross-provider backup episode fetch
                val query = currentDrama?.title?.takeIf { it.isNotBlank() }?.replace("(?i)\\(ongoing\\)".toRegex(), "")?.replace("\\[.*?\\]".toRegex(), "")?.trim()
                // query is null when no drama is set or its title is blank, which goes straight to
                // the Error state.
                if (query != null) {
                    try {
                        val (_, fallbackEps) = ProviderRegistry.findCrossProviderEpisodes(query, providerName)
                        if (fallbackEps.isNotEmpty()) {
                            _uiState.value = DetailsUiState.Success(fallbackEps)
                            // Leaves the coroutine so the Error assignment below does not
                            // overwrite the fallback success.
                            return@launch
                        }
                    } catch (_: Exception) {}
                }
                // Fallback failures are swallowed, so the message shown comes from the original
                // exception.
                _uiState.value = DetailsUiState.Error(e.localizedMessage ?: "Gagal memuat episode")
            }
        }
    }

    /**
     * Volatile because setDramaInfo writes it on the main thread while loadEpisodes reads and
     * writes it on an IO thread.
     */
    @Volatile private var currentDrama: Drama? = null

    /**
     * Call this to set drama context (needed for bookmark toggle).
     */
    fun setDramaInfo(drama: Drama) {
        currentDrama = drama
        _dramaState.value = drama
        viewModelScope.launch {
            // Observes by computedId. Each call starts a further collector alongside any started
            // earlier.
            repository.isBookmarked(drama.computedId).collect { _isBookmarked.value = it }
        }
    }

    /**
     * Toggle bookmark for the current drama.
     */
    fun toggleBookmark(fallbackDrama: Drama) {
        // A drama set earlier takes precedence over the argument. The bookmark flag is not changed
        // here; it updates when the observed repository flow emits.
        val drama = currentDrama ?: fallbackDrama
        viewModelScope.launch {
            repository.toggleBookmark(drama)
        }
    }

    /**
     * Resolve stream for a specific episode with provider selection support.
     */
    suspend fun resolveStream(episode: Episode, providerName: String): StreamResult? =
        withContext(Dispatchers.IO) {
        // Same provider choice as loadEpisodes, but here first() on an empty registry throws to
        // the caller.
        val provider = ProviderRegistry.get(providerName)
            ?: ProviderRegistry.all().first()

        // An extraction failure counts as zero candidates, so the cross-provider fallback still
        // runs.
        val candidates = try {
            provider.extractStreams(episode)
        } catch (e: Exception) {
            android.util.Log.e("KorindoStream", "Error extracting streams from $providerName for ${episode.title}", e)
            emptyList()
        }

        android.util.Log.d("KorindoStream", "Found ${candidates.size} stream candidates for ${episode.title} ($providerName)")
        
        // Candidates resolve one at a time in list order. A throw or a null or blank url moves on
        // to the next.
        for (candidate in candidates) {
            try {
                val result = candidate.resolve()
                if (result != null && result.url.isNotBlank()) {
                    android.util.Log.d("KorindoStream", "Success resolving stream from server: ${candidate.server}")
                    return@withContext result
                }
            } catch (e: Throwable) {
                android.util.Log.e("KorindoStream", "Failed candidate: ${candidate.server}", e)
            }
        }

        android.util.Log.w("KorindoStream", "All primary stream candidates failed for ${episode.title}, trying cross-provider fallback")
        
        // Cross-Provider Backup Stream Fallback
        val fallbackCandidates = try {
            // Matches on other providers use the episode title and episode number, excluding
            // providerName; the first element of the pair is ignored.
            val (_, candidates) = ProviderRegistry.findCrossProviderFallback(episode.title, episode.epNum, providerName)
            candidates
        } catch (e: Exception) {
            android.util.Log.e("KorindoStream", "Error in cross-provider fallback", e)
            emptyList()
        }

        for (candidate in fallbackCandidates) {
            try {
                val result = candidate.resolve()
                if (result != null && result.url.isNotBlank()) {
                    android.util.Log.d("KorindoStream", "Success resolving fallback stream from server: ${candidate.server}")
                    return@withContext result
                }
            } catch (e: Throwable) {
                android.util.Log.e("KorindoStream", "Failed fallback candidate: ${candidate.server}", e)
            }
        }

        android.util.Log.e("KorindoStream", "No working stream candidate found for ${episode.title}")
        // Null only after every primary and fallback candidate has failed.
        null
    }

    /**
     * Resolve a stream for downloading, trying non-HLS candidates first.
     */
    suspend fun resolveDownloadStream(episode: Episode, providerName: String): StreamResult? =
        withContext(Dispatchers.IO) {
            val provider = ProviderRegistry.get(providerName)
                ?: ProviderRegistry.all().first()

            val candidates = try {
                provider.extractStreams(episode)
            } catch (e: Exception) {
            android.util.Log.e("KorindoStream", "Error extracting streams for download: ${e.message}", e)
            emptyList()
        }

        android.util.Log.d("KorindoStream", "Found ${candidates.size} stream candidates for download: ${episode.title}")

        // sortedBy is stable, so non-HLS candidates keep their relative order ahead of HLS ones.
        // Example: [hls A, mp4 B, hls C, mp4 D] becomes [B, D, A, C].
        val sortedCandidates = candidates.sortedBy { 
            // Prioritize MP4 sources first (isHls == false)
            if (it.isHls) 1 else 0
        }

        for (candidate in sortedCandidates) {
            try {
                val result = candidate.resolve()
                if (result != null && result.url.isNotBlank()) {
                    android.util.Log.d("KorindoStream", "Success resolving download stream from server: ${candidate.server} (HLS: ${candidate.isHls})")
                    return@withContext result
                }
            } catch (e: Throwable) {
                android.util.Log.e("KorindoStream", "Failed download candidate: ${candidate.server}", e)
            }
        }

        android.util.Log.w("KorindoStream", "All primary download candidates failed for ${episode.title}, trying fallback")
            
            val fallbackCandidates = try {
                val (_, candidates) = ProviderRegistry.findCrossProviderFallback(episode.title, episode.epNum, providerName)
                candidates
            } catch (e: Exception) {
                // Unlike resolveStream, a failure in the fallback lookup is not logged here.
                emptyList()
            }

            // The fallback list gets the same non-HLS-first ordering as the primary list.
            val sortedFallbackCandidates = fallbackCandidates.sortedBy { 
                if (it.isHls) 1 else 0
            }

            for (candidate in sortedFallbackCandidates) {
                try {
                    val result = candidate.resolve()
                    if (result != null && result.url.isNotBlank()) {
                        android.util.Log.d("KorindoStream", "Success resolving fallback download stream: ${candidate.server}")
                        return@withContext result
                    }
                } catch (e: Throwable) {
                    android.util.Log.e("KorindoStream", "Failed fallback download candidate: ${candidate.server}", e)
                }
            }

            android.util.Log.e("KorindoStream", "No working download candidate found for ${episode.title}")
            // Null tells the caller that no download source could be resolved.
            null
        }
}
