/*
 * Supplies the database's schema, open logic and DAOs. createOpenHelper wraps a RoomOpenHelper
 * delegate that creates the tables and stamps the identity hash on first creation, then records
 * the opened database and starts the invalidation tracker on every open. The DAOs are built lazily
 * against this instance and share its tracker, which drives their Flows. TABLES is the single list
 * of table names used for dropping, clearing and tracking.
 */
package com.telriro.korindo.core.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.telriro.korindo.core.data.local.dao.DownloadDao_Impl
import com.telriro.korindo.core.data.local.dao.DramaDao_Impl
import com.telriro.korindo.core.data.local.dao.EpisodeProgressDao_Impl

/**
 * Written by hand in place of Room's generated class (Room.databaseBuilder looks it up as
 * <package>.AppDatabase_Impl). The CREATE TABLE statements match the columns the DAO Impls bind
 * and read; a schema change needs a new version and a new identity hash.
 */
@Suppress("ClassName")
class AppDatabase_Impl : AppDatabase() {
    /**
     * Lazy, so each DAO is created once on first request and reused after that.
     */
    private val dramaDao by lazy { DramaDao_Impl(this) }
    private val episodeProgressDao by lazy { EpisodeProgressDao_Impl(this) }
    private val downloadDao by lazy { DownloadDao_Impl(this) }

    override fun dramaDao() = dramaDao
    override fun episodeProgressDao() = episodeProgressDao
    override fun downloadDao() = downloadDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Delegate(1) matches version = 1 on AppDatabase.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `dramas` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `posterUrl` TEXT NOT NULL, `rating` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `synopsis` TEXT NOT NULL, `genres` TEXT NOT NULL, `provider` TEXT NOT NULL, `url` TEXT NOT NULL, `isBookmarked` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `episode_progress` (`episodeUrl` TEXT NOT NULL, `dramaId` TEXT NOT NULL, `dramaTitle` TEXT NOT NULL, `dramaPosterUrl` TEXT NOT NULL, `episodeTitle` TEXT NOT NULL, `episodeNumber` TEXT NOT NULL, `playbackPositionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `lastWatchedAt` INTEGER NOT NULL, PRIMARY KEY(`episodeUrl`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`id` TEXT NOT NULL, `dramaId` TEXT NOT NULL, `dramaTitle` TEXT NOT NULL, `episodeTitle` TEXT NOT NULL, `episodeNumber` INTEGER NOT NULL, `episodeUrl` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `filePath` TEXT NOT NULL, `status` TEXT NOT NULL, `progress` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // Creates room_master_table and stores IDENTITY_HASH in it. On later opens,
                // RoomOpenHelper compares the stored hash with the one passed below.
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                // Runs when Room recreates the schema destructively, dropping every table named in
                // TABLES.
                TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Keeping the opened database and starting the tracker on each open lets write
                // invalidations reach the DAOs' Flows.
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            // Always reports the schema as valid, so an existing file is never rejected at this
            // step. A differing column shows up only when a DAO looks it up by name.
            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    // Every table a Flow observes must be known here, or createFlow fails on subscription.
    override fun createInvalidationTracker() = InvalidationTracker(this, *TABLES)

    /**
     * All deletes share one transaction, so either every table is emptied or, if one delete
     * throws, none are.
     */
    override fun clearAllTables() {
        beginTransaction()
        try {
            TABLES.forEach { openHelper.writableDatabase.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    private companion object {
        const val IDENTITY_HASH = "korindo-schema-1"
        /**
         * Each name must match a CREATE TABLE above, because drop, clear and the invalidation
         * tracker all take their table names from here.
         */
        val TABLES = arrayOf("dramas", "episode_progress", "downloads")
    }
}
