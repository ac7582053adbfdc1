/*
 * Implements ScheduleDao for the SCHEDULE table. Inserts and updates go through Room entity
 * adapters, both deletes share one execute helper over prepared statements, and both reads share
 * one query helper that builds Schedule objects from cursor rows. The adapters and statements are
 * created once in the constructor and reused. bindSchedule fills the six columns for both insert
 * and update, storing the window list as the converter's string, which query turns back into
 * windows. Each operation first asks Room to check that no suspending transaction is open.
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
import com.galnolor.ledmeknow.room.entity.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method runs on the calling thread. Writes are wrapped in a transaction, so one call is
 * all-or-nothing.
 */
@SuppressWarnings("unchecked")
public final class ScheduleDao_Impl implements ScheduleDao {
  /**
   * Database every statement runs on; writes open and close its transactions.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Schedule> __insertionAdapterOfSchedule;

  /**
   * Update adapter that finds each row by its id.
   */
  private final EntityDeletionOrUpdateAdapter<Schedule> __updateAdapterOfSchedule;

  /**
   * Bound with the requested id on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteScheduleById;

  /**
   * Has no parameters, so execute binds nothing for it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSchedules;

  public ScheduleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // An id of 0 binds NULL through nullif, so a new schedule gets the next AUTOINCREMENT id while
    // an imported one keeps its own.
    this.__insertionAdapterOfSchedule = new EntityInsertionAdapter<Schedule>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a conflicting row, such as a non-zero id already in the table, makes the
        // insert throw and rolls back the whole call.
        return "INSERT OR ABORT INTO `SCHEDULE` (`id`,`notification_led`,`charging_led`,`fully_charged_led`,`low_battery_led`,`day_time_list`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Schedule value) {
        bindSchedule(stmt, value);
      }
    };
    this.__updateAdapterOfSchedule = new EntityDeletionOrUpdateAdapter<Schedule>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with a unique constraint on another row,
        // SQLite deletes that row and lets this update go ahead.
        return "UPDATE OR REPLACE `SCHEDULE` SET `id` = ?,`notification_led` = ?,`charging_led` = ?,`fully_charged_led` = ?,`low_battery_led` = ?,`day_time_list` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Schedule value) {
        bindSchedule(stmt, value);
        // Parameter 7 is the WHERE id, the same value bound as the new id at 1, so a schedule's id
        // never changes here.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteScheduleById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SCHEDULE WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllSchedules = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every schedule is removed.
        final String _query = "DELETE FROM SCHEDULE";
        return _query;
      }
    };
  }

  // Binds the six columns in the order of both statements; the flags are stored as 1 or 0.
  private static void bindSchedule(SupportSQLiteStatement stmt, Schedule value) {
    stmt.bindLong(1, value.getId());
    // Each flag becomes 1 or 0, and query reads any non-zero value back as true.
    stmt.bindLong(2, value.getNotificationLED() ? 1 : 0);
    stmt.bindLong(3, value.getChargingLED() ? 1 : 0);
    stmt.bindLong(4, value.getFullyChargedLED() ? 1 : 0);
    stmt.bindLong(5, value.getLowBatteryLED() ? 1 : 0);
    // The whole window list is stored in the day_time_list column as the single string the
    // converter builds from it.
    stmt.bindString(6, Converters.ScheduleDayTimeListConverter.fromScheduleDayTime(value.getScheduleDayTimeList()));
  }

  @Override
  public void insertSchedule(final Schedule... schedules) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All schedules go in one transaction; a failure on any one rolls back the rest of the call.
      __insertionAdapterOfSchedule.insert(schedules);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSchedule(final Schedule... schedules) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One UPDATE per schedule; a schedule whose id has no row is skipped without error.
      __updateAdapterOfSchedule.handleMultiple(schedules);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteScheduleById(final int id) {
    // Boxed to Integer, which tells execute to bind it as parameter 1.
    execute(__preparedStmtOfDeleteScheduleById, id);
  }

  @Override
  public void deleteAllSchedules() {
    // null tells execute there is no parameter to bind, which fits the unconditional DELETE.
    execute(__preparedStmtOfDeleteAllSchedules, null);
  }

  /**
   * Runs one shared statement in its own transaction. The statement is acquired and bound before
   * the transaction begins and released in finally, so it returns to the pool even when the delete
   * throws.
   */
  private void execute(final SharedSQLiteStatement statement, final Integer id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    if (id != null) _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  @Override
  public List<Schedule> getAllSchedules() {
    // Ordered by ascending id; no rows give an empty list.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM SCHEDULE ORDER BY id asc", 0));
  }

  @Override
  public Schedule getSchedule(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SCHEDULE WHERE id = ? LIMIT 1", 1);
    _statement.bindLong(1, id);
    final List<Schedule> _result = query(_statement);
    // Null when no row has that id; LIMIT 1 keeps at most one row.
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * Shared by both reads; the finally block closes the cursor and releases the pooled query even
   * if a row fails to map.
   */
  private List<Schedule> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNotificationLED = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_led");
      final int _cursorIndexOfChargingLED = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_led");
      final int _cursorIndexOfFullyChargedLED = CursorUtil.getColumnIndexOrThrow(_cursor, "fully_charged_led");
      final int _cursorIndexOfLowBatteryLED = CursorUtil.getColumnIndexOrThrow(_cursor, "low_battery_led");
      final int _cursorIndexOfDayTimeList = CursorUtil.getColumnIndexOrThrow(_cursor, "day_time_list");
      // Presized from the row count; an empty cursor yields an empty list.
      final List<Schedule> _result = new ArrayList<Schedule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The Schedule constructor rebuilds every window from its export string, so the list the
        // converter returns is not kept itself.
        final Schedule _item = new Schedule(_cursor.getInt(_cursorIndexOfNotificationLED) != 0,
                _cursor.getInt(_cursorIndexOfChargingLED) != 0, _cursor.getInt(_cursorIndexOfFullyChargedLED) != 0,
                _cursor.getInt(_cursorIndexOfLowBatteryLED) != 0,
                Converters.ScheduleDayTimeListConverter.toScheduleDayTime(_cursor.getString(_cursorIndexOfDayTimeList)));
        // The constructor takes no id, so it is set afterwards; without this every row read back
        // would have id 0.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
