/*
 * Declares the queries on the downloads table: a write that replaces rows by id, a delete by id, a
 * single lookup, and a live list ordered newest first by createdAt.
 */
package com.telriro.korindo.core.data.local.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telriro.korindo.core.data.local.entity.DownloadEntity
import kotlinx.coroutines.flow.Flow

/**
 * Downloaded episodes. DownloadDao_Impl is written by hand (no annotation processor).
 */
interface DownloadDao {
    /**
     * With REPLACE, saving a download whose id already exists overwrites that whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDownload(download: DownloadEntity)

    @Query("DELETE FROM downloads WHERE id = :id")
    suspend fun deleteDownload(id: String)

    /**
     * Returns null when no row has the given id.
     */
    @Query("SELECT * FROM downloads WHERE id = :id LIMIT 1")
    suspend fun getDownload(id: String): DownloadEntity?

    @Query("SELECT * FROM downloads ORDER BY createdAt DESC")
    fun observeAllDownloads(): Flow<List<DownloadEntity>>
}
