package com.telriro.korindo.core.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One watched episode. The constructor order is the one EpisodeProgressDao_Impl reads columns in.
 */
@Entity(tableName = "episode_progress")
data class EpisodeProgressEntity(
    @PrimaryKey val episodeUrl: String,
    val dramaId: String,
    val dramaTitle: String,
    val dramaPosterUrl: String,
    val episodeTitle: String,
    val episodeNumber: String,
    val playbackPositionMs: Long,
    val durationMs: Long,
    val isCompleted: Boolean,
    val lastWatchedAt: Long,
)
