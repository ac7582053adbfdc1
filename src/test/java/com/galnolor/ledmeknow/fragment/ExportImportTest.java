/*
 * Robolectric tests for ExportImportFragment's settings file: a full export and import round trip,
 * the document-picker variants and sharing, and the refusal of files that do not parse. Premium is
 * stored before each launch, so the fragment hides its purchase layout, and each test builds its
 * own repositories on the application context. Repository writes run on their own threads, so the
 * tests wait with await, which polls on a worker because Room refuses main-thread reads. Button
 * presses go through the activity's onClick, followed by an idle of the main looper.
 */
package com.galnolor.ledmeknow.fragment;

import static com.galnolor.ledmeknow.TestSupport.await;
import static com.galnolor.ledmeknow.TestSupport.background;
import static com.galnolor.ledmeknow.activity.MainActivityTest.launch;
import static com.galnolor.ledmeknow.activity.MainActivityTest.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.TestSupport;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.entity.Schedule;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;
import com.galnolor.ledmeknow.room.repository.ScheduleRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    private MainActivity activity;
    private Constants c;
    private Context app;
    private AppInfoRepository apps;
    private ContactStyleRepository contacts;
    private ScheduleRepository schedules;

    @Before
    public void setUp() throws Exception {
        TestSupport.onSamsung();
        // Premium takes effect only for helpers made after it is stored, so it must come before
        // launch.
        TestSupport.makePremium();
        activity = launch();
        c = activity.getConstants();
        app = RuntimeEnvironment.getApplication();
        apps = new AppInfoRepository(app);
        contacts = new ContactStyleRepository(app);
        schedules = new ScheduleRepository(app);
    }

    /**
     * The file that the plain export button writes in the app's files directory.
     */
    private File exported() {
        return new File(app.getFilesDir(), "LEDMeKnowSettings.txt");
    }

    private void click(ExportImportFragment fragment, int id) {
        // Routes the button through MainActivity.onClick as a tap would, then idles so the work it
        // posts runs.
        activity.onClick(fragment.getView().findViewById(id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anExportedFileRestoresSettingsAppsStylesAndSchedules() throws Exception {
        c.updateInteger(c.WIDTH, 123, activity);
        // The name holds a colon, the same character that separates fields in the file, such as
        // WIDTH:123:int. The round trip checks that the name comes back whole.
        AppInfo chat = new AppInfo("com.example.chat", "Chat: work", 0xFF00FF00);
        chat.setShape("dots");
        apps.insertAppInfoTask(chat);
        // The contacts list holds a '~', the character that also starts the file's header lines,
        // and it is compared after the import.
        contacts.insertContactStyleTask(new ContactStyle("Family", null, null, "Ann~Bob", 0xFFFF0000,
                null, null, null, null, null, null, null, null, null, null, null));
        // One day-time entry running from 800 to 1700; its end time is read back after the import.
        schedules.insertScheduleTask(new Schedule(true, false, true, false, Collections.singletonList(
                new Schedule.ScheduleDayTime(true, false, false, false, false, false, false, 800, 1700))));
        // The inserts return at once on their own threads, so the test waits until all three rows
        // can be read.
        await(() -> apps.getAppInfoTask("com.example.chat") != null && !contacts.getAllContactStyleTask().isEmpty()
                && !schedules.getAllSchedulesTask().isEmpty());

        ExportImportFragment fragment = (ExportImportFragment) openFromDrawer(activity, R.id.nav_export_import);
        // With premium stored, the purchase layout stays hidden.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.purchaseLayout).getVisibility());
        click(fragment, R.id.exportButton);
        // The import button reads the file once the export has said it is done.
        TestSupport.runUntil(() -> fragment.getView().findViewById(R.id.importButton).isEnabled() && exported().length() > 0);
        // The file opens with its header line, holds each preference as key, value and type joined
        // by colons, and leaves out PREMIUM_ACKNOWLEDGED.
        String file = new String(Files.readAllBytes(exported().toPath()), StandardCharsets.UTF_8);
        assertTrue(file.startsWith("~LEDMEKNOW~\n"));
        assertTrue(file.contains(c.WIDTH + ":123:int\n"));
        assertTrue(!file.contains(c.PREMIUM_ACKNOWLEDGED));

        // Everything goes, then the import brings it back.
        c.updateInteger(c.WIDTH, 5, activity);
        contacts.deleteAllContactStyles();
        schedules.deleteAllSchedules();
        await(() -> contacts.getAllContactStyleTask().isEmpty() && schedules.getAllSchedulesTask().isEmpty());
        click(fragment, R.id.importButton);
        // Waiting for exactly one row in each table shows the import restored them without adding
        // duplicates.
        await(() -> contacts.getAllContactStyleTask().size() == 1 && schedules.getAllSchedulesTask().size() == 1);
        assertEquals(123, c.getPrefInt(c.WIDTH, -1));
        // Reads go through background because Room refuses the main thread.
        assertEquals("Chat: work", background(() -> apps.getAppInfoTask("com.example.chat").getAppName()));
        assertEquals("dots", background(() -> apps.getAppInfoTask("com.example.chat").getShape()));
        assertEquals("Ann~Bob", background(() -> contacts.getAllContactStyleTask().get(0).getContactsList()));
        assertEquals(1700, (int) background(() -> schedules.getAllSchedulesTask().get(0).getScheduleDayTimeList().get(0).getEndTime()));

    }

    @Test
    public void theAdvancedButtonsGoThroughTheDocumentPickers() throws Exception {
        ExportImportFragment fragment = (ExportImportFragment) openFromDrawer(activity, R.id.nav_export_import);
        click(fragment, R.id.exportButtonAdvanced);
        // The shadow records startActivityForResult. The test answers with a cache file's Uri as
        // if the user had chosen it in the picker.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File chosen = new File(app.getCacheDir(), "chosen.txt");
        chosen.createNewFile();
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // Writing to the chosen document happens off the main thread, so the test polls until the
        // file has content.
        await(() -> chosen.length() > 0);
        assertTrue(new String(Files.readAllBytes(chosen.toPath()), StandardCharsets.UTF_8).startsWith("~LEDMEKNOW~"));

        click(fragment, R.id.importButtonAdvanced);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The import picker is only checked for its action; no file is handed back.
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());

        // Sharing hands a chosen settings file to another app.
        click(fragment, R.id.shareButtonAdvanced);
        // Sharing first asks for a file. After the result, it starts a chooser whose EXTRA_INTENT
        // is the SEND intent carrying that file as EXTRA_STREAM.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(Uri.fromFile(chosen), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Writes the text as UTF-8 to a cache file and calls parseSettingsFile directly, skipping the
     * picker.
     */
    private void importFile(String text) throws Exception {
        File file = new File(app.getCacheDir(), "import.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        ExportImportFragment fragment = (ExportImportFragment) openFromDrawer(activity, R.id.nav_export_import);
        fragment.parseSettingsFile(Uri.fromFile(file));
        ShadowLooper.idleMainLooper();
    }

    private String snackbarText() {
        // The result message appears in the Material snackbar, read here through its text view on
        // the decor view.
        View bar = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return ((android.widget.TextView) bar).getText().toString();
    }

    @Test
    public void filesThatDoNotParseAreRefused() throws Exception {
        // Without the header nothing is read, and stored styles stay.
        contacts.insertContactStyleTask(new ContactStyle("Family", null, null, "Ann", 0xFFFF0000,
                null, null, null, null, null, null, null, null, null, null, null));
        await(() -> contacts.getAllContactStyleTask().size() == 1);
        c.updateInteger(c.WIDTH, 42, activity);
        // A lone preference line without the header must change nothing.
        importFile(c.WIDTH + ":9:int\n");
        assertEquals(42, c.getPrefInt(c.WIDTH, -1));
        assertEquals(1, (int) background(() -> contacts.getAllContactStyleTask().size()));
        assertEquals(activity.getString(R.string.parse_fail), snackbarText());

        // A malformed value stops the import there: lines before it stay applied, later ones not.
        importFile("~LEDMEKNOW~\n" + c.WIDTH + ":9:int\n" + c.HEIGHT + ":tall:int\n" + c.LEFT + ":7:int\n");
        // WIDTH took 9 before the value tall failed on HEIGHT, while LEFT, which came after it,
        // stayed unset at its -1 default.
        assertEquals(9, c.getPrefInt(c.WIDTH, -1));
        assertEquals(-1, c.getPrefInt(c.LEFT, -1));
        assertEquals(activity.getString(R.string.parse_fail), snackbarText());

        // So does an app colour with '#' that is no colour.
        importFile("~LEDMEKNOW~\n~CustomApps~\nChat:true:#zz:com.example.chat\n");
        // Only the failure message is checked for this case.
        assertEquals(activity.getString(R.string.parse_fail), snackbarText());
    }
}
