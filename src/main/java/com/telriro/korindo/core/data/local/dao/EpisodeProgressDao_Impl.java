/*
 * Stores and reads per-episode watch progress in the episode_progress table through Room. Writes
 * (upsert, single delete, full clear and pattern cleanup) run as suspending calls inside a write
 * transaction. Each write reuses one statement object built in the constructor. Reads either
 * return once through a suspending call or stream results as a Flow that runs the query again
 * whenever the table changes. Every read maps cursor rows into EpisodeProgressEntity the same way,
 * turning the stored integer flag back into a boolean, and all methods share the one RoomDatabase
 * given to the constructor.
 */
package com.telriro.korindo.core.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EpisodeProgressDao_Impl implements EpisodeProgressDao {
  // Database that every statement, transaction and query below runs against; it is set once in the
  // constructor and never replaced.
  private final RoomDatabase __db;

  // Turns one entity into one INSERT OR REPLACE row; only upsertProgress uses it.
  private final EntityInsertionAdapter<EpisodeProgressEntity> __insertionAdapterOfEpisodeProgressEntity;

  // The three DELETE statements are shared, reusable statements. Each call acquires one, binds it,
  // runs it and releases it, so a later call can reuse the same compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteProgress;

  private final SharedSQLiteStatement __preparedStmtOfClearHistory;

  private final SharedSQLiteStatement __preparedStmtOfCleanupCorruptedStreamHistory;

  public EpisodeProgressDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpisodeProgressEntity = new EntityInsertionAdapter<EpisodeProgressEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes this an upsert. If the new row clashes with an existing row on a unique
        // key the table defines, SQLite removes the old row and inserts this one, so saving the
        // same episode again overwrites it instead of failing. The ten placeholders match, in
        // order, the bind indexes below.
        return "INSERT OR REPLACE INTO `episode_progress` (`episodeUrl`,`dramaId`,`dramaTitle`,`dramaPosterUrl`,`episodeTitle`,`episodeNumber`,`playbackPositionMs`,`durationMs`,`isCompleted`,`lastWatchedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EpisodeProgressEntity entity) {
        // Placeholder indexes start at 1 and must follow the column order in the INSERT text.
        // Swapping two binds would store values in the wrong columns without any error.
        statement.bindString(1, entity.getEpisodeUrl());
        statement.bindString(2, entity.getDramaId());
        statement.bindString(3, entity.getDramaTitle());
        statement.bindString(4, entity.getDramaPosterUrl());
        statement.bindString(5, entity.getEpisodeTitle());
        statement.bindString(6, entity.getEpisodeNumber());
        statement.bindLong(7, entity.getPlaybackPositionMs());
        statement.bindLong(8, entity.getDurationMs());
        // SQLite has no boolean type, so completion is stored as 1 or 0. The readers below turn
        // any non-zero value back into true.
        final int _tmp = entity.isCompleted() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindLong(10, entity.getLastWatchedAt());
      }
    };
    this.__preparedStmtOfDeleteProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The single placeholder is bound to an episode URL at call time. A URL with no stored row
        // deletes nothing, and that is not an error.
        final String _query = "DELETE FROM episode_progress WHERE episodeUrl = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so this removes every stored progress row.
        final String _query = "DELETE FROM episode_progress";
        return _query;
      }
    };
    // Removes rows whose episodeUrl contains any one of five substrings; because they are joined
    // by OR, one match is enough. In LIKE, % matches any run of characters, while '.' and '?' are
    // literal. For example, a URL ending in 'ep1.mp4?token=abc' matches the last pattern, but one
    // ending in 'ep1.mp4' with no query string does not. By default SQLite's LIKE ignores case for
    // ASCII letters.
    this.__preparedStmtOfCleanupCorruptedStreamHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Drops entries whose URL points at a storage or stream link
        final String _query = "DELETE FROM episode_progress WHERE episodeUrl LIKE '%cloudflarestorage.com%' OR episodeUrl LIKE '%r2.%' OR episodeUrl LIKE '%/api/hls%' OR episodeUrl LIKE '%X-Amz-%' OR episodeUrl LIKE '%.mp4?%'";
        return _query;
      }
    };
  }

  // Runs through Room's coroutine path with the transaction flag set, then wraps the single insert
  // in an explicit transaction. Calling setTransactionSuccessful before endTransaction is what
  // commits. If insert throws, that call is skipped and the write is rolled back. Unit.INSTANCE
  // completes the Kotlin suspend call.
  @Override
  public Object upsertProgress(final EpisodeProgressEntity progress,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfEpisodeProgressEntity.insert(progress);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Binds the URL after acquiring the shared statement and before opening the transaction. The
  // outer finally releases the statement even when the delete throws, so a failure cannot leave it
  // checked out. The row count returned by executeUpdateDelete is discarded.
  @Override
  public Object deleteProgress(final String episodeUrl,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProgress.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, episodeUrl);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  // Uses the same acquire, transaction, release pattern as deleteProgress but has no argument to
  // bind. On an empty table it finishes normally after removing nothing.
  @Override
  public Object clearHistory(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearHistory.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearHistory.release(_stmt);
        }
      }
    }, $completion);
  }

  // Runs the pattern delete built in the constructor. Rows that match none of the patterns are
  // untouched, so a second call right after the first removes nothing.
  @Override
  public Object cleanupCorruptedStreamHistory(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCleanupCorruptedStreamHistory.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfCleanupCorruptedStreamHistory.release(_stmt);
        }
      }
    }, $completion);
  }

  // Looks up one row by exact URL and returns null when none exists. The query object is taken
  // from Room's pool before the callable runs, and the finally block returns it to the pool along
  // with closing the cursor. The transaction flag is false because this method only reads.
  @Override
  public Object getProgress(final String episodeUrl,
      final Continuation<? super EpisodeProgressEntity> $completion) {
    final String _sql = "SELECT * FROM episode_progress WHERE episodeUrl = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, episodeUrl);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EpisodeProgressEntity>() {
      @Override
      @Nullable
      public EpisodeProgressEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, so the column order of SELECT *
          // does not matter. A missing column throws rather than reading the wrong field.
          final int _cursorIndexOfEpisodeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeUrl");
          final int _cursorIndexOfDramaId = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaId");
          final int _cursorIndexOfDramaTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaTitle");
          final int _cursorIndexOfDramaPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaPosterUrl");
          final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeTitle");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNumber");
          final int _cursorIndexOfPlaybackPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackPositionMs");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted");
          final int _cursorIndexOfLastWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedAt");
          final EpisodeProgressEntity _result;
          // moveToFirst returns false on an empty result, and that is the only path to a null
          // result. Because of LIMIT 1, at most one row is ever read.
          if (_cursor.moveToFirst()) {
            final String _tmpEpisodeUrl;
            _tmpEpisodeUrl = _cursor.getString(_cursorIndexOfEpisodeUrl);
            final String _tmpDramaId;
            _tmpDramaId = _cursor.getString(_cursorIndexOfDramaId);
            final String _tmpDramaTitle;
            _tmpDramaTitle = _cursor.getString(_cursorIndexOfDramaTitle);
            final String _tmpDramaPosterUrl;
            _tmpDramaPosterUrl = _cursor.getString(_cursorIndexOfDramaPosterUrl);
            final String _tmpEpisodeTitle;
            _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
            final String _tmpEpisodeNumber;
            _tmpEpisodeNumber = _cursor.getString(_cursorIndexOfEpisodeNumber);
            final long _tmpPlaybackPositionMs;
            _tmpPlaybackPositionMs = _cursor.getLong(_cursorIndexOfPlaybackPositionMs);
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final boolean _tmpIsCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
            // Any non-zero stored value reads as completed: 1 or 2 give true, and only 0 gives
            // false.
            _tmpIsCompleted = _tmp != 0;
            final long _tmpLastWatchedAt;
            _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt);
            _result = new EpisodeProgressEntity(_tmpEpisodeUrl,_tmpDramaId,_tmpDramaTitle,_tmpDramaPosterUrl,_tmpEpisodeTitle,_tmpEpisodeNumber,_tmpPlaybackPositionMs,_tmpDurationMs,_tmpIsCompleted,_tmpLastWatchedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, and both happen even if building
          // the entity throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Builds a Flow that runs the query when collected and runs it again whenever Room reports a
  // change to episode_progress. Each run emits a new list, which is empty rather than null when
  // the drama has no rows. The dramaId is bound once here, so watching a different drama needs a
  // new call to this method.
  @Override
  public Flow<List<EpisodeProgressEntity>> observeProgressForDrama(final String dramaId) {
    final String _sql = "SELECT * FROM episode_progress WHERE dramaId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, dramaId);
    // The table-name array is what Room watches for invalidation. A write to any other table does
    // not re-run this query.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"episode_progress"}, new Callable<List<EpisodeProgressEntity>>() {
      @Override
      @NonNull
      public List<EpisodeProgressEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEpisodeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeUrl");
          final int _cursorIndexOfDramaId = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaId");
          final int _cursorIndexOfDramaTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaTitle");
          final int _cursorIndexOfDramaPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaPosterUrl");
          final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeTitle");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNumber");
          final int _cursorIndexOfPlaybackPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackPositionMs");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted");
          final int _cursorIndexOfLastWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedAt");
          // The list is sized from the row count so it does not need to grow as rows are added.
          // The query has no ORDER BY, so rows come in whatever order SQLite returns them.
          final List<EpisodeProgressEntity> _result = new ArrayList<EpisodeProgressEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EpisodeProgressEntity _item;
            final String _tmpEpisodeUrl;
            _tmpEpisodeUrl = _cursor.getString(_cursorIndexOfEpisodeUrl);
            final String _tmpDramaId;
            _tmpDramaId = _cursor.getString(_cursorIndexOfDramaId);
            final String _tmpDramaTitle;
            _tmpDramaTitle = _cursor.getString(_cursorIndexOfDramaTitle);
            final String _tmpDramaPosterUrl;
            _tmpDramaPosterUrl = _cursor.getString(_cursorIndexOfDramaPosterUrl);
            final String _tmpEpisodeTitle;
            _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
            final String _tmpEpisodeNumber;
            _tmpEpisodeNumber = _cursor.getString(_cursorIndexOfEpisodeNumber);
            final long _tmpPlaybackPositionMs;
            _tmpPlaybackPositionMs = _cursor.getLong(_cursorIndexOfPlaybackPositionMs);
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final boolean _tmpIsCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
            _tmpIsCompleted = _tmp != 0;
            final long _tmpLastWatchedAt;
            _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt);
            _item = new EpisodeProgressEntity(_tmpEpisodeUrl,_tmpDramaId,_tmpDramaTitle,_tmpDramaPosterUrl,_tmpEpisodeTitle,_tmpEpisodeNumber,_tmpPlaybackPositionMs,_tmpDurationMs,_tmpIsCompleted,_tmpLastWatchedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The bound query must survive, because call runs again
          // on every table change.
          _cursor.close();
        }
      }

      // Every re-run of call reuses the same bound query, so call cannot release it. The query
      // goes back to the pool only when the garbage collector finalizes this callable object.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Streams at most the 50 most recently watched rows, newest first, and emits again on every
  // change to the table. For example, with 60 rows stored, the 10 with the smallest lastWatchedAt
  // are left out. Rows with equal lastWatchedAt have no defined order between them. The query
  // takes no arguments, which is why 0 is passed to acquire.
  @Override
  public Flow<List<EpisodeProgressEntity>> observeRecentHistory() {
    final String _sql = "SELECT * FROM episode_progress ORDER BY lastWatchedAt DESC LIMIT 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same invalidation and mapping as observeProgressForDrama. Only the SQL text differs:
    // ordering and a row limit instead of a drama filter.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"episode_progress"}, new Callable<List<EpisodeProgressEntity>>() {
      @Override
      @NonNull
      public List<EpisodeProgressEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEpisodeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeUrl");
          final int _cursorIndexOfDramaId = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaId");
          final int _cursorIndexOfDramaTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaTitle");
          final int _cursorIndexOfDramaPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaPosterUrl");
          final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeTitle");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNumber");
          final int _cursorIndexOfPlaybackPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackPositionMs");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted");
          final int _cursorIndexOfLastWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedAt");
          final List<EpisodeProgressEntity> _result = new ArrayList<EpisodeProgressEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EpisodeProgressEntity _item;
            final String _tmpEpisodeUrl;
            _tmpEpisodeUrl = _cursor.getString(_cursorIndexOfEpisodeUrl);
            final String _tmpDramaId;
            _tmpDramaId = _cursor.getString(_cursorIndexOfDramaId);
            final String _tmpDramaTitle;
            _tmpDramaTitle = _cursor.getString(_cursorIndexOfDramaTitle);
            final String _tmpDramaPosterUrl;
            _tmpDramaPosterUrl = _cursor.getString(_cursorIndexOfDramaPosterUrl);
            final String _tmpEpisodeTitle;
            _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
            final String _tmpEpisodeNumber;
            _tmpEpisodeNumber = _cursor.getString(_cursorIndexOfEpisodeNumber);
            final long _tmpPlaybackPositionMs;
            _tmpPlaybackPositionMs = _cursor.getLong(_cursorIndexOfPlaybackPositionMs);
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final boolean _tmpIsCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
            _tmpIsCompleted = _tmp != 0;
            final long _tmpLastWatchedAt;
            _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt);
            _item = new EpisodeProgressEntity(_tmpEpisodeUrl,_tmpDramaId,_tmpDramaTitle,_tmpDramaPosterUrl,_tmpEpisodeTitle,_tmpEpisodeNumber,_tmpPlaybackPositionMs,_tmpDurationMs,_tmpIsCompleted,_tmpLastWatchedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a one-time snapshot of every row, newest first, with no limit, so the list grows with
  // the table. Unlike the Flow methods, it releases its query in finally because call runs only
  // once.
  @Override
  public Object getAllProgressList(final Continuation<? super List<EpisodeProgressEntity>> $completion) {
    final String _sql = "SELECT * FROM episode_progress ORDER BY lastWatchedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EpisodeProgressEntity>>() {
      @Override
      @NonNull
      public List<EpisodeProgressEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEpisodeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeUrl");
          final int _cursorIndexOfDramaId = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaId");
          final int _cursorIndexOfDramaTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaTitle");
          final int _cursorIndexOfDramaPosterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dramaPosterUrl");
          final int _cursorIndexOfEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeTitle");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNumber");
          final int _cursorIndexOfPlaybackPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackPositionMs");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfIsCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted");
          final int _cursorIndexOfLastWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedAt");
          // An empty table gives an empty list, never null, which matches the NonNull annotation
          // on call.
          final List<EpisodeProgressEntity> _result = new ArrayList<EpisodeProgressEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EpisodeProgressEntity _item;
            final String _tmpEpisodeUrl;
            _tmpEpisodeUrl = _cursor.getString(_cursorIndexOfEpisodeUrl);
            final String _tmpDramaId;
            _tmpDramaId = _cursor.getString(_cursorIndexOfDramaId);
            final String _tmpDramaTitle;
            _tmpDramaTitle = _cursor.getString(_cursorIndexOfDramaTitle);
            final String _tmpDramaPosterUrl;
            _tmpDramaPosterUrl = _cursor.getString(_cursorIndexOfDramaPosterUrl);
            final String _tmpEpisodeTitle;
            _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle);
            final String _tmpEpisodeNumber;
            _tmpEpisodeNumber = _cursor.getString(_cursorIndexOfEpisodeNumber);
            final long _tmpPlaybackPositionMs;
            _tmpPlaybackPositionMs = _cursor.getLong(_cursorIndexOfPlaybackPositionMs);
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final boolean _tmpIsCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted);
            _tmpIsCompleted = _tmp != 0;
            final long _tmpLastWatchedAt;
            _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt);
            _item = new EpisodeProgressEntity(_tmpEpisodeUrl,_tmpDramaId,_tmpDramaTitle,_tmpDramaPosterUrl,_tmpEpisodeTitle,_tmpEpisodeNumber,_tmpPlaybackPositionMs,_tmpDurationMs,_tmpIsCompleted,_tmpLastWatchedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because the entity needs no type converters. The only non-primitive
  // mapping, the completion flag, is handled directly in bind and in each read.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
