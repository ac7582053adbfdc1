/*
 * Robolectric tests that drive the list screens opened from the main activity's drawer through
 * their views and dialogs: customised apps, contact styles, schedules and the log. Results are
 * checked in the Room repositories, the shared preferences, the alarm manager's shadow or the
 * latest toast. Each test calls start to launch MainActivity, with or without premium, and keep
 * its Constants. It then opens a screen with openFromDrawer and clicks views found by resource id.
 * Writes land asynchronously, so results are polled with await or runUntil, and helpers such as
 * appRow and shownAfterReload ask for reloads until the expected rows appear.
 */
package com.galnolor.ledmeknow.fragment;

import static com.galnolor.ledmeknow.TestSupport.await;
import static com.galnolor.ledmeknow.TestSupport.background;
import static com.galnolor.ledmeknow.TestSupport.rows;
import static com.galnolor.ledmeknow.TestSupport.runUntil;
import static com.galnolor.ledmeknow.activity.MainActivityTest.currentScreen;
import static com.galnolor.ledmeknow.activity.MainActivityTest.launch;
import static com.galnolor.ledmeknow.activity.MainActivityTest.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.TestSupport;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.LogInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Set only by start, so every test must call start before it touches activity or c.
     */
    private MainActivity activity;
    private Constants c;
    /**
     * The application context, used to construct the repositories the tests read back from.
     */
    private Context app;

    /**
     * Runs before each test and before start, so the Chat and News packages are installed before
     * any screen is launched.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.onSamsung();
        app = RuntimeEnvironment.getApplication();
        TestSupport.install("com.example.chat", "Chat");
        TestSupport.install("com.example.news", "News");
    }

    /**
     * Premium is granted before the launch, never after it, so a test that needs it passes true
     * here rather than calling makePremium later.
     */
    private void start(boolean premium) {
        if (premium) TestSupport.makePremium();
        activity = launch();
        c = activity.getConstants();
    }

    /**
     * Waits for the list to become visible before reading its rows, so an empty result comes from
     * a shown list and not from one still hidden.
     */
    private List<View> appRows(CustomizeAppsListFragment fragment) throws Exception {
        RecyclerView list = fragment.getView().findViewById(R.id.customizeAppRecycler);
        runUntil(() -> list.getVisibility() == View.VISIBLE);
        return rows(list);
    }

    // The app's row, reloading the list while the first load ran before the apps were stored.
    private View appRow(CustomizeAppsListFragment fragment, String name) throws Exception {
        RecyclerView list = fragment.getView().findViewById(R.id.customizeAppRecycler);
        runUntil(() -> {
            if (list.getVisibility() != View.VISIBLE) return false;
            if (appRow(rows(list), name) != null) return true;
            fragment.updateAppList();
            return false;
        });
        return appRow(rows(list), name);
    }

    /**
     * Matches on the start of the title text, so a longer title still matches; returns the first
     * such row, or null when no title starts with name.
     */
    private View appRow(List<View> rows, String name) {
        for (View row : rows) if (((TextView) row.findViewById(R.id.title)).getText().toString().startsWith(name)) return row;
        return null;
    }

    @Test
    public void appsAreListedSearchedAndSwitched() throws Exception {
        start(false);
        CustomizeAppsListFragment fragment = (CustomizeAppsListFragment) openFromDrawer(activity, R.id.nav_custom_app);
        AppInfoRepository repository = new AppInfoRepository(app);
        // Both lookups go through the reloading appRow, so this passes only once Chat and News are
        // both stored and shown.
        assertTrue(appRow(fragment, "Chat") != null && appRow(fragment, "News") != null);

        ((SearchView) fragment.getView().findViewById(R.id.appSearch)).setQuery("NEW", false);
        // The upper-case query NEW still has to leave exactly one row, the News row, so the search
        // must ignore case.
        List<View> rows = appRows(fragment);
        assertEquals(1, rows.size());
        // The switch saves asynchronously; await polls the repository until News reads disabled.
        appRow(rows, "News").findViewById(R.id.enabledSwitch).performClick();
        await(() -> !repository.getAppInfoTask("com.example.news").isEnabled());

        // A disabled app is hidden until disabled apps are shown.
        ((SearchView) fragment.getView().findViewById(R.id.appSearch)).setQuery("", false);
        assertNull(appRow(appRows(fragment), "News"));
        // The layout's click is routed through the activity's onClick with the layout view, rather
        // than through performClick on the view.
        activity.onClick(fragment.getView().findViewById(R.id.showDisabledAppsLayout));
        assertTrue(((Switch) fragment.getView().findViewById(R.id.showDisabledAppsSwitch)).isChecked());
        assertTrue(appRow(appRows(fragment), "News") != null);

        // The all-apps switch turns every listed app back on.
        activity.onClick(fragment.getView().findViewById(R.id.setAllAppsLayout));
        // Only News was disabled, so News reading enabled again shows that the all-apps switch
        // reached it.
        await(() -> repository.getAppInfoTask("com.example.news").isEnabled());

        // One colour for every listed app, then all back to the baseline style.
        fragment.getView().findViewById(R.id.colorSwatch).performClick();
        // Lets the swatch's click show its colour dialog before the latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        ((com.rarepebble.colorpicker.ColorPickerView) colours.findViewById(R.id.colorPicker)).setCurrentColor(0xFF0000FF);
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Chat is checked rather than News, so the colour must have reached every listed app and
        // not only the one switched before.
        await(() -> repository.getAppInfoTask("com.example.chat").getColor() == 0xFF0000FF);
        // The swatch shows the colour: the layout puts no picture over its background.
        android.widget.ImageView swatch = fragment.getView().findViewById(R.id.colorSwatch);
        assertNull(swatch.getDrawable());
        assertEquals(0xFF0000FF, ((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor());
        // Reset asks for confirmation: the looper is idled to show the dialog, and then its
        // positive button is pressed.
        activity.onClick(fragment.getView().findViewById(R.id.setAllAppsResetBaseline));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        await(() -> repository.getAppInfoTask("com.example.chat").isDefault());
    }

    @Test
    public void premiumScreensOfferThePurchaseWithoutIt() throws Exception {
        start(false);
        View contacts = openFromDrawer(activity, R.id.nav_custom_contact).getView();
        // Without premium the contact screen shows the purchase layout, and its list stays GONE.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.purchaseLayout).getVisibility());
        assertEquals(View.GONE, contacts.findViewById(R.id.customizeContactsRecycler).getVisibility());
        // The app editor is refused too: the row's tap starts a purchase, which the store refuses here.
        CustomizeAppsListFragment apps = (CustomizeAppsListFragment) openFromDrawer(activity, R.id.nav_custom_app);
        appRow(apps, "Chat").findViewById(R.id.editAppLayout).performClick();
        ShadowLooper.idleMainLooper();
        // Still being on the list screen is the sign that the editor did not open.
        assertTrue(currentScreen(activity) instanceof CustomizeAppsListFragment);
    }

    @Test
    public void anAppsOwnStyleIsEditedAndResetWithPremium() throws Exception {
        start(true);
        CustomizeAppsListFragment apps = (CustomizeAppsListFragment) openFromDrawer(activity, R.id.nav_custom_app);
        AppInfoRepository repository = new AppInfoRepository(app);
        // The previous app's editor left its switch off; Chat is enabled.
        c.updateBoolean(c.CUSTOM_ENABLED, false, activity);
        appRow(apps, "Chat").findViewById(R.id.editAppLayout).performClick();
        // The editor arrives by a fragment transaction; running pending transactions and idling
        // the looper make it the current screen before the cast.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        LEDStylePreferenceFragment editor = (LEDStylePreferenceFragment) currentScreen(activity);
        assertEquals("Chat", activity.getSupportActionBar().getTitle().toString());
        assertTrue(((androidx.preference.SwitchPreference) editor.findPreference(c.CUSTOM_ENABLED)).isChecked());
        androidx.preference.SwitchPreference screenOn = editor.findPreference(c.CUSTOM_SCREEN_ON);
        // callChangeListener runs the preference's listener without toggling the widget and
        // returns true when the value is accepted; the repository write is then awaited.
        assertTrue(screenOn.callChangeListener(true));
        // Boolean.TRUE.equals also yields false for a null result, so a value not yet stored keeps
        // the wait going.
        await(() -> Boolean.TRUE.equals(repository.getAppInfoTask("com.example.chat").isScreenOn()));
        editor.findPreference(c.RESET_TO_BASELINE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation is pressed only if a dialog is showing; either way the stored entry
        // must end up default.
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        await(() -> repository.getAppInfoTask("com.example.chat").isDefault());

        // Up: the list is current again and takes the layout's clicks.
        activity.onSupportNavigateUp();
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        apps = (CustomizeAppsListFragment) currentScreen(activity);
        activity.onClick(apps.getView().findViewById(R.id.showSystemAppsLayout));
        assertTrue(((Switch) apps.getView().findViewById(R.id.showSystemAppsSwitch)).isChecked());
    }

    /**
     * Answers the contact picker's result with one contact.
     */
    public static class Contacts extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and every argument and always returns a one-column cursor whose only row
         * names Carol.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{android.provider.ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Carol"});
            return cursor;
        }
        /**
         * Read-only: no type is reported, and insert, delete and update change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactStylesAreCreatedFilledCopiedAndDeleted() throws Exception {
        start(true);
        // READ_CONTACTS is granted on the activity's shadow before the screen opens, ahead of the
        // picker result handled below.
        shadowOf(activity).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        CustomizeContactsListFragment fragment = (CustomizeContactsListFragment) openFromDrawer(activity, R.id.nav_custom_contact);
        ContactStyleRepository repository = new ContactStyleRepository(app);
        // The button creates one style; the count is awaited in the repository, then
        // shownAfterReload makes the list catch up.
        fragment.getView().findViewById(R.id.createFAB).performClick();
        await(() -> repository.getAllContactStyleTask().size() == 1);
        RecyclerView list = fragment.getView().findViewById(R.id.customizeContactsRecycler);
        shownAfterReload(list, 1);
        View row = rows(list).get(0);
        ((EditText) row.findViewById(R.id.title)).setText("Family");
        // The typed title is saved with no confirm button, so the stored name is polled.
        await(() -> "Family".equals(repository.getAllContactStyleTask().get(0).getStyleName()));

        // A name typed in, then a contact from the picker.
        row.findViewById(R.id.addButton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.addNameNumber)).setText("Ann");
        // With a single entry the stored contact list is just the name, Ann.
        add.findViewById(R.id.addNameNumberButton).performClick();
        await(() -> "Ann".equals(repository.getAllContactStyleTask().get(0).getContactsList()));
        row.findViewById(R.id.addButton).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.addContactButton).performClick();
        // The add-contact button starts an activity for a result; the activity's shadow records
        // the intent so the test can answer it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Registers the Contacts provider under the com.android.contacts authority, so the
        // returned contact URI resolves to a cursor naming Carol.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // Delivers RESULT_OK with the contact URI, as a picker's reply would, to the activity's
        // result handling.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        // Entries are joined with a tilde in the order they were added: Ann then Carol gives
        // Ann~Carol.
        await(() -> "Ann~Carol".equals(repository.getAllContactStyleTask().get(0).getContactsList()));
        // A contact edited in place and then deleted from its row goes.
        runUntil(() -> rows(row.findViewById(R.id.contactsListRecycler)).size() == 2);
        View ann = rows(row.findViewById(R.id.contactsListRecycler)).get(0);
        ((EditText) ann.findViewById(R.id.name)).setText("Anne");
        // After the edit and the delete only Carol remains, so the edited entry is the one
        // removed.
        ann.findViewById(R.id.delete).performClick();
        await(() -> "Carol".equals(repository.getAllContactStyleTask().get(0).getContactsList()));

        // Copy makes a second style; delete, confirmed, takes one away.
        runUntil(() -> !rows(list).isEmpty());
        rows(list).get(0).findViewById(R.id.copy).performClick();
        await(() -> repository.getAllContactStyleTask().size() == 2);
        shownAfterReload(list, 2);
        // Delete asks first; the style goes only after the positive button, taking the count from
        // 2 to 1.
        rows(list).get(0).findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        await(() -> repository.getAllContactStyleTask().size() == 1);
        shownAfterReload(list, 1);

        // Its own style: the editor saves the colour to the style.
        rows(list).get(0).findViewById(R.id.customize).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        LEDStylePreferenceFragment editor = (LEDStylePreferenceFragment) currentScreen(activity);
        androidx.preference.SwitchPreference screenOn = editor.findPreference(c.CONTACT_SCREEN_ON);
        assertTrue(screenOn.callChangeListener(true));
        // Reads get(0) because a single style is left after the delete.
        await(() -> Boolean.TRUE.equals(repository.getAllContactStyleTask().get(0).isScreenOn()));
    }

    // The list reloads a moment after a change; reloads again while it read before the change landed.
    private void shownAfterReload(RecyclerView list, int count) throws Exception {
        runUntil(() -> {
            if (rows(list).size() == count) return true;
            // Both reload calls run on every pass, whichever list is passed, so one helper serves
            // the contact and schedule screens.
            activity.updateCustomContactList();
            activity.updateScheduleList();
            return false;
        });
    }

    @Test
    public void schedulesAreMadeAndTheirAlarmsFollow() throws Exception {
        start(true);
        ScheduleFragment fragment = (ScheduleFragment) openFromDrawer(activity, R.id.nav_schedule);
        ScheduleRepository repository = new ScheduleRepository(app);
        RecyclerView list = fragment.getView().findViewById(R.id.scheduleRecycler);
        // A tap while the first load runs gets no reload of its own.
        runUntil(() -> list.getVisibility() == View.VISIBLE);
        fragment.getView().findViewById(R.id.createFAB).performClick();
        await(() -> repository.getAllSchedulesTask().size() == 1);
        runUntil(() -> !rows(list).isEmpty());
        View row = rows(list).get(0);
        // chargingLED is toggled once, so its stored value must be the opposite of a new
        // Schedule's default.
        row.findViewById(R.id.chargingLED).performClick();
        row.findViewById(R.id.addButton).performClick();
        await(() -> repository.getAllSchedulesTask().get(0).getScheduleDayTimeList().size() == 1);
        // Comparing with a fresh Schedule's default keeps the test independent of which value that
        // default is.
        assertEquals(!new Schedule().getChargingLED(), background(() -> repository.getAllSchedulesTask().get(0).getChargingLED()));

        // A window from 01:00 to midnight on Sundays sets an alarm.
        RecyclerView windows = row.findViewById(R.id.scheduleDayTimeListRecycler);
        View window = rows(windows).get(0);
        window.findViewById(R.id.startTimeButton).performClick();
        ShadowLooper.idleMainLooper();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // 1:00 is stored as 100, which the start-time assertion reads back; the end of 0:00 is
        // stored as 0.
        picker.updateTime(1, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        window.findViewById(R.id.endTimeButton).performClick();
        ShadowLooper.idleMainLooper();
        picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // Here an end of 0:00 after a 1:00 start is accepted, not refused as before the start.
        picker.updateTime(0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The end is awaited because it is saved last; once it reads 0 the start is read directly.
        await(() -> repository.getAllSchedulesTask().get(0).getScheduleDayTimeList().get(0).getEndTime() == 0);
        assertEquals(100, (int) background(() -> repository.getAllSchedulesTask().get(0).getScheduleDayTimeList().get(0).getStartTime()));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm manager's shadow reports the next alarm set; the test only requires that one
        // exists.
        runUntil(() -> shadowOf(alarmManager).peekNextScheduledAlarm() != null);

        row.findViewById(R.id.copy).performClick();
        await(() -> repository.getAllSchedulesTask().size() == 2);
        shownAfterReload(list, 2);
        // The second row is deleted after its confirmation, which brings the count back to one.
        rows(list).get(1).findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        await(() -> repository.getAllSchedulesTask().size() == 1);
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        start(true);
        ScheduleRepository repository = new ScheduleRepository(app);
        Schedule schedule = new Schedule();
        // A window on all seven days starting at 1800, that is 18:00, with an end of -1, the value
        // that must still be stored at the end.
        schedule.addScheduleDayTime(new Schedule.ScheduleDayTime(true, true, true, true, true, true, true, 1800, -1));
        // Stored before the screen opens, so the first load already shows it.
        repository.insertScheduleTask(schedule);
        await(() -> repository.getAllSchedulesTask().size() == 1);
        ScheduleFragment fragment = (ScheduleFragment) openFromDrawer(activity, R.id.nav_schedule);
        RecyclerView list = fragment.getView().findViewById(R.id.scheduleRecycler);
        runUntil(() -> !rows(list).isEmpty());
        View window = rows((RecyclerView) rows(list).get(0).findViewById(R.id.scheduleDayTimeListRecycler)).get(0);
        window.findViewById(R.id.endTimeButton).performClick();
        ShadowLooper.idleMainLooper();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:00, stored as 900, comes before the 1800 start, so the pick must be refused.
        picker.updateTime(9, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal shows the end_before_start toast and leaves the stored end at -1.
        assertEquals(activity.getString(R.string.end_before_start), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, (int) background(() -> repository.getAllSchedulesTask().get(0).getScheduleDayTimeList().get(0).getEndTime()));
    }

    @Test
    public void theLogShowsCurrentAndPastNotificationsAndFollowsUpdates() throws Exception {
        start(false);
        LogInfoRepository repository = new LogInfoRepository(app);
        repository.insertLogInfoTask(new LogInfo(new Date(), "Chat", false, "a|1"));
        LogFragment fragment = (LogFragment) openFromDrawer(activity, R.id.nav_log);
        RecyclerView list = fragment.getView().findViewById(R.id.logInfoRecycler);
        // One stored entry yields four rows here; waiting for that count marks the end of the
        // first load.
        runUntil(() -> rows(list).size() == 4);
        // A notification the listener shows now.
        android.service.notification.StatusBarNotification shown = new android.service.notification.StatusBarNotification(
                "com.example.news", "com.example.news", 2, null, 0, 0, new android.app.Notification(),
                android.os.Process.myUserHandle(), null, 5);
        // Sets the service's static array of shown notifications directly, with News as its only
        // entry.
        com.galnolor.ledmeknow.service.NLService.statusBarNotifications = new android.service.notification.StatusBarNotification[]{shown};
        // The entry's text begins with the shown notification's key, tying the log entry to that
        // notification.
        repository.insertLogInfoTask(new LogInfo(new Date(), "News", true, shown.getKey() + "|5"));
        // An update that comes while the list is being rebuilt is dropped, so it is sent until seen.
        runUntil(() -> {
            app.sendBroadcast(new Intent(c.NOTIFICATION_SERVICE_ACTION_STRING).putExtra(c.LOG_INFO_UPDATE, true));
            for (View row : rows(list)) {
                TextView name = row.findViewById(R.id.appName);
                // name is checked for null because not every row of the list has an appName view.
                if (name != null && "News".contentEquals(name.getText())) return true;
            }
            return false;
        });
        Switch logging = fragment.getView().findViewById(R.id.logEnabledSwitch);
        logging.performClick();
        // The read's default of true makes a missing value fail, so the click must have stored
        // false.
        assertFalse(c.getPrefBoolean(c.LOG_ENABLED, true));
    }
}
