/*
 * Robolectric tests for the Room layer, run against the app's real database through the four
 * repositories. Each test writes rows through a repository, polls with await until the write is
 * visible, and reads the rows back through background. The log test also moves rows from current
 * to past and prunes old ones. Another test builds a raw version-one SQLite file first, so that
 * the next repository to open the database has to upgrade it. The last test works out a schedule's
 * next triggers without any storage.
 */
package com.galnolor.ledmeknow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.galnolor.ledmeknow.TestSupport;

import static com.galnolor.ledmeknow.TestSupport.await;
import static com.galnolor.ledmeknow.TestSupport.background;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.entity.LogInfo;
import com.galnolor.ledmeknow.room.entity.Schedule;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;
import com.galnolor.ledmeknow.room.repository.LogInfoRepository;
import com.galnolor.ledmeknow.room.repository.ScheduleRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The database and other singletons would otherwise carry rows from one test into the
        // next, so they are reset before each test.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appInfoRoundTrip() throws Exception {
        AppInfoRepository repository = new AppInfoRepository(context);
        AppInfo appInfo = new AppInfo("com.example.mail", "Mail", 0xFF00FF00);
        appInfo.setShape("dots");
        appInfo.setLeft(12);
        repository.insertAppInfoTask(appInfo);
        // This polls until the row can be read, so the read below does not race the insert.
        await(() -> repository.getAppInfoTask("com.example.mail") != null);
        AppInfo read = background(() -> repository.getAppInfoTask("com.example.mail"));
        assertEquals(0xFF00FF00, read.getColor());
        // The constructor was given no enabled flag, so this asserts that a new app entry starts
        // out enabled.
        assertTrue(read.isEnabled());
        assertEquals("dots", read.getShape());
        assertEquals(Integer.valueOf(12), read.getLeft());
        // Only the left offset was set, so the top offset must read back as null rather than zero.
        assertNull(read.getTop());
        assertFalse(read.isDefault());
    }

    @Test
    public void contactStyleRoundTrip() throws Exception {
        ContactStyleRepository repository = new ContactStyleRepository(context);
        ContactStyle style = new ContactStyle("Family", null, null, "Ann~Bob", 0xFFFF0000,
                true, null, null, null, null, null, null, null, null, null, null);
        repository.insertContactStyleTask(style);
        await(() -> !repository.getAllContactStyleTask().isEmpty());
        ContactStyle read = background(() -> repository.getAllContactStyleTask().get(0));
        assertEquals("Ann~Bob", read.getContactsList());
        assertEquals("(ALL APPS)", read.getAppName());
        assertEquals(Boolean.TRUE, read.isScreenOn());
    }

    @Test
    public void logInfoRowsMoveFromCurrentToPastAndOldOnesGo() throws Exception {
        LogInfoRepository repository = new LogInfoRepository(context);
        repository.insertLogInfoTask(new LogInfo(new Date(), "Mail", true, "key|1"));
        repository.insertLogInfoTask(new LogInfo(new Date(System.currentTimeMillis() - 2 * 86400000L), "Old", false, "key|0"));
        LogInfo row = background(() -> repository.getLogInfoTask("key|1"));
        row.setCurrent(false);
        repository.updateLogInfoTask(row, true);
        assertTrue(background(repository::getAllCurrentLogInfoTask).isEmpty());
        // The two past rows are the one just switched off and the old row, which was inserted with
        // false.
        assertEquals(2, (int) background(() -> repository.getAllPastLogInfoTask().size()));
        repository.removeOldLogInfo();
        await(() -> repository.getAllPastLogInfoTask().size() == 1);
        // The surviving past row is the recent one, so its details are "Mail".
        assertEquals("Mail", background(() -> repository.getAllPastLogInfoTask().get(0).getDetails()));
    }

    @Test
    public void scheduleRoundTripKeepsItsWindows() throws Exception {
        ScheduleRepository repository = new ScheduleRepository(context);
        // The window's seven day flags run from Sunday to Saturday, so it covers Sunday and
        // Saturday. It runs from 2230 to 0, times being written as hour × 100 + minutes.
        Schedule schedule = new Schedule(true, false, true, false, Collections.singletonList(
                new Schedule.ScheduleDayTime(true, false, false, false, false, false, true, 2230, 0)));
        repository.insertScheduleTask(schedule);
        await(() -> !repository.getAllSchedulesTask().isEmpty());
        Schedule read = background(() -> repository.getAllSchedulesTask().get(0));
        assertFalse(read.getChargingLED());
        assertEquals(1, read.getScheduleDayTimeList().size());
        assertEquals(2230, read.getScheduleDayTimeList().get(0).getStartTime());
        // Removing the last window leaves none, not a blank one.
        read.removeScheduleDayTime(read.getScheduleDayTimeList().get(0));
        // The next line reads without polling, so the test expects this update to be visible on
        // return.
        repository.updateScheduleTask(read, true);
        assertTrue(background(() -> repository.getScheduleTask(read.getId())).getScheduleDayTimeList().isEmpty());
    }

    @Test
    public void versionOneDatabaseOpensAsVersionEightWithItsRows() throws Exception {
        // The file is created before any repository opens the database. Room then finds an
        // existing file under this name and has to upgrade it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("the_db"), null);
        // In this version-one table the colour is stored as text rather than as an int.
        old.execSQL("CREATE TABLE APP_INFO (package_name TEXT NOT NULL, app_name TEXT, enabled INTEGER NOT NULL, color TEXT, PRIMARY KEY(package_name))");
        old.execSQL("INSERT INTO APP_INFO VALUES ('com.example.chat', 'Chat', 1, '#FF0000FF')");
        old.execSQL("INSERT INTO APP_INFO VALUES ('com.example.news', 'News', 0, NULL)");
        // This sets SQLite's user_version, the number Room reads to decide which upgrades to run.
        old.setVersion(1);
        old.close();

        AppInfoRepository repository = new AppInfoRepository(context);
        // This is the first open of the database, and it performs the upgrade from version 1.
        List<AppInfo> apps = background(repository::getAllAppInfoTask);
        assertEquals(2, apps.size());
        assertEquals("Chat", apps.get(0).getAppName());
        // The text colour '#FF0000FF' must come back as the int 0xFF0000FF after the upgrade.
        assertEquals(0xFF0000FF, apps.get(0).getColor());
        assertFalse(apps.get(1).isEnabled());
        // A NULL colour in the old table reads back as 0.
        assertEquals(0, apps.get(1).getColor());
        // The upgrade also creates the schedule table, and it starts empty.
        assertTrue(background(new ScheduleRepository(context)::getAllSchedulesTask).isEmpty());
        // The database reports version 8 once the upgrade is done.
        assertEquals(8, (int) background(() -> TheDatabase.getInstance(context).getOpenHelper().getReadableDatabase().getVersion()));
    }

    @Test
    public void nextTriggerIsTheNextWindowEdge() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // A window on every day that starts at a full hour still to come.
        int startHour = hour <= 21 ? hour + 1 : 1;
        Schedule schedule = new Schedule(true, false, false, true, Collections.singletonList(
                new Schedule.ScheduleDayTime(true, true, true, true, true, true, true, startHour * 100, (startHour + 1) * 100)));
        List<Pair<Calendar, Boolean>> triggers = schedule.getNextTriggers();
        // The result always has four slots. Here only slots 0 and 3 are filled and slots 1 and 2
        // stay null.
        assertEquals(4, triggers.size());
        assertNull(triggers.get(1));
        assertNull(triggers.get(2));
        // Outside the window now, so the next edge switches the LED on at the window's start.
        Pair<Calendar, Boolean> notification = triggers.get(0);
        assertFalse(notification.second);
        assertEquals(startHour, notification.first.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, notification.first.get(Calendar.MINUTE));
        // Whatever the current hour, the trigger lies in the future, because startHour is chosen
        // after it.
        assertTrue(notification.first.after(now));
        // Pair equality compares both of its parts, so slot 3 must carry the same time and the
        // same flag as slot 0.
        assertEquals(notification, triggers.get(3));
        // A schedule with no complete window switches nothing.
        assertNull(new Schedule().getNextTriggers().get(0));
    }
}
