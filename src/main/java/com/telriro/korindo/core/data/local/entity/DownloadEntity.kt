package com.telriro.korindo.core.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One downloaded episode. status is "PENDING", "RUNNING", "COMPLETED", "FAILED" or "CANCELLED";
 * progress runs from 0 to 100.
 */
@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey val id: String,
    val dramaId: String,
    val dramaTitle: String,
    val episodeTitle: String,
    val episodeNumber: Int,
    val episodeUrl: String,
    val streamUrl: String,
    val filePath: String,
    val status: String,
    val progress: Int,
    val createdAt: Long,
)
