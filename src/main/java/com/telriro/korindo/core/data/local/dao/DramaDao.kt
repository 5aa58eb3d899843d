/*
 * Declares the queries on the dramas table. Both reads keep only rows with isBookmarked = 1 and
 * order them newest first by lastUpdated.
 */
package com.telriro.korindo.core.data.local.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telriro.korindo.core.data.local.entity.DramaEntity
import kotlinx.coroutines.flow.Flow

/**
 * Bookmarked dramas. DramaDao_Impl is written by hand (no annotation processor).
 */
interface DramaDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDrama(drama: DramaEntity)

    /**
     * Removes the row outright, whatever its isBookmarked value.
     */
    @Query("DELETE FROM dramas WHERE id = :id")
    suspend fun deleteDrama(id: String)

    @Query("SELECT * FROM dramas WHERE isBookmarked = 1 ORDER BY lastUpdated DESC")
    suspend fun getBookmarkedDramaList(): List<DramaEntity>

    @Query("SELECT * FROM dramas WHERE isBookmarked = 1 ORDER BY lastUpdated DESC")
    fun observeBookmarkedDramas(): Flow<List<DramaEntity>>

    /**
     * Emits true while a row with this id has isBookmarked = 1, and false otherwise, including
     * when no row with this id exists.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM dramas WHERE id = :id AND isBookmarked = 1)")
    fun isBookmarked(id: String): Flow<Boolean>
}
