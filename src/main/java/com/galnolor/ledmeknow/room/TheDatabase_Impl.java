/*
 * Opens the app's Room database and hands out one data-access object per table. createOpenHelper
 * gives Room a delegate that creates the four tables in a new file. The delegate drops those
 * tables when a destructive migration runs and, after any migrations, checks each table against
 * the schema described here, refusing to open the file if any table differs. The expected tables
 * are assembled by the helpers column, styleColumns and table. Each DAO is created lazily, once
 * per database instance, and clearAllTables empties every table in one transaction.
 */
package com.galnolor.ledmeknow.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galnolor.ledmeknow.room.dao.AppInfoDao;
import com.galnolor.ledmeknow.room.dao.AppInfoDao_Impl;
import com.galnolor.ledmeknow.room.dao.ContactStyleDao;
import com.galnolor.ledmeknow.room.dao.ContactStyleDao_Impl;
import com.galnolor.ledmeknow.room.dao.LogInfoDao;
import com.galnolor.ledmeknow.room.dao.LogInfoDao_Impl;
import com.galnolor.ledmeknow.room.dao.ScheduleDao;
import com.galnolor.ledmeknow.room.dao.ScheduleDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Schema version 8, as the migrations of TheDatabase leave it: tables APP_INFO, CONTACT_STYLE,
 * LOG_INFO and SCHEDULE, each with a unique index on its key. Room finds this class by name.
 */
@SuppressWarnings("unchecked")
public final class TheDatabase_Impl extends TheDatabase {
  /**
   * Written into room_master_table when the tables are created, and compared with the stored value
   * when the file is opened. A different value means the file was built from another schema.
   */
  private static final String IDENTITY_HASH = "5b1c7d0e4f2a49c8b6e3d1a07f9e2c44";

  /**
   * A single list used for dropping, clearing and invalidation tracking, so a table added to the
   * schema must be added here for all three.
   */
  private static final String[] TABLES = {"APP_INFO", "CONTACT_STYLE", "LOG_INFO", "SCHEDULE"};

  /**
   * Volatile so the unlocked first check in getAppInfoDao sees a fully built DAO; the other three
   * DAO fields work the same way.
   */
  private volatile AppInfoDao _appInfoDao;

  private volatile ScheduleDao _scheduleDao;

  private volatile ContactStyleDao _contactStyleDao;

  private volatile LogInfoDao _logInfoDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 8 is the schema version; Room migrates a file with a lower version up to it before
    // validation runs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only package_name, enabled and color are NOT NULL here; validation expects the same
        // flags.
        db.execSQL("CREATE TABLE IF NOT EXISTS `APP_INFO` (`package_name` TEXT NOT NULL, `app_name` TEXT, `enabled` INTEGER NOT NULL, `color` INTEGER NOT NULL, `screen_on` INTEGER, `disable_with_dnd` INTEGER, `shape` TEXT, `show_for` INTEGER, `hide_for` INTEGER, `stroke_width` INTEGER, `width` INTEGER, `height` INTEGER, `left` INTEGER, `top` INTEGER, `radius` INTEGER, PRIMARY KEY(`package_name`))");
        // Validation expects an index with exactly this name and column, so it must be created
        // alongside the table.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APP_INFO_package_name` ON `APP_INFO` (`package_name`)");
        // AUTOINCREMENT means an id freed by a deleted row is not handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CONTACT_STYLE` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `style_name` TEXT, `app_name` TEXT, `app_package` TEXT, `contacts_list` TEXT, `color` INTEGER NOT NULL, `screen_on` INTEGER, `disable_with_dnd` INTEGER, `shape` TEXT, `show_for` INTEGER, `hide_for` INTEGER, `stroke_width` INTEGER, `width` INTEGER, `height` INTEGER, `left` INTEGER, `top` INTEGER, `radius` INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CONTACT_STYLE_id` ON `CONTACT_STYLE` (`id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `LOG_INFO` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid_key` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `details` TEXT, `current` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_LOG_INFO_id` ON `LOG_INFO` (`id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SCHEDULE` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_led` INTEGER NOT NULL, `charging_led` INTEGER NOT NULL, `fully_charged_led` INTEGER NOT NULL, `low_battery_led` INTEGER NOT NULL, `day_time_list` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SCHEDULE_id` ON `SCHEDULE` (`id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, so creating the tables again overwrites the stored
        // hash instead of adding another.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The tables are dropped first; each registered callback is then told that a destructive
        // migration happened.
        for (String _table : TABLES) db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        // The callback list is read once into a local, so the null check and the loop see the same
        // list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker and the callbacks run, so they can use
        // the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Clears Room's full-text sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each expected table is compared with what the database holds; a migrated database must
        // match these column types, NOT NULL flags, keys and indexes exactly.
        final HashMap<String, TableInfo.Column> _columnsAppInfo = new HashMap<String, TableInfo.Column>(15);
        // A key position of 1 marks the first primary key column; 0 means the column is not part
        // of the key.
        column(_columnsAppInfo, "package_name", "TEXT", true, 1);
        column(_columnsAppInfo, "app_name", "TEXT", false, 0);
        column(_columnsAppInfo, "enabled", "INTEGER", true, 0);
        column(_columnsAppInfo, "color", "INTEGER", true, 0);
        styleColumns(_columnsAppInfo);
        // table adds the unique index index_APP_INFO_package_name, which matches the one
        // createAllTables makes.
        final TableInfo _infoAppInfo = table("APP_INFO", _columnsAppInfo, "package_name");
        final HashMap<String, TableInfo.Column> _columnsContactStyle = new HashMap<String, TableInfo.Column>(17);
        column(_columnsContactStyle, "id", "INTEGER", true, 1);
        column(_columnsContactStyle, "style_name", "TEXT", false, 0);
        column(_columnsContactStyle, "app_name", "TEXT", false, 0);
        column(_columnsContactStyle, "app_package", "TEXT", false, 0);
        column(_columnsContactStyle, "contacts_list", "TEXT", false, 0);
        column(_columnsContactStyle, "color", "INTEGER", true, 0);
        styleColumns(_columnsContactStyle);
        final TableInfo _infoContactStyle = table("CONTACT_STYLE", _columnsContactStyle, "id");
        final HashMap<String, TableInfo.Column> _columnsLogInfo = new HashMap<String, TableInfo.Column>(5);
        column(_columnsLogInfo, "id", "INTEGER", true, 1);
        column(_columnsLogInfo, "uid_key", "TEXT", true, 0);
        column(_columnsLogInfo, "timestamp", "INTEGER", true, 0);
        column(_columnsLogInfo, "details", "TEXT", false, 0);
        column(_columnsLogInfo, "current", "INTEGER", true, 0);
        final TableInfo _infoLogInfo = table("LOG_INFO", _columnsLogInfo, "id");
        final HashMap<String, TableInfo.Column> _columnsSchedule = new HashMap<String, TableInfo.Column>(6);
        column(_columnsSchedule, "id", "INTEGER", true, 1);
        column(_columnsSchedule, "notification_led", "INTEGER", true, 0);
        column(_columnsSchedule, "charging_led", "INTEGER", true, 0);
        column(_columnsSchedule, "fully_charged_led", "INTEGER", true, 0);
        column(_columnsSchedule, "low_battery_led", "INTEGER", true, 0);
        column(_columnsSchedule, "day_time_list", "TEXT", true, 0);
        final TableInfo _infoSchedule = table("SCHEDULE", _columnsSchedule, "id");
        // Tables are checked in this order, and the first mismatch ends validation.
        for (TableInfo _info : new TableInfo[] {_infoAppInfo, _infoContactStyle, _infoLogInfo, _infoSchedule}) {
          // TableInfo.read builds the table's current columns, keys and indexes from the open
          // file.
          final TableInfo _existing = TableInfo.read(db, _info.name);
          if (!_info.equals(_existing)) {
            // The failure message names the table and shows the expected and found definitions
            // side by side.
            return new RoomOpenHelper.ValidationResult(false, _info.name + "(com.galnolor.ledmeknow.room.entity).\n"
                    + " Expected:\n" + _info + "\n"
                    + " Found:\n" + _existing);
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the configuration, so whatever SQLite implementation the database
    // builder chose is used here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  private static void column(HashMap<String, TableInfo.Column> columns, String name, String type, boolean notNull, int primaryKeyPosition) {
    // Each column is expected to have no default value.
    columns.put(name, new TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY));
  }

  // The styling columns that APP_INFO and CONTACT_STYLE share, all nullable.
  private static void styleColumns(HashMap<String, TableInfo.Column> columns) {
    // All eleven style columns are nullable, in both APP_INFO and CONTACT_STYLE.
    column(columns, "screen_on", "INTEGER", false, 0);
    column(columns, "disable_with_dnd", "INTEGER", false, 0);
    column(columns, "shape", "TEXT", false, 0);
    for (String _name : new String[] {"show_for", "hide_for", "stroke_width", "width", "height", "left", "top", "radius"}) {
      column(columns, _name, "INTEGER", false, 0);
    }
  }

  // A table with no foreign keys and one unique index, index_<table>_<key>, on its key.
  private static TableInfo table(String name, HashMap<String, TableInfo.Column> columns, String key) {
    final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(1);
    // A unique, ascending index over the key column only.
    _indices.add(new TableInfo.Index("index_" + name + "_" + key, true, Arrays.asList(key), Arrays.asList("ASC")));
    return new TableInfo(name, columns, new HashSet<TableInfo.ForeignKey>(0), _indices);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Empty, because this schema has no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // All four deletes run in one transaction, so either every table is emptied or none is.
      // DELETE does not reset the AUTOINCREMENT counters, so new ids continue from where they
      // were.
      for (String _table : TABLES) _db.execSQL("DELETE FROM `" + _table + "`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint writes the log's pages into the main file first. VACUUM runs only outside a
      // transaction, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppInfoDao getAppInfoDao() {
    // Double-checked: the fast path takes no lock, and the second check inside the lock stops two
    // threads from each creating a DAO. The other three getters work the same way.
    if (_appInfoDao != null) {
      return _appInfoDao;
    } else {
      synchronized(this) {
        if(_appInfoDao == null) {
          _appInfoDao = new AppInfoDao_Impl(this);
        }
        return _appInfoDao;
      }
    }
  }

  @Override
  public ScheduleDao getScheduleDao() {
    if (_scheduleDao != null) {
      return _scheduleDao;
    } else {
      synchronized(this) {
        if(_scheduleDao == null) {
          _scheduleDao = new ScheduleDao_Impl(this);
        }
        return _scheduleDao;
      }
    }
  }

  @Override
  public ContactStyleDao getContactStyleDao() {
    if (_contactStyleDao != null) {
      return _contactStyleDao;
    } else {
      synchronized(this) {
        if(_contactStyleDao == null) {
          _contactStyleDao = new ContactStyleDao_Impl(this);
        }
        return _contactStyleDao;
      }
    }
  }

  @Override
  public LogInfoDao getLogInfoDao() {
    if (_logInfoDao != null) {
      return _logInfoDao;
    } else {
      synchronized(this) {
        if(_logInfoDao == null) {
          _logInfoDao = new LogInfoDao_Impl(this);
        }
        return _logInfoDao;
      }
    }
  }
}
