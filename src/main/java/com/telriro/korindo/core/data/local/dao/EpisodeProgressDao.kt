/*
 * Declares the watch-history queries on episode_progress, keyed by episodeUrl: a single-row write,
 * lookup and delete; bulk clears; a per-drama stream; and two newest-first history reads.
 */
package com.telriro.korindo.core.data.local.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity
import kotlinx.coroutines.flow.Flow

/**
 * Watch history. Implemented by the committed EpisodeProgressDao_Impl, so it declares exactly the
 * members that file implements (no @Dao: there is no annotation processor).
 */
interface EpisodeProgressDao {
    /**
     * REPLACE on episodeUrl: saving progress for an episode that is already stored overwrites its
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertProgress(progress: EpisodeProgressEntity)

    @Query("DELETE FROM episode_progress WHERE episodeUrl = :episodeUrl")
    suspend fun deleteProgress(episodeUrl: String)

    @Query("DELETE FROM episode_progress")
    suspend fun clearHistory()

    /**
     * Deletes every row whose episodeUrl contains any of the listed substrings; for example, a key
     * ending in ".mp4?t=1" matches '%.mp4?%'.
     */
    @Query("DELETE FROM episode_progress WHERE episodeUrl LIKE '%cloudflarestorage.com%' OR episodeUrl LIKE '%r2.%' OR episodeUrl LIKE '%/api/hls%' OR episodeUrl LIKE '%X-Amz-%' OR episodeUrl LIKE '%.mp4?%'")
    suspend fun cleanupCorruptedStreamHistory()

    @Query("SELECT * FROM episode_progress WHERE episodeUrl = :episodeUrl LIMIT 1")
    suspend fun getProgress(episodeUrl: String): EpisodeProgressEntity?

    @Query("SELECT * FROM episode_progress WHERE dramaId = :dramaId")
    fun observeProgressForDrama(dramaId: String): Flow<List<EpisodeProgressEntity>>

    /**
     * The stream stops at the 50 most recently watched rows, while getAllProgressList below has no
     * limit.
     */
    @Query("SELECT * FROM episode_progress ORDER BY lastWatchedAt DESC LIMIT 50")
    fun observeRecentHistory(): Flow<List<EpisodeProgressEntity>>

    @Query("SELECT * FROM episode_progress ORDER BY lastWatchedAt DESC")
    suspend fun getAllProgressList(): List<EpisodeProgressEntity>
}
