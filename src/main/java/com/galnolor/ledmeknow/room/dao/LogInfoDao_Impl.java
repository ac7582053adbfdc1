/*
 * Implements LogInfoDao against Room's database for the LOG_INFO table. Inserts and updates go
 * through Room entity adapters, and a shared DELETE statement removes old rows. Every read goes
 * through one query helper that maps cursor rows to LogInfo objects. The adapters and the
 * statement are built once in the constructor and reused on each call, and bindLogInfo supplies
 * the same five column bindings to both the insert and the update. Before touching the database,
 * each operation asks Room to check that no suspending transaction is open.
 */
package com.galnolor.ledmeknow.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galnolor.ledmeknow.room.entity.Converters;
import com.galnolor.ledmeknow.room.entity.LogInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method runs on the calling thread. Writes are wrapped in a transaction, so one call is
 * all-or-nothing.
 */
@SuppressWarnings("unchecked")
public final class LogInfoDao_Impl implements LogInfoDao {
  /**
   * Database every statement runs against; its begin, mark-successful and end calls bracket each
   * write.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insertLogInfo call; its bind fills one row at a time.
   */
  private final EntityInsertionAdapter<LogInfo> __insertionAdapterOfLogInfo;

  /**
   * Update adapter that finds each row by its id and rewrites all five columns.
   */
  private final EntityDeletionOrUpdateAdapter<LogInfo> __updateAdapterOfLogInfo;

  /**
   * Shared DELETE statement, acquired and released around each deleteOldLogInfo call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldLogInfo;

  public LogInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // An id of 0 binds NULL through nullif, so SQLite picks the next AUTOINCREMENT id.
    this.__insertionAdapterOfLogInfo = new EntityInsertionAdapter<LogInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement and throw. Inside insertLogInfo
        // the transaction then ends without success, so none of that batch is kept.
        return "INSERT OR ABORT INTO `LOG_INFO` (`id`,`uid_key`,`timestamp`,`details`,`current`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogInfo value) {
        bindLogInfo(stmt, value);
      }
    };
    this.__updateAdapterOfLogInfo = new EntityDeletionOrUpdateAdapter<LogInfo>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its id at parameter 6, and id is also set at parameter 1 to the same
        // value, so it never changes.
        return "UPDATE OR ABORT `LOG_INFO` SET `id` = ?,`uid_key` = ?,`timestamp` = ?,`details` = ?,`current` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogInfo value) {
        bindLogInfo(stmt, value);
        // If no row has this id, the update changes nothing and raises no error.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteOldLogInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose stored timestamp is below the bound go. A row with a NULL timestamp
        // stays, since NULL < ? is never true.
        final String _query = "DELETE FROM LOG_INFO WHERE timestamp < ?";
        return _query;
      }
    };
  }

  // Binds the five columns in the order of both statements: id, uid_key, timestamp, details, current.
  private static void bindLogInfo(SupportSQLiteStatement stmt, LogInfo value) {
    stmt.bindLong(1, value.getId());
    if (value.getUidKey() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getUidKey());
    }
    // When the date converter yields null, the column gets NULL instead of a number.
    final Long _tmp = Converters.DateConverter.fromDate(value.getTimestamp());
    if (_tmp == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, _tmp);
    }
    if (value.getDetails() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getDetails());
    }
    // current is stored as 1 or 0, the values the current = 1 and current = 0 filters of the two
    // list queries compare against.
    stmt.bindLong(5, value.isCurrent() ? 1 : 0);
  }

  @Override
  public void insertLogInfo(final LogInfo... logInfos) {
    // Room's guard against a suspending transaction on this thread; it throws rather than
    // proceeding.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction. If any row fails, the exception skips
      // setTransactionSuccessful, and endTransaction rolls back every row of this call.
      __insertionAdapterOfLogInfo.insert(logInfos);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even on failure, so the transaction is always closed; without
      // setTransactionSuccessful it rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void updateLogInfo(final LogInfo... logInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per element, and an element whose id matches no row is
      // skipped silently.
      __updateAdapterOfLogInfo.handleMultiple(logInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LogInfo getLogInfo(final String uidKey) {
    // LIMIT 1 has no ORDER BY, so if several rows share a uid_key, SQLite decides which one
    // returns.
    final String _sql = "SELECT * FROM LOG_INFO WHERE uid_key = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null key binds NULL. uid_key = NULL is never true in SQL, so a null key always gives a
    // null result.
    if (uidKey == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uidKey);
    }
    final List<LogInfo> _result = query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<LogInfo> getAllCurrentLogInfo() {
    // Newest first; 1 is the value bindLogInfo stores for a current entry.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM LOG_INFO WHERE `current` = 1 ORDER BY timestamp desc", 0));
  }

  @Override
  public List<LogInfo> getAllPastLogInfo() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM LOG_INFO WHERE `current` = 0 ORDER BY timestamp desc", 0));
  }

  /**
   * Shared by all three reads. It maps every row to a LogInfo, and the finally block closes the
   * cursor and releases the pooled query even if mapping throws.
   */
  private List<LogInfo> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop; a missing column throws rather than
      // reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUidKey = CursorUtil.getColumnIndexOrThrow(_cursor, "uid_key");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
      // Sized from the row count; no rows give an empty list, never null.
      final List<LogInfo> _result = new ArrayList<LogInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // A NULL timestamp stays null here, where getLong would have read it as 0.
        final Long _tmpTimestamp = _cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getLong(_cursorIndexOfTimestamp);
        // LogInfo has no empty constructor, so the row goes through the four-argument one and
        // the id is set afterwards.
        final LogInfo _item = new LogInfo(Converters.DateConverter.toDate(_tmpTimestamp),
                _cursor.getString(_cursorIndexOfDetails), _cursor.getInt(_cursorIndexOfCurrent) != 0,
                _cursor.getString(_cursorIndexOfUidKey));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // After release the pooled query object may be handed to a later acquire, so _statement must
      // not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteOldLogInfo(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts and released in finally,
    // so it goes back to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldLogInfo.acquire();
    // Compared directly with the stored timestamp, so the value must be in the form the date
    // converter writes.
    _stmt.bindLong(1, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldLogInfo.release(_stmt);
    }
  }
}
