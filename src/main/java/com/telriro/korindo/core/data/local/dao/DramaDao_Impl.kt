/*
 * Implements DramaDao against the dramas table. Upsert and delete run through
 * CoroutinesRoom.execute inside a transaction. The bookmarked list and the bookmark check share
 * the private query helper, run either once or wrapped in a Flow that the invalidation tracker
 * runs again after any write to dramas. BOOKMARKED is the one statement behind both the one-shot
 * list and its Flow, so the two always filter and order alike.
 */
package com.telriro.korindo.core.data.local.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteStatement
import com.telriro.korindo.core.data.local.entity.DramaEntity
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * Room access object for the dramas table, written by hand in the style of EpisodeProgressDao_Impl.
 * Writes run inside a transaction. Reads return a one-shot suspend result or a Flow that re-queries
 * when the table changes.
 */
@Suppress("ClassName")
class DramaDao_Impl(private val db: RoomDatabase) : DramaDao {
    /**
     * INSERT OR REPLACE: saving an id that already exists overwrites all twelve columns, including
     * isBookmarked.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<DramaEntity>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `dramas` (`id`,`title`,`posterUrl`,`rating`,`type`,`status`,`synopsis`,`genres`,`provider`,`url`,`isBookmarked`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

        // Bind positions follow the column list in the INSERT above.
        override fun bind(statement: SupportSQLiteStatement, entity: DramaEntity) {
            // The ten text columns bind in INSERT order to positions 1 through 10; for example,
            // provider is position 9 and url is position 10.
            listOf(entity.id, entity.title, entity.posterUrl, entity.rating, entity.type, entity.status,
                entity.synopsis, entity.genres, entity.provider, entity.url)
                .forEachIndexed { i, value -> statement.bindString(i + 1, value) }
            // SQLite has no boolean type, so the flag is stored as 1 or 0, which is the value the
            // bookmark queries below match.
            statement.bindLong(11, if (entity.isBookmarked) 1 else 0)
            statement.bindLong(12, entity.lastUpdated)
        }
    }

    private val deleteStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM dramas WHERE id = ?"
    }

    override suspend fun upsertDrama(drama: DramaEntity) {
        // The true flag dispatches the block on Room's transaction executor before the adapter
        // writes.
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction(Callable { insertionAdapter.insert(drama) })
        })
    }

    override suspend fun deleteDrama(id: String) {
        CoroutinesRoom.execute(db, true, Callable {
            // The shared statement is acquired and bound for each call before the transaction
            // opens.
            val stmt = deleteStatement.acquire()
            stmt.bindString(1, id)
            // Released in finally so the shared statement is returned even when the delete throws.
            try { db.runInTransaction(Callable { stmt.executeUpdateDelete() }) } finally { deleteStatement.release(stmt) }
        })
    }

    /**
     * A cancellable one-shot read of the same rows that observeBookmarkedDramas streams.
     */
    override suspend fun getBookmarkedDramaList(): List<DramaEntity> =
        CoroutinesRoom.execute(db, false, createCancellationSignal(), Callable { query(BOOKMARKED, read = ::readDramas) })

    override fun observeBookmarkedDramas(): Flow<List<DramaEntity>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("dramas"), Callable { query(BOOKMARKED, read = ::readDramas) })

    override fun isBookmarked(id: String): Flow<Boolean> =
        CoroutinesRoom.createFlow(db, false, arrayOf("dramas"), Callable {
            // EXISTS always yields one row holding 0 or 1. moveToFirst guards against an empty
            // cursor, which reads as false.
            query("SELECT EXISTS(SELECT 1 FROM dramas WHERE id = ? AND isBookmarked = 1)", id) { it.moveToFirst() && it.getInt(0) != 0 }
        })

    /** Runs one query with its arguments bound in order, and returns the pooled statement after the read. */
    private fun <T> query(sql: String, vararg args: String, read: (Cursor) -> T): T {
        // One pooled slot per argument, bound 1-based in order; for isBookmarked, the single id
        // fills slot 1.
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, arg -> statement.bindString(i + 1, arg) }
        try {
            // The cursor is closed by use, and the finally returns the pooled statement even when
            // read throws.
            return db.query(statement).use(read)
        } finally {
            statement.release()
        }
    }

    /** Columns are looked up by name, so a renamed or dropped column fails here instead of misreading. */
    private fun readDramas(c: Cursor): List<DramaEntity> {
        // isBookmarked at i[10] is read back as true for any non-zero value, and lastUpdated at
        // i[11] as a long.
        val i = listOf("id", "title", "posterUrl", "rating", "type", "status", "synopsis", "genres", "provider",
            "url", "isBookmarked", "lastUpdated").map { getColumnIndexOrThrow(c, it) }
        return buildList {
            while (c.moveToNext()) add(DramaEntity(c.getString(i[0]), c.getString(i[1]), c.getString(i[2]),
                c.getString(i[3]), c.getString(i[4]), c.getString(i[5]), c.getString(i[6]), c.getString(i[7]),
                c.getString(i[8]), c.getString(i[9]), c.getInt(i[10]) != 0, c.getLong(i[11])))
        }
    }

    private companion object {
        const val BOOKMARKED = "SELECT * FROM dramas WHERE isBookmarked = 1 ORDER BY lastUpdated DESC"
    }
}
