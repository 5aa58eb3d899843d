/*
 * Implements DownloadDao against the downloads table. Writes go through CoroutinesRoom.execute,
 * then a transaction, then either the insertion adapter or the shared delete statement. Reads go
 * through the private query helper, which binds string arguments and hands the cursor to
 * readDownloads. observeAllDownloads wraps the same helper in a Flow keyed on the downloads table,
 * so each committed write to that table makes it run again and emit a fresh list.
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
import com.telriro.korindo.core.data.local.entity.DownloadEntity
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * Room access object for the downloads table, written by hand in the style of
 * EpisodeProgressDao_Impl. Writes run inside a transaction. Reads return a one-shot suspend result
 * or a Flow that re-queries when the table changes.
 */
@Suppress("ClassName")
class DownloadDao_Impl(private val db: RoomDatabase) : DownloadDao {
    /**
     * Built once per DAO instance and reused for every upsert. INSERT OR REPLACE means a row whose
     * id already exists is replaced rather than rejected.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<DownloadEntity>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `downloads` (`id`,`dramaId`,`dramaTitle`,`episodeTitle`,`episodeNumber`,`episodeUrl`,`streamUrl`,`filePath`,`status`,`progress`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        // Bind positions follow the column list in the INSERT above.
        override fun bind(statement: SupportSQLiteStatement, entity: DownloadEntity) {
            statement.bindString(1, entity.id)
            statement.bindString(2, entity.dramaId)
            statement.bindString(3, entity.dramaTitle)
            statement.bindString(4, entity.episodeTitle)
            // Int columns are widened to long for SQLite; for example, episodeNumber 3 binds as
            // 3L.
            statement.bindLong(5, entity.episodeNumber.toLong())
            statement.bindString(6, entity.episodeUrl)
            statement.bindString(7, entity.streamUrl)
            statement.bindString(8, entity.filePath)
            statement.bindString(9, entity.status)
            statement.bindLong(10, entity.progress.toLong())
            statement.bindLong(11, entity.createdAt)
        }
    }

    /**
     * One compiled delete reused across calls, so every acquire must be paired with a release.
     */
    private val deleteStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM downloads WHERE id = ?"
    }

    override suspend fun upsertDownload(download: DownloadEntity) {
        // The true flag tells Room this block runs in a transaction, so it is dispatched on Room's
        // transaction executor.
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction(Callable { insertionAdapter.insert(download) })
        })
    }

    override suspend fun deleteDownload(id: String) {
        CoroutinesRoom.execute(db, true, Callable {
            val stmt = deleteStatement.acquire()
            stmt.bindString(1, id)
            // Released in finally so the shared statement is returned even when the delete throws.
            try { db.runInTransaction(Callable { stmt.executeUpdateDelete() }) } finally { deleteStatement.release(stmt) }
        })
    }

    override suspend fun getDownload(id: String): DownloadEntity? =
        CoroutinesRoom.execute(db, false, createCancellationSignal(), Callable {
            query("SELECT * FROM downloads WHERE id = ? LIMIT 1", id, read = ::readDownloads).firstOrNull()
        })

    override fun observeAllDownloads(): Flow<List<DownloadEntity>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("downloads"), Callable {
            query("SELECT * FROM downloads ORDER BY createdAt DESC", read = ::readDownloads)
        })

    /** Runs one query with its arguments bound in order, and returns the pooled statement after the read. */
    private fun <T> query(sql: String, vararg args: String, read: (Cursor) -> T): T {
        // The pooled query is acquired with one slot per argument. Bind indexes are 1-based, so
        // args[0] fills slot 1.
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, arg -> statement.bindString(i + 1, arg) }
        try {
            // use closes the cursor once read returns, and the finally returns the statement to
            // the pool even when read throws.
            return db.query(statement).use(read)
        } finally {
            statement.release()
        }
    }

    /** Columns are looked up by name, so a renamed or dropped column fails here instead of misreading. */
    private fun readDownloads(c: Cursor): List<DownloadEntity> {
        // Indexes are fetched once per cursor and read in constructor order. i[4] is episodeNumber
        // and i[9] is progress, both read as Int.
        val i = listOf("id", "dramaId", "dramaTitle", "episodeTitle", "episodeNumber", "episodeUrl", "streamUrl",
            "filePath", "status", "progress", "createdAt").map { getColumnIndexOrThrow(c, it) }
        return buildList {
            while (c.moveToNext()) add(DownloadEntity(c.getString(i[0]), c.getString(i[1]), c.getString(i[2]),
                c.getString(i[3]), c.getInt(i[4]), c.getString(i[5]), c.getString(i[6]), c.getString(i[7]),
                c.getString(i[8]), c.getInt(i[9]), c.getLong(i[10])))
        }
    }
}
