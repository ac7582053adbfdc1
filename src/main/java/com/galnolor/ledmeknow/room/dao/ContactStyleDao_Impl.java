/*
 * Maps ContactStyle objects to and from rows of the CONTACT_STYLE table through one RoomDatabase.
 * The constructor builds four reusable statement holders: an insert, an update, a delete by id and
 * a delete of all rows. They share the database handle. Each write method runs one of them inside
 * its own transaction and commits only if no exception escapes, so a failure rolls back every row
 * from that call. The two read methods take a pooled query and find each column's position by name
 * once. They then copy each cursor row, field by field, into a new ContactStyle, turning SQL NULLs
 * into Java nulls and stored integers into Booleans.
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

import com.galnolor.ledmeknow.room.entity.ContactStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method blocks the calling thread and first asserts that the database is not inside
 * a suspending transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactStyleDao_Impl implements ContactStyleDao {
  // Shared by all adapters and statements built in the constructor; it also owns the transactions
  // that each public method opens and closes.
  private final RoomDatabase __db;

  // Writes all 17 columns with INSERT OR ABORT; only insertContactStyle uses it.
  private final EntityInsertionAdapter __insertionAdapterOfContactStyle;

  // Rewrites every column of the row whose id equals the entity's id; only updateContactStyle uses
  // it.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfContactStyle;

  // Holds one compiled delete-by-id statement that each call acquires and then releases, so later
  // calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteContactStyleById;

  // Same acquire/release pattern as the delete-by-id holder, but with no bind arguments.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllContactStyles;

  // No SQL runs here; each holder supplies its query text through createQuery.
  public ContactStyleDao_Impl(RoomDatabase __db) {
    super();
    this.__db = __db;
    this.__insertionAdapterOfContactStyle = new EntityInsertionAdapter<ContactStyle>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL. If id is the table's integer primary key, the
        // database then picks the key itself. Any nonzero id is inserted as given, and a clash
        // with an existing id aborts the statement with an exception.
        return "INSERT OR ABORT INTO `CONTACT_STYLE` (`id`,`style_name`,`app_name`,`app_package`,`contacts_list`,`color`,`screen_on`,`disable_with_dnd`,`shape`,`show_for`,`hide_for`,`stroke_width`,`width`,`height`,`left`,`top`,`radius`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactStyle value) {
        // Placeholders 1 to 17 follow the column order of the INSERT text above. A new column must
        // be added to the query and to these bind indexes together.
        stmt.bindLong(1, value.getId());
        // Each nullable field is checked first, so a Java null is stored as SQL NULL rather than
        // passed to a typed bind call.
        if (value.getStyleName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStyleName());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppName());
        }
        if (value.getAppPackage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppPackage());
        }
        if (value.getContactsList() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContactsList());
        }
        // Color is bound without a null check, unlike the optional numeric fields that follow.
        stmt.bindLong(6, value.getColor());
        // Booleans keep three states: null becomes SQL NULL, true becomes 1 and false becomes 0.
        // For example, screenOn = false binds 0 at index 7.
        final Integer _tmp;
        if (value.isScreenOn() == null) {
          _tmp = null;
        } else {
          _tmp = value.isScreenOn() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        // The same three-state encoding is used for the DND flag at index 8.
        final Integer _tmp_1;
        if (value.isDisableWithDND() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isDisableWithDND() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        if (value.getShape() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getShape());
        }
        // The optional integer settings from show_for through radius bind either their value or
        // NULL, so an unset value stays distinct from a stored 0.
        if (value.getShowFor() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getShowFor());
        }
        if (value.getHideFor() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getHideFor());
        }
        if (value.getStrokeWidth() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getStrokeWidth());
        }
        if (value.getWidth() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getWidth());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getHeight());
        }
        if (value.getLeft() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getLeft());
        }
        if (value.getTop() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getTop());
        }
        if (value.getRadius() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getRadius());
        }
      }
    };
    this.__updateAdapterOfContactStyle = new EntityDeletionOrUpdateAdapter<ContactStyle>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values break a constraint, the conflicting row
        // is replaced instead of the update failing. An entity whose id matches no row changes
        // nothing.
        return "UPDATE OR REPLACE `CONTACT_STYLE` SET `id` = ?,`style_name` = ?,`app_name` = ?,`app_package` = ?,`contacts_list` = ?,`color` = ?,`screen_on` = ?,`disable_with_dnd` = ?,`shape` = ?,`show_for` = ?,`hide_for` = ?,`stroke_width` = ?,`width` = ?,`height` = ?,`left` = ?,`top` = ?,`radius` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactStyle value) {
        // Indexes 1 to 17 are bound exactly as in the insert adapter, so both bind methods must
        // change together with the column list.
        stmt.bindLong(1, value.getId());
        if (value.getStyleName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStyleName());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppName());
        }
        if (value.getAppPackage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppPackage());
        }
        if (value.getContactsList() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContactsList());
        }
        stmt.bindLong(6, value.getColor());
        final Integer _tmp;
        if (value.isScreenOn() == null) {
          _tmp = null;
        } else {
          _tmp = value.isScreenOn() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Integer _tmp_1;
        if (value.isDisableWithDND() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isDisableWithDND() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        if (value.getShape() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getShape());
        }
        if (value.getShowFor() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getShowFor());
        }
        if (value.getHideFor() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getHideFor());
        }
        if (value.getStrokeWidth() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getStrokeWidth());
        }
        if (value.getWidth() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getWidth());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getHeight());
        }
        if (value.getLeft() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getLeft());
        }
        if (value.getTop() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getTop());
        }
        if (value.getRadius() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getRadius());
        }
        // Index 18 fills the WHERE clause. Index 1 carries the same id, so this path never changes
        // a row's key.
        stmt.bindLong(18, value.getId());
      }
    };
    this.__preparedStmtOfDeleteContactStyleById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A delete for an id that has no row affects zero rows and raises no error.
        final String _query = "DELETE FROM CONTACT_STYLE WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllContactStyles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM CONTACT_STYLE";
        return _query;
      }
    };
  }

  // All given styles are inserted in one transaction. If any insert conflicts, the abort exception
  // skips setTransactionSuccessful, and endTransaction rolls back the rows written before it too.
  // An empty array opens and commits an empty transaction.
  @Override
  public void insertContactStyle(final ContactStyle... contactStyle) {
    // Guards against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactStyle.insert(contactStyle);
      // The commit mark is reached only when every row was written.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even after an exception, so the transaction is always closed; without the success
      // mark it rolls back.
      __db.endTransaction();
    }
  }

  // Each style updates the row with its own id, all in one transaction. The affected-row count
  // from handleMultiple is discarded, so callers cannot tell whether any row matched.
  @Override
  public void updateContactStyle(final ContactStyle... contactStyle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfContactStyle.handleMultiple(contactStyle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds the id before opening the transaction. The compiled statement is borrowed from its
  // shared holder and returned in finally, even if the delete throws.
  @Override
  public void deleteContactStyleById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContactStyleById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The deleted-row count is ignored, so an absent id looks the same as a successful delete.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement lets the next acquire hand back the same compiled statement
      // instead of compiling a new one.
      __preparedStmtOfDeleteContactStyleById.release(_stmt);
    }
  }

  // Clears the whole table in one committed transaction, using the same borrow-and-release pattern
  // as the delete by id.
  @Override
  public void deleteAllContactStyles() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllContactStyles.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllContactStyles.release(_stmt);
    }
  }

  // Returns every style in descending id order; for example, ids 3, 7 and 5 come back as 7, 5, 3.
  // An empty table gives an empty list, never null.
  @Override
  public List<ContactStyle> getAllContactStyle() {
    final String _sql = "SELECT * FROM CONTACT_STYLE ORDER BY id desc";
    // The query is borrowed from a shared pool with zero bind slots and is released in finally
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passes no cancellation signal, so the query cannot be cancelled through this call.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // instead of filling the wrong field, and the column order of SELECT * does not matter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStyleName = CursorUtil.getColumnIndexOrThrow(_cursor, "style_name");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "app_package");
      final int _cursorIndexOfContactsList = CursorUtil.getColumnIndexOrThrow(_cursor, "contacts_list");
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
      // Sized to the row count up front, so the list does not grow while being filled.
      final List<ContactStyle> _result = new ArrayList<ContactStyle>(_cursor.getCount());
      // Each row gets a fresh ContactStyle, filled through its setters.
      while(_cursor.moveToNext()) {
        final ContactStyle _item;
        _item = new ContactStyle();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpStyleName;
        _tmpStyleName = _cursor.getString(_cursorIndexOfStyleName);
        _item.setStyleName(_tmpStyleName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final String _tmpAppPackage;
        _tmpAppPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.setAppPackage(_tmpAppPackage);
        final String _tmpContactsList;
        _tmpContactsList = _cursor.getString(_cursorIndexOfContactsList);
        _item.setContactsList(_tmpContactsList);
        final int _tmpColor;
        // Color is read with getInt and no null check, matching how it is bound on write.
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final Boolean _tmpScreenOn;
        final Integer _tmp;
        // Stored flags decode back to three states: NULL gives null, 0 gives false, and any other
        // value gives true. For example, a stored 2 reads as true.
        if (_cursor.isNull(_cursorIndexOfScreenOn)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfScreenOn);
        }
        if (_tmp == null) {
          _tmpScreenOn = null;
        } else {
          _tmpScreenOn = _tmp != 0;
        }
        _item.setScreenOn(_tmpScreenOn);
        final Boolean _tmpDisableWithDND;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDisableWithDND)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDisableWithDND);
        }
        if (_tmp_1 == null) {
          _tmpDisableWithDND = null;
        } else {
          _tmpDisableWithDND = _tmp_1 != 0;
        }
        _item.setDisableWithDND(_tmpDisableWithDND);
        final String _tmpShape;
        _tmpShape = _cursor.getString(_cursorIndexOfShape);
        _item.setShape(_tmpShape);
        final Integer _tmpShowFor;
        // Each optional integer is tested with isNull before getInt, so a NULL column stays null
        // instead of being read as a number.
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
      // The list is returned only after all rows are copied, because the cursor is closed in
      // finally.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released both on success and when an exception
      // is thrown.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one style by id and returns null when no row matches.
  @Override
  public ContactStyle getContactStyle(final int id) {
    final String _sql = "SELECT * FROM CONTACT_STYLE WHERE id = ? LIMIT 1";
    // Pooled query with a single bind slot, which is filled with the id just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStyleName = CursorUtil.getColumnIndexOrThrow(_cursor, "style_name");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "app_package");
      final int _cursorIndexOfContactsList = CursorUtil.getColumnIndexOrThrow(_cursor, "contacts_list");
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
      final ContactStyle _result;
      // moveToFirst returns false on an empty result, which leads to the null branch.
      if(_cursor.moveToFirst()) {
        // Decodes the row field for field as getAllContactStyle does, so the two must be changed
        // together when columns change.
        _result = new ContactStyle();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpStyleName;
        _tmpStyleName = _cursor.getString(_cursorIndexOfStyleName);
        _result.setStyleName(_tmpStyleName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result.setAppName(_tmpAppName);
        final String _tmpAppPackage;
        _tmpAppPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _result.setAppPackage(_tmpAppPackage);
        final String _tmpContactsList;
        _tmpContactsList = _cursor.getString(_cursorIndexOfContactsList);
        _result.setContactsList(_tmpContactsList);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _result.setColor(_tmpColor);
        final Boolean _tmpScreenOn;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfScreenOn)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfScreenOn);
        }
        if (_tmp == null) {
          _tmpScreenOn = null;
        } else {
          _tmpScreenOn = _tmp != 0;
        }
        _result.setScreenOn(_tmpScreenOn);
        final Boolean _tmpDisableWithDND;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDisableWithDND)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDisableWithDND);
        }
        if (_tmp_1 == null) {
          _tmpDisableWithDND = null;
        } else {
          _tmpDisableWithDND = _tmp_1 != 0;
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
        // Callers must handle null for an unknown id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
