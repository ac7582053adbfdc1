/*
 * Robolectric tests for MainActivity's launch path and navigation, plus the launch, currentScreen
 * and openFromDrawer helpers that HelpersTest and ExportImportTest import. launch runs the
 * activity through setup and idles the main looper. openFromDrawer fires a menu item, flushes
 * pending fragment transactions and the looper, and then reads the NavHostFragment's primary
 * navigation fragment. The tests cover the setup cards and the settings each opens, the closing
 * dialog for another brand, and the screen each drawer entry opens.
 */
package com.galnolor.ledmeknow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.TestSupport;
import com.galnolor.ledmeknow.fragment.AboutFragment;
import com.galnolor.ledmeknow.fragment.CustomizeAppsListFragment;
import com.galnolor.ledmeknow.fragment.CustomizeContactsListFragment;
import com.galnolor.ledmeknow.fragment.ExportImportFragment;
import com.galnolor.ledmeknow.fragment.FeedbackFragment;
import com.galnolor.ledmeknow.fragment.LEDStylePreferenceFragment;
import com.galnolor.ledmeknow.fragment.LogFragment;
import com.galnolor.ledmeknow.fragment.ScheduleFragment;
import com.galnolor.ledmeknow.fragment.SplashScreenFragment;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.SplashScreenCard;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.onSamsung();
    }

    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static Fragment currentScreen(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        // The NavHostFragment keeps its current destination as the primary navigation fragment of
        // its child manager, so this is the screen on top.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Picks a drawer entry as a tap would, and returns the screen it opened.
     */
    public static Fragment openFromDrawer(MainActivity activity, int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.navigationView);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        // Navigation commits fragment transactions asynchronously. Running them here lets
        // currentScreen see the new destination.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return currentScreen(activity);
    }

    @Test
    public void launchShowsTheSetupChecklist() {
        MainActivity activity = launch();
        assertTrue(currentScreen(activity) instanceof SplashScreenFragment);
        assertEquals(activity.getString(R.string.setup), activity.getSupportActionBar().getTitle().toString());
        Constants constants = activity.getConstants();
        // On fresh preferences, the first launch counts as 1 and marks the app as running.
        assertEquals(1, constants.getPrefLong(constants.LAUNCH_COUNT));
        assertTrue(constants.getPrefBoolean(constants.APP_RUNNING, false));
        // Nothing is set on a new phone: the accessibility card is the first that fails.
        assertEquals(activity.findViewById(R.id.accessibilityCard), activity.getSplashInvalidView());
    }

    @Test
    public void setupCardsShowWhatIsSetAndOpenTheirSettings() {
        // The controller is kept so the test can later drive the same activity through pause,
        // stop, restart and resume.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String service = activity.getPackageName() + "/com.galnolor.ledmeknow.service.LEDNotificationService";
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // validateSetup(false) recomputes the first failing card; with accessibility on, that
        // moves on to the notification card.
        activity.validateSetup(false);
        assertEquals(activity.findViewById(R.id.notificationCard), activity.getSplashInvalidView());

        SplashScreenCard notificationCard = activity.findViewById(R.id.notificationCard);
        // Clicking the card starts the notification listener settings, which the shadow records
        // instead of opening.
        notificationCard.onClick(notificationCard);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", opened.getAction());
        // Switched on there: coming back checks the cards again.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                activity.getPackageName() + "/com.galnolor.ledmeknow.service.NLService");
        // Coming back through restart and resume runs the setup check again, and with the listener
        // enabled, the first failing card becomes the AOD card.
        controller.pause().stop().restart().start().resume();
        assertEquals(activity.findViewById(R.id.aodCard), activity.getSplashInvalidView());

        // An empty service list makes the accessibility card fail again, so its click shows the
        // disclosure dialog.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        activity.validateSetup(false);
        SplashScreenCard accessibilityCard = activity.findViewById(R.id.accessibilityCard);
        accessibilityCard.onClick(accessibilityCard);
        ShadowLooper.idleMainLooper();
        // The disclosure must be read to its end before its button opens the settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing has been started while the disclosure is open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ScrollView scrollView = dialog.findViewById(R.id.scrollView);
        // Scrolling far past any likely content height lands at the bottom of the disclosure.
        scrollView.scrollTo(0, 100000);
        ShadowLooper.idleMainLooper();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anotherBrandGetsTheClosingDialog() {
        // Any brand other than the one onSamsung sets takes the closing path.
        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        MainActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The closing dialog is the only one shown during that launch.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() {
        MainActivity activity = launch();
        // Pairs each drawer item id with the screen class it must open; the five LED entries all
        // share LEDStylePreferenceFragment.
        Object[][] entries = {
                {R.id.nav_setup, LEDStylePreferenceFragment.class}, {R.id.nav_baseline, LEDStylePreferenceFragment.class},
                {R.id.nav_charging, LEDStylePreferenceFragment.class}, {R.id.nav_charged, LEDStylePreferenceFragment.class},
                {R.id.nav_low_battery, LEDStylePreferenceFragment.class}, {R.id.nav_custom_app, CustomizeAppsListFragment.class},
                {R.id.nav_custom_contact, CustomizeContactsListFragment.class}, {R.id.nav_schedule, ScheduleFragment.class},
                {R.id.nav_log, LogFragment.class}, {R.id.nav_export_import, ExportImportFragment.class},
                {R.id.nav_feedback, FeedbackFragment.class}, {R.id.nav_about, AboutFragment.class},
                {R.id.nav_splash, SplashScreenFragment.class}};
        for (Object[] entry : entries) {
            Fragment screen = openFromDrawer(activity, (int) entry[0]);
            assertEquals(entry[1], screen.getClass());
            // A non-null view shows that the screen was created, not only chosen.
            assertNotNull(screen.getView());
        }
        // Donate does not navigate: it opens a dialog over the current screen, and the activity
        // keeps running.
        openFromDrawer(activity, R.id.nav_donate);
        AlertDialog donate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(donate.isShowing());
        assertFalse(activity.isFinishing());
    }
}
