package com.telriro.korindo.core.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A bookmarked drama. genres holds the names joined with ", ".
 */
@Entity(tableName = "dramas")
data class DramaEntity(
    @PrimaryKey val id: String,
    val title: String,
    val posterUrl: String,
    val rating: String,
    val type: String,
    val status: String,
    val synopsis: String,
    val genres: String,
    val provider: String,
    val url: String,
    val isBookmarked: Boolean,
    val lastUpdated: Long,
)
