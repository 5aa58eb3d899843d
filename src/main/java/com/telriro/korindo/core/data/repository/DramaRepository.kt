/*
 * Sits between the UI and three DAOs taken from one AppDatabase. Bookmarks are Drama objects
 * turned into DramaEntity rows and back. Watch history is EpisodeProgressEntity rows keyed by
 * episode URL, and downloads are DownloadEntity rows passed straight through. Reads return the
 * DAOs' Flows, so screens collecting them update when a row changes, while writes are suspend
 * functions. Bookmarks are keyed by Drama.computedId, so isBookmarked must be given that same id.
 */
package com.telriro.korindo.core.data.repository

import com.telriro.korindo.core.data.local.AppDatabase
import com.telriro.korindo.core.data.local.entity.DownloadEntity
import com.telriro.korindo.core.data.local.entity.DramaEntity
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity
import com.telriro.korindo.core.model.Drama
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Bookmarks, watch history and downloads, read from and written to the app's database.
 */
class DramaRepository(database: AppDatabase) {
    /**
     * The three DAOs are fetched once at construction and reused by every call.
     */
    private val dramaDao = database.dramaDao()
    private val progressDao = database.episodeProgressDao()
    private val downloadDao = database.downloadDao()

    // ── Bookmarks ─────────────────────────────────────────────────────────────

    /** dramaId is the drama's computedId, the key toggleBookmark stores it under. */
    fun isBookmarked(dramaId: String): Flow<Boolean> = dramaDao.isBookmarked(dramaId)

    /** Removes the bookmark when the drama has one, otherwise stores the drama as bookmarked. */
    suspend fun toggleBookmark(drama: Drama) {
        val id = drama.computedId
        // first() takes one snapshot of the bookmark flow, so the choice between delete and insert
        // rests on the state at this moment.
        if (dramaDao.isBookmarked(id).first()) {
            dramaDao.deleteDrama(id)
        } else {
            // Null optional fields are stored as empty strings, and genres as one comma-joined
            // text: [Romance, Comedy] becomes "Romance, Comedy". An empty list is stored as "".
            // Splitting "" yields one blank entry that getBookmarkedDramas filters out, so it
            // reads back as an empty list.
            dramaDao.upsertDrama(
                DramaEntity(
                    id = id,
                    title = drama.title,
                    posterUrl = drama.posterUrl ?: "",
                    rating = drama.rating ?: "",
                    type = drama.type ?: "",
                    status = drama.status ?: "",
                    synopsis = drama.synopsis ?: "",
                    genres = drama.genres.joinToString(", "),
                    provider = drama.provider,
                    url = drama.url,
                    isBookmarked = true,
                    lastUpdated = System.currentTimeMillis()
                )
            )
        }
    }

    /** Newest bookmark first. Blank stored texts come back as null, as on a freshly loaded Drama. */
    fun getBookmarkedDramas(): Flow<List<Drama>> = dramaDao.observeBookmarkedDramas().map { list ->
        list.map { d ->
            Drama(
                title = d.title,
                url = d.url,
                posterUrl = d.posterUrl.ifBlank { null },
                provider = d.provider,
                type = d.type.ifBlank { null },
                status = d.status.ifBlank { null },
                synopsis = d.synopsis.ifBlank { null },
                rating = d.rating.ifBlank { null },
                id = d.id,
                genres = d.genres.split(", ").filter { it.isNotBlank() }
            )
        }
    }

    // ── History ───────────────────────────────────────────────────────────────

    fun getProgressForDrama(dramaId: String): Flow<List<EpisodeProgressEntity>> =
        progressDao.observeProgressForDrama(dramaId)

    /** The 50 most recently watched episodes, newest first. */
    fun getRecentHistory(): Flow<List<EpisodeProgressEntity>> = progressDao.observeRecentHistory()

    /**
     * Stores the position of an episode, replacing its earlier row. The episode number comes from
     * the title ("Episode 3" gives "3"), the episode counts as completed from 90% of a known
     * length on, and it is stamped with the current time. provider is not stored.
     */
    suspend fun saveEpisodeProgress(
        dramaId: String,
        dramaTitle: String,
        posterUrl: String,
        episodeUrl: String,
        episodeTitle: String,
        provider: String,
        positionMs: Long,
        totalMs: Long
    ) {
        // A labelled number is taken first, so "Eps. 12" gives "12" and "Ep 7.5" gives "7.5".
        // Without a label the first number anywhere is used, so "Special 2" gives "2". A title
        // with no digits stores an empty string.
        val episodeNumber = (Regex("""(?i)\b(?:episode|eps|ep)\.?\s*(\d+(?:\.\d+)?)""").find(episodeTitle)?.groupValues?.get(1)
            ?: Regex("""\d+(?:\.\d+)?""").find(episodeTitle)?.value).orEmpty()
        // Each call rewrites the whole row for episodeUrl, so lastWatchedAt moves forward on every
        // save. For example, with totalMs 3,600,000 the episode counts as completed once
        // positionMs reaches 3,240,000. A totalMs of 0 or less never marks it completed.
        progressDao.upsertProgress(
            EpisodeProgressEntity(
                episodeUrl = episodeUrl,
                dramaId = dramaId,
                dramaTitle = dramaTitle,
                dramaPosterUrl = posterUrl,
                episodeTitle = episodeTitle,
                episodeNumber = episodeNumber,
                playbackPositionMs = positionMs,
                durationMs = totalMs,
                isCompleted = totalMs > 0 && positionMs >= totalMs * 0.9,
                lastWatchedAt = System.currentTimeMillis()
            )
        )
    }

    suspend fun clearHistory() = progressDao.clearHistory()

    suspend fun deleteHistory(episodeUrl: String) = progressDao.deleteProgress(episodeUrl)

    /** Drops history rows whose URL is a stream or storage link rather than an episode page. */
    suspend fun cleanupCorruptedHistory() = progressDao.cleanupCorruptedStreamHistory()

    // ── Downloads ─────────────────────────────────────────────────────────────

    fun getAllDownloads(): Flow<List<DownloadEntity>> = downloadDao.observeAllDownloads()

    /**
     * AppDownloadManager writes every state and progress change of one download through here,
     * always with the same id.
     */
    suspend fun saveDownload(download: DownloadEntity) = downloadDao.upsertDownload(download)

    /**
     * Null when no row has the id; cancelDownload uses that to skip unknown ids.
     */
    suspend fun getDownload(id: String): DownloadEntity? = downloadDao.getDownload(id)

    /**
     * Removes, when a path is given, the downloaded file, then the row; the file goes first so a
     * list that no longer shows the row never points at a file still on disk.
     */
    suspend fun deleteDownload(id: String, filePath: String) {
        // A blank path skips the file step and only the row is removed. The result of File.delete
        // is not checked, so a file already gone does not stop the row's removal.
        if (filePath.isNotBlank()) withContext(Dispatchers.IO) { File(filePath).delete() }
        downloadDao.deleteDownload(id)
    }
}
