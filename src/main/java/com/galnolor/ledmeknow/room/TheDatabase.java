/*
 * Runs the app's Room database as one shared instance and carries an on-device database from
 * schema version 1 up to 8 through hand-written migrations. getInstance builds the instance on the
 * first call and registers every migration, and Room chooses among them by their start and end
 * versions. A version 1 database can therefore take the direct 1→3 step or go 1→2 and then 2→3.
 * The early steps rebuild APP_INFO by copying its rows into a new table, then dropping the old one
 * and renaming the copy. The later steps only add columns or create new tables.
 */
package com.galnolor.ledmeknow.room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.galnolor.ledmeknow.room.dao.AppInfoDao;
import com.galnolor.ledmeknow.room.dao.ContactStyleDao;
import com.galnolor.ledmeknow.room.dao.LogInfoDao;
import com.galnolor.ledmeknow.room.dao.ScheduleDao;

public abstract class TheDatabase extends RoomDatabase {
    /**
     * The one shared database; it stays null until the first getInstance call and is only written
     * inside that synchronized method.
     */
    private static TheDatabase instance;

    private static final String DATABASE_NAME = "the_db";

    /**
     * Synchronized so that two threads making the first call at once cannot build two databases.
     * Later calls ignore the context argument, and the application context is used so that the
     * singleton does not hold on to a short-lived context.
     */
    public static synchronized TheDatabase getInstance(final Context context) {
        if (instance == null) {
            // No destructive fallback is set, so opening a database whose version has no migration
            // path to the current schema fails instead of wiping the data.
            instance = Room.databaseBuilder(context.getApplicationContext(), TheDatabase.class, DATABASE_NAME)
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_1_3, MIGRATION_3_4,
                            MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8).build();
        }
        return instance;
    }

    public abstract AppInfoDao getAppInfoDao();
    public abstract ScheduleDao getScheduleDao();

    public abstract ContactStyleDao getContactStyleDao();
    public abstract LogInfoDao getLogInfoDao();

    /**
     * Rebuilds APP_INFO to turn the text color column into an integer; in version 2 that column
     * may still be NULL.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE APP_INFO_NEW (package_name TEXT NOT NULL," +
                    " app_name TEXT, enabled INTEGER NOT NULL, color INTEGER, PRIMARY KEY(package_name))");

            // SELECT * is read by position, so the old table must have package_name, app_name,
            // enabled and color as columns 0 to 3 in that order.
            Cursor cursor = database.query("SELECT * FROM APP_INFO ORDER BY app_name asc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Colors were stored as strings; convert them to int values
                        String colorS = cursor.getString(3);
                        // The color becomes 0 when the text is null, empty or not accepted by
                        // Color.parseColor; for example "#FF0000" gives 0xFFFF0000 (-65536), while
                        // "nope" is logged and stored as 0.
                        int color = 0;
                        if (colorS != null && !colorS.isEmpty()) {
                            try {
                                color = Color.parseColor(colorS);
                            } catch (IllegalArgumentException e) {
                                Log.d("MIGRATE", "error parsing colorS: " + e.getMessage());
                            }
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("package_name", cursor.getString(0));
                        contentValues.put("app_name", cursor.getString(1));
                        contentValues.put("enabled", cursor.getInt(2));
                        contentValues.put("color", color);
                        // With CONFLICT_REPLACE, when two old rows share a package_name, the one
                        // copied later overwrites the earlier one instead of aborting the
                        // migration.
                        database.insert("APP_INFO_NEW", SQLiteDatabase.CONFLICT_REPLACE, contentValues);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // The old table is dropped only after every row has been copied, and its index goes
            // with it, so the unique index is created again on the renamed table under the name
            // Room checks for.
            database.execSQL("DROP TABLE APP_INFO");
            database.execSQL("ALTER TABLE APP_INFO_NEW RENAME TO APP_INFO");
            database.execSQL("CREATE UNIQUE INDEX index_APP_INFO_package_name ON APP_INFO (package_name)");
        }
    };

    /**
     * Makes color NOT NULL. Cursor.getInt returns 0 for a NULL color, so old NULL values turn into
     * 0 and meet the new constraint.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE APP_INFO_NEW (package_name TEXT NOT NULL," +
                    " app_name TEXT, enabled INTEGER NOT NULL, color INTEGER NOT NULL, PRIMARY KEY(package_name))");

            Cursor cursor = database.query("SELECT * FROM APP_INFO ORDER BY app_name asc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Integer color = cursor.getInt(3);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("package_name", cursor.getString(0));
                        contentValues.put("app_name", cursor.getString(1));
                        contentValues.put("enabled", cursor.getInt(2));
                        contentValues.put("color", color);
                        database.insert("APP_INFO_NEW", SQLiteDatabase.CONFLICT_REPLACE, contentValues);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.execSQL("DROP TABLE APP_INFO");
            database.execSQL("ALTER TABLE APP_INFO_NEW RENAME TO APP_INFO");
            database.execSQL("CREATE UNIQUE INDEX index_APP_INFO_package_name ON APP_INFO (package_name)");
        }
    };

    /**
     * Does 1→2 and 2→3 in one pass. The parsed color is a primitive int, never null, so it fits
     * the NOT NULL column directly.
     */
    private static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE APP_INFO_NEW (package_name TEXT NOT NULL," +
                    " app_name TEXT, enabled INTEGER NOT NULL, color INTEGER NOT NULL, PRIMARY KEY(package_name))");

            Cursor cursor = database.query("SELECT * FROM APP_INFO ORDER BY app_name asc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Colors were stored as strings; convert them to int values
                        String colorS = cursor.getString(3);
                        int color = 0;
                        if (colorS != null && !colorS.isEmpty()) {
                            try {
                                color = Color.parseColor(colorS);
                            } catch (IllegalArgumentException e) {
                                Log.d("MIGRATE", "error parsing colorS: " + e.getMessage());
                            }
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("package_name", cursor.getString(0));
                        contentValues.put("app_name", cursor.getString(1));
                        contentValues.put("enabled", cursor.getInt(2));
                        contentValues.put("color", color);
                        database.insert("APP_INFO_NEW", SQLiteDatabase.CONFLICT_REPLACE, contentValues);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.execSQL("DROP TABLE APP_INFO");
            database.execSQL("ALTER TABLE APP_INFO_NEW RENAME TO APP_INFO");
            database.execSQL("CREATE UNIQUE INDEX index_APP_INFO_package_name ON APP_INFO (package_name)");
            // Logged only on the direct path; the two-step path logs nothing when it finishes.
            Log.d("MIGRATE", "finished migrating from version 1 to 3");
        }
    };
    /**
     * Adds the display-style columns as nullable, so existing rows get NULL in each of them; left
     * is bracketed because LEFT is an SQL keyword.
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN screen_on INTEGER");
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN disable_with_dnd INTEGER");
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN shape TEXT");
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN show_for INTEGER");
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN hide_for INTEGER");
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN width INTEGER");
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN height INTEGER");
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN [left] INTEGER");
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN top INTEGER");
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN radius INTEGER");
        }
    };
    /**
     * Adds stroke_width as nullable, so rows from before version 5 hold NULL there.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE APP_INFO ADD COLUMN stroke_width INTEGER");
        }
    };
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // IF NOT EXISTS makes creating the LOG_INFO table succeed even when it already exists;
            // id is an autoincrement key, so each new log row gets a higher id than any used
            // before.
            database.execSQL("CREATE TABLE IF NOT EXISTS LOG_INFO " +
                    "(timestamp INTEGER NOT NULL, " +
                    "details TEXT, current INTEGER NOT NULL, " +
                    "uid_key TEXT NOT NULL, " +
                    "'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            // The index name follows Room's index_<table>_<column> pattern, which schema
            // validation compares against the entity.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_LOG_INFO_id ON LOG_INFO (id)");
        }
    };

    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // CONTACT_STYLE repeats the style columns that APP_INFO gained in versions 4 and 5 and
            // adds a name, the target app and a contacts list. Only color and id are NOT NULL, so
            // every other field may be left empty on insert.
            database.execSQL("CREATE TABLE IF NOT EXISTS CONTACT_STYLE " +
                    "(style_name TEXT, app_name TEXT, app_package TEXT, " +
                    "contacts_list TEXT, color INTEGER NOT NULL, " +
                    "screen_on INTEGER, disable_with_dnd INTEGER, shape TEXT, " +
                    "show_for INTEGER, hide_for INTEGER, " +
                    "stroke_width INTEGER, width INTEGER, " +
                    "height INTEGER, [left] INTEGER, top INTEGER, " +
                    "radius INTEGER, 'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            // As with LOG_INFO, the index is named the way Room expects so that validation passes
            // once the migration is done.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_CONTACT_STYLE_id ON CONTACT_STYLE (id)");
        }
    };
    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // In SCHEDULE the four LED columns and day_time_list are NOT NULL, so every insert
            // must supply all five; id is generated automatically.
            database.execSQL("CREATE TABLE IF NOT EXISTS SCHEDULE " +
                    "(notification_led INTEGER NOT NULL, " +
                    "charging_led INTEGER NOT NULL, " +
                    "fully_charged_led INTEGER NOT NULL, " +
                    "low_battery_led INTEGER NOT NULL, " +
                    "day_time_list TEXT NOT NULL, " +
                    "'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            // The unique index on id completes the version 8 schema that Room checks after this
            // last step.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_SCHEDULE_id ON SCHEDULE (id)");
        }
    };
}
