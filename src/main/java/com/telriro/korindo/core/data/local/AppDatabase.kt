/*
 * Declares the three-table Room database and hands out one shared instance per process. Callers
 * reach the tables only through the three DAO getters, which AppDatabase_Impl answers.
 */
package com.telriro.korindo.core.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.telriro.korindo.core.data.local.dao.DownloadDao
import com.telriro.korindo.core.data.local.dao.DramaDao
import com.telriro.korindo.core.data.local.dao.EpisodeProgressDao
import com.telriro.korindo.core.data.local.entity.DownloadEntity
import com.telriro.korindo.core.data.local.entity.DramaEntity
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity

/**
 * The app's Room database "korindo.db". There is no annotation processor: Room.databaseBuilder
 * finds the hand-written AppDatabase_Impl by name, and that class holds the schema.
 */
@Database(entities = [DramaEntity::class, EpisodeProgressEntity::class, DownloadEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each getter returns the same DAO object for the life of the database instance.
     */
    abstract fun dramaDao(): DramaDao
    abstract fun episodeProgressDao(): EpisodeProgressDao
    abstract fun downloadDao(): DownloadDao

    companion object {
        /**
         * Double-checked locking. The volatile read skips the lock once the database is built. The
         * second check inside synchronized stops two threads that both saw null from building two
         * databases. The application context keeps the singleton from holding an activity.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /** One database for the whole process, built on the application context. */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "korindo.db")
                .build().also { instance = it }
        }
    }
}
