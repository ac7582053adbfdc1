/*
 * End-to-end Robolectric tests for the LED service and the notification listener. Setup resets all
 * shared state, switches the app on, turns the screen off, registers the listener and starts the
 * LED service. It then lets the service settle. Each test drives the code through stored rows and
 * preferences, notifications posted to or removed from the listener, system broadcasts and fired
 * alarms. It then checks the overlay views held by the window manager, along with the stored
 * preferences, the scheduled alarms and the log rows. Because much of the work happens on worker
 * threads, the tests wait with runUntil and never assert at once.
 */
package com.galnolor.ledmeknow.service;

import static com.galnolor.ledmeknow.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.TestSupport;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.entity.Schedule;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;
import com.galnolor.ledmeknow.room.repository.LogInfoRepository;
import com.galnolor.ledmeknow.room.repository.ScheduleRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.Collections;

import java.util.List;

/**
 * The ranking shadow makes getCurrentRanking include the notifications just posted. The copying
 * shadow keeps every alarm's saved Intent exactly as it was at scheduling time, so the alarm
 * extras can be checked later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RankedListenerShadow.class, CopyingPendingIntentShadow.class})
public class ServicesTest {
    private Application app;
    private Constants constants;
    private LEDNotificationService ledService;
    // This counter gives every post its own notification id. JUnit creates a new test instance for
    // each test method, so it starts again from 0 in every test.
    private int lastId;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // These two collections are static, so without clearing them the entries from one test
        // would still be there in the next.
        NLService.notificationObjects.clear();
        NLService.dismissedUIDs.clear();
        app = RuntimeEnvironment.getApplication();
        constants = Constants.instance(app);
        constants.updateBoolean(constants.ENABLED, true, app);
        // The screen is off, as when the LED is meant to show.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // The setting holds "package/class" of the enabled listener, which marks NLService as
        // granted access to notifications.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NLService.class.getName());
        ledService = Robolectric.buildService(LEDNotificationService.class).create().get();
        ledService.onServiceConnected();
        // The service's start sets the schedule, whose broadcast re-evaluates every LED on a
        // worker thread; that settles before the test acts.
        for (int i = 0; i < 10; i++) {
            // Each round advances the main looper by 100 ms of simulated time. It then sleeps 20
            // ms of real time so that worker threads can finish and post back. Ten rounds come to
            // about one simulated second.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) ledService.getSystemService(Context.WINDOW_SERVICE);
        // These are all views added through the service's window manager, that is, its overlays.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews();
    }

    private View overlayWith(int id) {
        // This returns the first overlay that contains the id, or null if none does. Tests use it
        // for checks of both presence and absence.
        for (View view : overlays()) if (view.findViewById(id) != null) return view;
        return null;
    }

    private NLService listener() {
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        // The listener is connected first, as the system does, before it receives any callback.
        listener.onListenerConnected();
        return listener;
    }

    private StatusBarNotification post(NLService listener, String packageName, String title) {
        Notification notification = new Notification.Builder(app, "chat").setContentTitle(title)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // Each post has its own id: the listener keeps one LED entry per tag or id.
        String key = shadowOf(listener).addActiveNotification(packageName, ++lastId, notification);
        // The notification is fetched back by key so the callback gets the same
        // StatusBarNotification the listener reports as active.
        StatusBarNotification sbn = listener.getActiveNotifications(new String[]{key})[0];
        // The ranking comes from RankedListenerShadow, so it already includes this key.
        listener.onNotificationPosted(sbn, listener.getCurrentRanking());
        return sbn;
    }

    @Test
    public void postedNotificationShowsTheLedInItsAppsColour() throws Exception {
        new AppInfoRepository(app).insertAppInfoTask(new AppInfo("com.example.chat", "Chat", 0xFF00FF00));
        NLService listener = listener();
        post(listener, "com.example.chat", "Ann");
        // No wait for the insert is needed: runUntil simply keeps going until the LED overlay
        // appears.
        runUntil(() -> overlayWith(R.id.ledView) != null);
        ImageView led = overlayWith(R.id.ledView).findViewById(R.id.ledView);
        // The drawable's colour is a ColorStateList, whose default colour is the plain ARGB value
        // that was stored.
        assertEquals(0xFF00FF00, ((GradientDrawable) led.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void removedNotificationTakesTheLedAwayAndADisabledAppShowsNone() throws Exception {
        // The app is stored with enabled set to false. The chat app has no stored row at all and
        // still lights the LED.
        AppInfo disabled = new AppInfo("com.example.news", "News", 0xFFFF0000);
        disabled.setEnabled(false);
        new AppInfoRepository(app).insertAppInfoTask(disabled);
        NLService listener = listener();
        StatusBarNotification chat = post(listener, "com.example.chat", "Ann");
        runUntil(() -> overlayWith(R.id.ledView) != null);
        // The id 2 is given directly. It does not clash with the chat post, since the package, and
        // with it the key, differs.
        shadowOf(listener).addActiveNotification("com.example.news", 2, new Notification.Builder(app, "news")
                .setContentTitle("Headline").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        listener.getActiveNotifications();
        // The test relies on the news notification being second in the active list, after the chat
        // one.
        StatusBarNotification news = listener.getActiveNotifications()[1];
        listener.onNotificationPosted(news, listener.getCurrentRanking());
        // Only the chat entry is held, so the disabled app's notification added no entry.
        runUntil(() -> NLService.notificationObjects.size() == 1 && overlayWith(R.id.ledView) != null);
        // The notification is cancelled before the callback so that the ranking sent with the
        // removal no longer lists it.
        listener.cancelNotification(chat.getKey());
        listener.onNotificationRemoved(chat, listener.getCurrentRanking());
        runUntil(() -> NLService.notificationObjects.isEmpty() && overlayWith(R.id.ledView) == null);
    }

    @Test
    public void batteryBroadcastsShowTheChargingFullAndLowOverlays() throws Exception {
        constants.updateBoolean(constants.CHARGED_NOTIFICATION, true, app);
        // The battery is charging over USB at 50 %, which is enough for the charging dot but not
        // for the low-battery overlay.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 50);
        runUntil(() -> overlayWith(R.id.chargingDot) != null);
        assertEquals(null, overlayWith(R.id.lowBatteryView));

        battery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB, 100);
        runUntil(() -> overlayWith(R.id.chargedDot1) != null && overlayWith(R.id.chargingDot) == null);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());

        // Plugged value 0 means the phone is on battery. At 10 % the low-battery overlay appears
        // and the charged dots go.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 10);
        runUntil(() -> overlayWith(R.id.lowBatteryView) != null && overlayWith(R.id.chargedDot1) == null);
        // Above the low-battery threshold the overlay goes again.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 60);
        runUntil(() -> overlayWith(R.id.lowBatteryView) == null);
    }

    private void battery(int status, int plugged, int level) {
        // The scale is always 100, so each level reads directly as a percentage.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // The broadcast is sticky, so a later query of the battery state also gets these values.
        app.sendStickyBroadcast(intent);
    }

    @Test
    public void theAodShadeCoversTheScreenWhileItIsOff() throws Exception {
        // The shade view is read before the screen goes off so that the test can check this very
        // object's presence among the overlays.
        View shade = field("aodShadeView");
        constants.updateBoolean(constants.HIDEAOD, true, app);
        shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setState(Display.STATE_OFF);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runUntil(() -> overlays().contains(shade));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setState(Display.STATE_ON);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        runUntil(() -> !overlays().contains(shade));
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        // The test reads a private field of the current ledService by reflection. The cast to T is
        // unchecked, so a wrong type fails only where the caller uses the value.
        java.lang.reflect.Field field = LEDNotificationService.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(ledService);
    }

    @Test
    public void aTileTapSwitchesTheLedsOffAndOn() throws Exception {
        NLService listener = listener();
        post(listener, "com.example.chat", "Ann");
        runUntil(() -> overlayWith(R.id.ledView) != null);
        ToggleTileService tile = Robolectric.buildService(ToggleTileService.class).create().get();
        tile.onStartListening();
        tile.onClick();
        runUntil(() -> overlayWith(R.id.ledView) == null);
        assertFalse(constants.getPrefBoolean("tile_enabled", true));
        // A new tile instance starts from the stored state, so its tap switches them on again.
        ToggleTileService again = Robolectric.buildService(ToggleTileService.class).create().get();
        again.onStartListening();
        again.onClick();
        // This time the default is false, so the true must have been written by the second tap.
        assertTrue(constants.getPrefBoolean("tile_enabled", false));
        runUntil(() -> overlayWith(R.id.ledView) != null);
    }

    // A whole-day window on one weekday only.
    private static Schedule.ScheduleDayTime wholeDay(int dayOfWeek) {
        // Calendar's weekday constants run from SUNDAY = 1 to SATURDAY = 7, so the array needs 8
        // entries and index 0 is unused.
        boolean[] days = new boolean[8];
        days[dayOfWeek] = true;
        return new Schedule.ScheduleDayTime(days[Calendar.SUNDAY], days[Calendar.MONDAY], days[Calendar.TUESDAY],
                days[Calendar.WEDNESDAY], days[Calendar.THURSDAY], days[Calendar.FRIDAY], days[Calendar.SATURDAY], 0, 0);
    }

    @Test
    public void aScheduleAlarmSwitchesItsLedTypeAndSetsTheNextAlarm() throws Exception {
        Calendar midnight = Calendar.getInstance();
        int today = midnight.get(Calendar.DAY_OF_WEEK);
        // The calendar is moved a day ahead first so that tomorrow's weekday is taken from the
        // real date. The time is then set to 00:00:00.000, the start of tomorrow.
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        int tomorrow = midnight.get(Calendar.DAY_OF_WEEK);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        ScheduleRepository repository = new ScheduleRepository(app);
        // The window covers tomorrow only, so the current time lies outside it.
        repository.insertScheduleTask(new Schedule(true, false, false, false, Collections.singletonList(wholeDay(tomorrow))));
        TestSupport.await(() -> !repository.getAllSchedulesTask().isEmpty());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Storing the schedule sets its alarms.
        runUntil(() -> !constants.getPrefBoolean(constants.SCHEDULE_NOTIFICATION_LED, true)
                && shadowOf(alarmManager).peekNextScheduledAlarm() != null);
        // Outside the window the notification LED is off; the alarm at its start switches it on.
        assertFalse(constants.getPrefBoolean(constants.SCHEDULE_NOTIFICATION_LED, true));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The next edge is the window's start, which is tomorrow at midnight.
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());
        // The saved intent asks for the LED to be switched on. Its extras are still as they were
        // sent because CopyingPendingIntentShadow stored a copy.
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra(constants.SCHEDULE_LED_ENABLED, false));

        // The window moved to today: the alarm at the same time now switches the LED off.
        Schedule schedule = TestSupport.background(() -> repository.getAllSchedulesTask().get(0));
        schedule.removeScheduleDayTime(schedule.getScheduleDayTimeList().get(0));
        schedule.addScheduleDayTime(wholeDay(today));
        repository.updateScheduleTask(schedule, true);
        // The test waits for both conditions together, since the alarm from the earlier schedule
        // could still be the one peeked. Now inside today's window, the LED preference is on and
        // the next alarm, at the same midnight, switches it off.
        runUntil(() -> constants.getPrefBoolean(constants.SCHEDULE_NOTIFICATION_LED, false)
                && shadowOf(alarmManager).peekNextScheduledAlarm() != null
                && !shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent()
                .getBooleanExtra(constants.SCHEDULE_LED_ENABLED, true));
        alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(constants.SCHEDULE_NOTIFICATION_LED, sent.getStringExtra(constants.SCHEDULE_LED_TYPE));
        assertFalse(sent.getBooleanExtra(constants.SCHEDULE_LED_ENABLED, true));

        // Fired, it switches the LED off, and the schedule is worked out again for the next alarm:
        // from on, two changes are off and on again.
        java.util.concurrent.atomic.AtomicInteger changes = new java.util.concurrent.atomic.AtomicInteger();
        // This counts only changes to the notification LED preference.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            if (constants.SCHEDULE_NOTIFICATION_LED.equals(key)) changes.incrementAndGet();
        };
        // The file name is that of the preferences the test expects Constants to use. The local
        // variable keeps the listener referenced while the test runs.
        app.getSharedPreferences("com.galnolor.ledmeknow", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
        alarm.operation.send();
        // The two changes are off from the fired alarm and on again from the recalculated
        // schedule. A new alarm must also have been set.
        runUntil(() -> changes.get() == 2 && shadowOf(alarmManager).peekNextScheduledAlarm() != null);
        assertTrue(constants.getPrefBoolean(constants.SCHEDULE_NOTIFICATION_LED, false));
    }

    @Test
    public void theListenerPausesWhileTheScheduleHasNotificationsOff() throws Exception {
        TestSupport.install("com.example.chat", "Chat");
        NLService listener = listener();
        // As Constants.checkSchedule leaves it: the flag stored, then its plain broadcast.
        constants.updateBoolean(constants.SCHEDULE_NOTIFICATION_LED, false, app);
        // The broadcast carries no extras, so the listener has to take the state from the stored
        // flag.
        app.sendBroadcast(new Intent(constants.SCHEDULE_LED_ACTION_STRING));
        // Running the main looper delivers the broadcast before the notification is posted.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        post(listener, "com.example.chat", "Ann");
        // This is the same settling loop as in setUp, so any log write would have had time to land
        // before the check.
        for (int i = 0; i < 10; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Nothing is logged while paused.
        assertTrue(TestSupport.background(new LogInfoRepository(app)::getAllCurrentLogInfoTask).isEmpty());
    }

    @Test
    public void aPostedNotificationIsLoggedAndItsRemovalMakesItPast() throws Exception {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example.chat";
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = "com.example.chat";
        packageInfo.applicationInfo.nonLocalizedLabel = "Chat";
        // The package is installed with the label "Chat" so that the listener can find a name for
        // the app it logs.
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        LogInfoRepository logInfoRepository = new LogInfoRepository(app);
        NLService listener = listener();
        StatusBarNotification chat = post(listener, "com.example.chat", "Ann");
        // One current log row is expected once the post is handled.
        TestSupport.await(() -> logInfoRepository.getAllCurrentLogInfoTask().size() == 1);
        listener.cancelNotification(chat.getKey());
        listener.onNotificationRemoved(chat, listener.getCurrentRanking());
        // background throws a checked exception, which the condition wraps so that it can be used
        // inside runUntil.
        runUntil(() -> {
            try {
                return TestSupport.background(() -> logInfoRepository.getAllPastLogInfoTask().size()) == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The removed notification's row has moved to the past rows, so no current row is left.
        assertTrue(TestSupport.background(logInfoRepository::getAllCurrentLogInfoTask).isEmpty());
    }

    @Test
    public void theLedStopsAfterItsTimeAndWaitsOutDoNotDisturb() throws Exception {
        constants.updateString(constants.STOP_AFTER, "1", app);
        NLService listener = listener();
        post(listener, "com.example.chat", "Ann");
        runUntil(() -> overlayWith(R.id.ledView) != null);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm stop = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(constants.STOP_LED_ACTION_STRING, shadowOf(stop.operation).getSavedIntent().getAction());
        stop.operation.send();
        runUntil(() -> overlayWith(R.id.ledView) == null);
        assertTrue(constants.getPrefBoolean(constants.LED_IS_STOPPED, false));

        // With Do Not Disturb on and the baseline set to respect it, a new post shows nothing.
        constants.updateString(constants.STOP_AFTER, "0", app);
        constants.updateBoolean(constants.BASELINE_DND, true, app);
        // zen_mode is written directly and the change broadcast sent by hand, because the service
        // learns about it only from the broadcast.
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 1);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        post(listener, "com.example.news", "Headline");
        // The new post adds a second entry and clears the stopped flag, yet because of the wait
        // that follows, the LED stays hidden.
        runUntil(() -> NLService.notificationObjects.size() == 2 && !constants.getPrefBoolean(constants.LED_IS_STOPPED, true));
        // Three simulated seconds pass, so an LED that was only delayed would have appeared by
        // now.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(null, overlayWith(R.id.ledView));
        // Do Not Disturb off again: the waiting notifications light the LED.
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 0);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        // Once the setting reads 0 and the broadcast arrives, the held notifications light the
        // LED.
        runUntil(() -> overlayWith(R.id.ledView) != null);
    }

    @Test
    public void loopingWhereNoNotificationMayShowLeavesTheLedDark() throws Exception {
        for (String name : new String[]{"chat", "news"}) {
            AppInfo appInfo = new AppInfo("com.example." + name, name, 0xFF00FF00);
            appInfo.setScreenOn(false);
            new AppInfoRepository(app).insertAppInfoTask(appInfo);
        }
        constants.updateBoolean(constants.LOOPALL, true, app);
        constants.updateBoolean(constants.BASELINE_SCREEN_ON, true, app);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        NLService listener = listener();
        // Posted in quick succession: the refreshes may end in any order, and the last one holds both.
        post(listener, "com.example.chat", "Ann");
        post(listener, "com.example.news", "Headline");
        // This waits on the service's collection rather than the listener's.
        runUntil(() -> LEDNotificationService.notificationObjects.size() == 2);
        // Five simulated seconds give the loop time to cycle through both entries.
        for (int i = 0; i < 10; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(null, overlayWith(R.id.ledView));
    }

    @Test
    public void aStopWhenUnlockedStoredBeforeTheStartTakesTheLedAwayOnUnlock() throws Exception {
        // Stored while no service ran (no change broadcast), then the service starts again.
        ledService.onDestroy();
        // The value is written straight into the preferences file with commit, bypassing
        // Constants, so no change broadcast is sent. The new service has to read it at start.
        app.getSharedPreferences("com.galnolor.ledmeknow", Context.MODE_PRIVATE).edit()
                .putString(constants.STOP_LED_WHEN, "1").commit();
        ledService = Robolectric.buildService(LEDNotificationService.class).create().get();
        ledService.onServiceConnected();
        post(listener(), "com.example.chat", "Ann");
        runUntil(() -> overlayWith(R.id.ledView) != null);
        // The unlock broadcast, with stop-when set to "1", clears the held notifications and
        // removes the LED.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        runUntil(() -> NLService.notificationObjects.isEmpty() && overlayWith(R.id.ledView) == null);
    }

    @Test
    public void anUncolouredContactStyleTakesTheNotificationsColour() throws Exception {
        // The style matches the title "Ann" and has colour 0, and the test expects the
        // notification's own colour to be used in its place.
        new ContactStyleRepository(app).insertContactStyleTask(new ContactStyle("Family", null, null, "Ann", 0,
                true, null, null, null, null, null, null, null, null, null, null));
        TestSupport.await(() -> !new ContactStyleRepository(app).getAllContactStyleTask().isEmpty());
        NLService listener = listener();
        Notification notification = new Notification.Builder(app, "chat").setContentTitle("Ann").setColor(0xFF123456)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // The notification is added directly with id 1, not through post, so it can carry its own
        // colour.
        String key = shadowOf(listener).addActiveNotification("com.example.chat", 1, notification);
        listener.onNotificationPosted(listener.getActiveNotifications(new String[]{key})[0], listener.getCurrentRanking());
        runUntil(() -> overlayWith(R.id.ledView) != null);
        ImageView led = overlayWith(R.id.ledView).findViewById(R.id.ledView);
        // The LED takes the notification's colour 0xFF123456 rather than the style's 0.
        assertEquals(0xFF123456, ((GradientDrawable) led.getBackground()).getColor().getDefaultColor());
    }
}
