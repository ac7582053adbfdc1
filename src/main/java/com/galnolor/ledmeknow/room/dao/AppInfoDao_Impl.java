/*
 * Implements AppInfoDao against a RoomDatabase by binding each AppInfo field to a numbered SQL
 * parameter and reading cursor columns back into AppInfo objects. The constructor builds three
 * reusable statement holders around the same database: an insertion adapter, an update adapter and
 * a shared delete statement. Each write method wraps its work in a transaction that commits only
 * if setTransactionSuccessful is reached before an exception. Each read method acquires a
 * RoomSQLiteQuery, runs it through DBUtil.query and maps the rows, then closes the cursor and
 * releases the query in finally. Booleans are stored as 0/1 integers, and nullable Boolean and
 * Integer fields map to SQL NULL in both directions.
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

import com.galnolor.ledmeknow.room.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Write helpers are created once in the constructor and reused across calls, while each read
 * builds its RoomSQLiteQuery fresh per call.
 */
@SuppressWarnings("unchecked")
public final class AppInfoDao_Impl implements AppInfoDao {
  /**
   * Database that every statement and query runs against; it also owns the transactions that the
   * write methods begin and end.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR ABORT statement and its binding; its insert call runs the statement once
   * for each entity passed.
   */
  private final EntityInsertionAdapter<AppInfo> __insertionAdapterOfAppInfo;

  /**
   * Holds the UPDATE OR REPLACE statement; handleMultiple runs it for each entity, matching the
   * row through the WHERE package_name parameter.
   */
  private final EntityDeletionOrUpdateAdapter<AppInfo> __updateAdapterOfAppInfo;

  /**
   * Delete-by-package statement that is acquired before each use and released afterwards so that
   * later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAppInfoByPackageName;

  /**
   * Only wires the three statement holders to the database; nothing is executed against it here.
   */
  public AppInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppInfo = new EntityInsertionAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes parameter positions 1 to 15, and bind must follow it exactly;
        // adding a column means changing both this list and every bind index. OR ABORT makes a
        // constraint conflict throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `APP_INFO` (`package_name`,`app_name`,`enabled`,`color`,`screen_on`,`disable_with_dnd`,`shape`,`show_for`,`hide_for`,`stroke_width`,`width`,`height`,`left`,`top`,`radius`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppInfo value) {
        // An absent string goes through bindNull, so the column receives SQL NULL rather than a
        // text value.
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppName());
        }
        final int _tmp;
        // enabled is a primitive boolean, so it is never NULL: true binds 1 and false binds 0.
        _tmp = value.isEnabled() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // color is a primitive int, so it is always bound and has no null branch.
        stmt.bindLong(4, value.getColor());
        final Integer _tmp_1;
        // screen_on keeps three states: null binds SQL NULL, true binds 1 and false binds 0, and
        // the Integer step keeps null distinct from false.
        if (value.isScreenOn() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isScreenOn() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2;
        // disable_with_dnd uses the same three-state mapping at position 6.
        if (value.isDisableWithDND() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isDisableWithDND() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        // shape is a string column and follows the same null rule as the two names.
        if (value.getShape() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getShape());
        }
        // The remaining Integer fields share one pattern: null binds SQL NULL, and any other value
        // is widened to a long, so a width of 40 binds 40 at position 11.
        if (value.getShowFor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getShowFor());
        }
        if (value.getHideFor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getHideFor());
        }
        if (value.getStrokeWidth() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getStrokeWidth());
        }
        if (value.getWidth() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getWidth());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getHeight());
        }
        if (value.getLeft() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getLeft());
        }
        if (value.getTop() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTop());
        }
        // Position 15 is the last of the fifteen placeholders in createQuery; bind indexes and
        // placeholders must stay equal in number.
        if (value.getRadius() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getRadius());
        }
      }
    };
    this.__updateAdapterOfAppInfo = new EntityDeletionOrUpdateAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // The SET list has the same order as the insert, so positions 1 to 15 bind identically,
        // and position 16 is the WHERE key. Under SQLite's OR REPLACE, a row that would break a
        // uniqueness constraint is deleted so that this update can go ahead.
        return "UPDATE OR REPLACE `APP_INFO` SET `package_name` = ?,`app_name` = ?,`enabled` = ?,`color` = ?,`screen_on` = ?,`disable_with_dnd` = ?,`shape` = ?,`show_for` = ?,`hide_for` = ?,`stroke_width` = ?,`width` = ?,`height` = ?,`left` = ?,`top` = ?,`radius` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppInfo value) {
        // Positions 1 to 15 repeat the insert binding and must be kept in step with it.
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppName());
        }
        final int _tmp;
        _tmp = value.isEnabled() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getColor());
        final Integer _tmp_1;
        if (value.isScreenOn() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isScreenOn() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.isDisableWithDND() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isDisableWithDND() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        if (value.getShape() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getShape());
        }
        if (value.getShowFor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getShowFor());
        }
        if (value.getHideFor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getHideFor());
        }
        if (value.getStrokeWidth() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getStrokeWidth());
        }
        if (value.getWidth() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getWidth());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getHeight());
        }
        if (value.getLeft() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getLeft());
        }
        if (value.getTop() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTop());
        }
        if (value.getRadius() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getRadius());
        }
        // The WHERE parameter reuses the entity's own package name, the same value bound into SET,
        // so an update changes other columns but never moves a row to another key; a name that
        // matches no row updates nothing.
        if (value.getPackageName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPackageName());
        }
      }
    };
    this.__preparedStmtOfDeleteAppInfoByPackageName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound on each call to deleteAppInfoByPackageName.
        final String _query = "DELETE FROM APP_INFO WHERE package_name = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAppInfo(final AppInfo... customAppInfo) {
    // RoomDatabase guard that throws when a suspending transaction is in progress; it runs before
    // any transaction is begun.
    __db.assertNotSuspendingTransaction();
    // One transaction covers every entity in the varargs. With three entities where the second
    // conflicts, ABORT throws, setTransactionSuccessful is skipped and endTransaction rolls back
    // the first insert as well. An empty array commits without writing anything.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppInfo.insert(customAppInfo);
      __db.setTransactionSuccessful();
    } finally {
      // Sitting in finally, endTransaction always closes the transaction, and it commits only if
      // setTransactionSuccessful ran.
      __db.endTransaction();
    }
  }

  @Override
  public void updateAppInfo(final AppInfo... customAppInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once for each entity. The affected-row count it returns is discarded, so a
      // caller cannot tell whether any row matched.
      __updateAdapterOfAppInfo.handleMultiple(customAppInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAppInfoByPackageName(final String packageName) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement, which is released in finally so that the next call can reuse it
    // even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAppInfoByPackageName.acquire();
    int _argIndex = 1;
    // A null name binds NULL, and because package_name = NULL is never true in SQL, nothing is
    // deleted in that case.
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      // Deleting a name that has no row is not an error; the returned count is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAppInfoByPackageName.release(_stmt);
    }
  }

  @Override
  public List<AppInfo> getAllAppInfo() {
    final String _sql = "SELECT * FROM APP_INFO ORDER BY app_name asc";
    // Zero bind slots, since this query takes no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The null last argument passes no cancellation signal, so the query runs to completion once
    // started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if an expected column is absent from the result, for example after a schema change that
      // drops one.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_on");
      final int _cursorIndexOfDisableWithDND = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_with_dnd");
      final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "shape");
      final int _cursorIndexOfShowFor = CursorUtil.getColumnIndexOrThrow(_cursor, "show_for");
      final int _cursorIndexOfHideFor = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_for");
      final int _cursorIndexOfStrokeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_width");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "left");
      final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      // The list is sized from getCount so it is not regrown; an empty table gives an empty list,
      // never null.
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        // package_name, app_name and color are passed to the constructor, and every other field is
        // filled through a setter afterwards.
        _item = new AppInfo(_tmpPackageName,_tmpAppName,_tmpColor);
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        // Any non-zero value reads as true, so a stored 1 gives true and 0 gives false.
        _tmpEnabled = _tmp != 0;
        _item.setEnabled(_tmpEnabled);
        final Boolean _tmpScreenOn;
        final Integer _tmp_1;
        // isNull is checked before getInt so that a NULL column becomes a null Boolean instead of
        // being read as a number; a stored 0 gives false and 1 gives true.
        if (_cursor.isNull(_cursorIndexOfScreenOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfScreenOn);
        }
        if (_tmp_1 == null) {
          _tmpScreenOn = null;
        } else {
          _tmpScreenOn = _tmp_1 != 0;
        }
        _item.setScreenOn(_tmpScreenOn);
        final Boolean _tmpDisableWithDND;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisableWithDND)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisableWithDND);
        }
        if (_tmp_2 == null) {
          _tmpDisableWithDND = null;
        } else {
          _tmpDisableWithDND = _tmp_2 != 0;
        }
        _item.setDisableWithDND(_tmpDisableWithDND);
        final String _tmpShape;
        _tmpShape = _cursor.getString(_cursorIndexOfShape);
        _item.setShape(_tmpShape);
        final Integer _tmpShowFor;
        // Each nullable Integer column keeps NULL as null rather than 0, so a stored 0 and a
        // missing value stay distinct.
        if (_cursor.isNull(_cursorIndexOfShowFor)) {
          _tmpShowFor = null;
        } else {
          _tmpShowFor = _cursor.getInt(_cursorIndexOfShowFor);
        }
        _item.setShowFor(_tmpShowFor);
        final Integer _tmpHideFor;
        if (_cursor.isNull(_cursorIndexOfHideFor)) {
          _tmpHideFor = null;
        } else {
          _tmpHideFor = _cursor.getInt(_cursorIndexOfHideFor);
        }
        _item.setHideFor(_tmpHideFor);
        final Integer _tmpStrokeWidth;
        if (_cursor.isNull(_cursorIndexOfStrokeWidth)) {
          _tmpStrokeWidth = null;
        } else {
          _tmpStrokeWidth = _cursor.getInt(_cursorIndexOfStrokeWidth);
        }
        _item.setStrokeWidth(_tmpStrokeWidth);
        final Integer _tmpWidth;
        if (_cursor.isNull(_cursorIndexOfWidth)) {
          _tmpWidth = null;
        } else {
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        }
        _item.setWidth(_tmpWidth);
        final Integer _tmpHeight;
        if (_cursor.isNull(_cursorIndexOfHeight)) {
          _tmpHeight = null;
        } else {
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        }
        _item.setHeight(_tmpHeight);
        final Integer _tmpLeft;
        if (_cursor.isNull(_cursorIndexOfLeft)) {
          _tmpLeft = null;
        } else {
          _tmpLeft = _cursor.getInt(_cursorIndexOfLeft);
        }
        _item.setLeft(_tmpLeft);
        final Integer _tmpTop;
        if (_cursor.isNull(_cursorIndexOfTop)) {
          _tmpTop = null;
        } else {
          _tmpTop = _cursor.getInt(_cursorIndexOfTop);
        }
        _item.setTop(_tmpTop);
        final Integer _tmpRadius;
        if (_cursor.isNull(_cursorIndexOfRadius)) {
          _tmpRadius = null;
        } else {
          _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
        }
        _item.setRadius(_tmpRadius);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both normal return and exceptions: the cursor is closed, and release hands the
      // RoomSQLiteQuery back to Room's shared pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppInfo getAppInfo(final String packageName) {
    final String _sql = "SELECT * FROM APP_INFO WHERE package_name = ? LIMIT 1";
    // One bind slot, for the package name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, which matches no row, so the method then returns null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_on");
      final int _cursorIndexOfDisableWithDND = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_with_dnd");
      final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "shape");
      final int _cursorIndexOfShowFor = CursorUtil.getColumnIndexOrThrow(_cursor, "show_for");
      final int _cursorIndexOfHideFor = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_for");
      final int _cursorIndexOfStrokeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_width");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "left");
      final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final AppInfo _result;
      // moveToFirst is false when no row matches, and the else branch then yields null; with LIMIT
      // 1, at most one row can be read.
      if(_cursor.moveToFirst()) {
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _result = new AppInfo(_tmpPackageName,_tmpAppName,_tmpColor);
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        _result.setEnabled(_tmpEnabled);
        final Boolean _tmpScreenOn;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfScreenOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfScreenOn);
        }
        if (_tmp_1 == null) {
          _tmpScreenOn = null;
        } else {
          _tmpScreenOn = _tmp_1 != 0;
        }
        _result.setScreenOn(_tmpScreenOn);
        final Boolean _tmpDisableWithDND;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisableWithDND)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisableWithDND);
        }
        if (_tmp_2 == null) {
          _tmpDisableWithDND = null;
        } else {
          _tmpDisableWithDND = _tmp_2 != 0;
        }
        _result.setDisableWithDND(_tmpDisableWithDND);
        final String _tmpShape;
        _tmpShape = _cursor.getString(_cursorIndexOfShape);
        _result.setShape(_tmpShape);
        final Integer _tmpShowFor;
        if (_cursor.isNull(_cursorIndexOfShowFor)) {
          _tmpShowFor = null;
        } else {
          _tmpShowFor = _cursor.getInt(_cursorIndexOfShowFor);
        }
        _result.setShowFor(_tmpShowFor);
        final Integer _tmpHideFor;
        if (_cursor.isNull(_cursorIndexOfHideFor)) {
          _tmpHideFor = null;
        } else {
          _tmpHideFor = _cursor.getInt(_cursorIndexOfHideFor);
        }
        _result.setHideFor(_tmpHideFor);
        final Integer _tmpStrokeWidth;
        if (_cursor.isNull(_cursorIndexOfStrokeWidth)) {
          _tmpStrokeWidth = null;
        } else {
          _tmpStrokeWidth = _cursor.getInt(_cursorIndexOfStrokeWidth);
        }
        _result.setStrokeWidth(_tmpStrokeWidth);
        final Integer _tmpWidth;
        if (_cursor.isNull(_cursorIndexOfWidth)) {
          _tmpWidth = null;
        } else {
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        }
        _result.setWidth(_tmpWidth);
        final Integer _tmpHeight;
        if (_cursor.isNull(_cursorIndexOfHeight)) {
          _tmpHeight = null;
        } else {
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        }
        _result.setHeight(_tmpHeight);
        final Integer _tmpLeft;
        if (_cursor.isNull(_cursorIndexOfLeft)) {
          _tmpLeft = null;
        } else {
          _tmpLeft = _cursor.getInt(_cursorIndexOfLeft);
        }
        _result.setLeft(_tmpLeft);
        final Integer _tmpTop;
        if (_cursor.isNull(_cursorIndexOfTop)) {
          _tmpTop = null;
        } else {
          _tmpTop = _cursor.getInt(_cursorIndexOfTop);
        }
        _result.setTop(_tmpTop);
        final Integer _tmpRadius;
        if (_cursor.isNull(_cursorIndexOfRadius)) {
          _tmpRadius = null;
        } else {
          _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
        }
        _result.setRadius(_tmpRadius);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAllPackageNames() {
    final String _sql = "SELECT package_name FROM APP_INFO";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty table gives an empty list.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 needs no name lookup because the query selects only package_name; the list order
        // is not defined, since the SQL has no ORDER BY.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
