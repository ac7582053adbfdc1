/*
 * Robolectric tests for MainActivity's secondary screens: feedback mail and its expandable card,
 * the about screen, the donate dialog, the rate prompt, in-app updates and the tutorial overlay.
 * Each test starts from cleared singletons and the brand that onSamsung sets. Each drives the real
 * activity through launch and openFromDrawer from MainActivityTest. The main looper is then idled
 * so posted work and animations finish before the test checks views, stored preferences and the
 * intents the shadow activity recorded.
 */
package com.galnolor.ledmeknow.activity;

import static com.galnolor.ledmeknow.activity.MainActivityTest.launch;
import static com.galnolor.ledmeknow.activity.MainActivityTest.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.TestSupport;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.util.UpdateHelper;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clearing the static singletons keeps Constants and the database of an earlier test's
        // application from being reused here.
        TestSupport.onSamsung();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void feedbackIsMailedAndFaqCardsOpenAndClose() {
        MainActivity activity = launch();
        View feedback = openFromDrawer(activity, R.id.nav_feedback).getView();
        ((EditText) feedback.findViewById(R.id.name)).setText("Dana");
        ((EditText) feedback.findViewById(R.id.feedbackContent)).setText("The LED is great");
        activity.onClick(feedback.findViewById(R.id.sendFeedbackButton));
        // The shadow records started intents instead of launching them, so the next one is the
        // mail that the send button built.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The LED is great"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Dana"));

        View details = feedback.findViewById(R.id.details);
        assertEquals(View.GONE, details.getVisibility());
        // The first tap needs no idling, because expand sets VISIBLE before animating. The second
        // tap collapses, and GONE is only set when the 200 ms animation ends, hence the second of
        // looper time.
        feedback.findViewById(R.id.titleLayout).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        feedback.findViewById(R.id.titleLayout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndRates() {
        MainActivity activity = launch();
        View about = openFromDrawer(activity, R.id.nav_about).getView();
        assertEquals("Version 1.0 (1)", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.ratingButton).performClick();
        // The rate button's intent points at this package's store listing, compared here by its
        // data string.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDonateDialogListsTheDonationsAndStaysUnpaid() {
        MainActivity activity = launch();
        openFromDrawer(activity, R.id.nav_donate);
        // Idles so the dialog opened by the drawer entry is showing before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup donations = dialog.findViewById(R.id.donateRadioGroup);
        assertEquals(8, donations.getChildCount());
        assertTrue(dialog.findViewById(R.id.purchaseButton).isEnabled());
        donations.check(donations.getChildAt(0).getId());
        // Billing here never completes a sale, so after picking the first donation and confirming,
        // hasPremium still reports 0 and the stored flag stays false.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Constants constants = activity.getConstants();
        assertEquals(0, constants.getDonateHelper().hasPremium());
        assertFalse(constants.getPrefBoolean(constants.PREMIUM, false));
    }

    @Test
    public void theRatePromptComesAfterEnoughLaunchesAndTime() {
        Constants constants = Constants.simpleInstance(app);
        // Four earlier launches and a first launch two hours ago are enough for the rate dialog to
        // show on this launch.
        constants.putPrefLong(constants.LAUNCH_COUNT, 4);
        constants.putPrefLong(constants.LAUNCH_DATE, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2));
        MainActivity activity = launch();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.remind_me), rate.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Remind me resets the launch count to -2, so more launches are needed before the prompt
        // returns.
        assertEquals(-2, constants.getPrefLong(constants.LAUNCH_COUNT));

        // Raising the count to 5 again makes the next launch show the prompt, this time for its
        // neutral button.
        constants.putPrefLong(constants.LAUNCH_COUNT, 5);
        launch();
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(constants.getPrefBoolean(constants.RATE_DONT_SHOW_AGAIN, false));
        // Resetting forgets earlier dialogs, so a null latest dialog proves that this launch
        // showed none.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // Rate opens the store and, having rated, ends the prompt too.
        constants.updateBoolean(constants.RATE_DONT_SHOW_AGAIN, false, app);
        MainActivity rated = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ratingButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(rated).getNextStartedActivity().getAction());
        assertTrue(constants.getPrefBoolean(constants.RATE_DONT_SHOW_AGAIN, false));
    }

    /**
     * Swaps UpdateHelper's private appUpdateManager by reflection, so its checks go to a
     * FakeAppUpdateManager whose availability the test sets.
     */
    private static void useFake(UpdateHelper helper, FakeAppUpdateManager fake) throws Exception {
        Field field = UpdateHelper.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        field.set(helper, fake);
    }

    @Test
    public void anAvailableUpdatePromptsInTheAppAndNotifiesOutsideIt() throws Exception {
        MainActivity activity = launch();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(activity);
        // Reports an update with version code 2 as available.
        fake.setUpdateAvailable(2);
        UpdateHelper inApp = new UpdateHelper(activity);
        useFake(inApp, fake);
        // Built with the activity, the helper answers an available update with a dialog whose
        // Update now button starts the immediate flow.
        inApp.checkForUpdate();
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_now), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fake.isImmediateFlowVisible());

        // With APP_RUNNING false and the Application as context, the same check posts a
        // notification instead of a dialog.
        activity.getConstants().updateBoolean(activity.getConstants().APP_RUNNING, false, activity);
        UpdateHelper outside = new UpdateHelper(app);
        FakeAppUpdateManager fakeOutside = new FakeAppUpdateManager(app);
        fakeOutside.setUpdateAvailable(2);
        useFake(outside, fakeOutside);
        outside.checkForUpdate();
        // A second of looper time lets the asynchronous update result arrive and post its
        // notification.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void theTutorialStepsThroughItsViewsAndCanBeSkipped() {
        MainActivity activity = launch();
        Constants constants = activity.getConstants();
        View start = activity.findViewById(R.id.startTutorialButton);
        // Starting the tutorial hides its start button and adds the info overlay with step 1's
        // text.
        start.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, start.getVisibility());
        View info = activity.findViewById(R.id.info_layout);
        assertNotNull(info);
        assertEquals(activity.getString(R.string.tutorial_step_1), ((TextView) info.findViewById(R.id.textview_info)).getText().toString());
        ((View) info.getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, constants.getPrefInt(constants.TUTORIAL_STEP_NUMBER, 0));
        TextView text = activity.findViewById(R.id.textview_info);
        assertEquals(activity.getString(R.string.tutorial_step_2), text.getText().toString());

        // Skip ends it: no overlay, and it is not offered again.
        View snackbar = activity.getWindow().getDecorView().findViewWithTag("skipTutorialSnackbar");
        // The snackbar sits outside the activity's layout, so it is found by tag on the decor view
        // and its Material action button is pressed directly.
        snackbar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.findViewById(R.id.info_layout));
        assertEquals(13, constants.getPrefInt(constants.TUTORIAL_STEP_NUMBER, 0));
        assertFalse(constants.getPrefBoolean(constants.SHOW_TUTORIAL, true));
        assertFalse(constants.getPrefBoolean(constants.TUTORIAL_RUNNING, true));
    }

    @Test
    public void skippingAtTheLastStepTakesTheEndButtonAway() {
        Constants constants = Constants.simpleInstance(app);
        // From stored step 11, a single tap reaches the last step, which adds the layout tagged
        // endTutorialLayout.
        constants.updateInteger(constants.TUTORIAL_STEP_NUMBER, 11, app);
        MainActivity activity = launch();
        activity.findViewById(R.id.startTutorialButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) activity.findViewById(R.id.info_layout).getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        assertNotNull(decor.findViewWithTag("endTutorialLayout"));
        // The snackbar was made at step 11, before the end button existed.
        decor.findViewWithTag("skipTutorialSnackbar").findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(decor.findViewWithTag("endTutorialLayout"));
    }

    @Test
    public void theTutorialGoesOnPastItsSetupStepOnceTheSetupIsMet() {
        android.content.ContentResolver resolver = app.getContentResolver();
        // Sets every value the setup checklist reads: the accessibility flag and service, the
        // notification listener and aod_mode as 1, so the setup step counts as met.
        android.provider.Settings.Secure.putInt(resolver, android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.galnolor.ledmeknow.service.LEDNotificationService");
        android.provider.Settings.Secure.putString(resolver, "enabled_notification_listeners",
                app.getPackageName() + "/com.galnolor.ledmeknow.service.NLService");
        android.provider.Settings.System.putInt(resolver, "aod_mode", 1);
        Constants constants = Constants.simpleInstance(app);
        // Resuming at stored step 3 shows step 4's text. With the setup met, one tap stores step 4
        // and shows step 5 instead of holding there.
        constants.updateInteger(constants.TUTORIAL_STEP_NUMBER, 3, app);
        MainActivity activity = launch();
        activity.findViewById(R.id.startTutorialButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.tutorial_step_4), ((TextView) activity.findViewById(R.id.textview_info)).getText().toString());
        ((View) activity.findViewById(R.id.info_layout).getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, constants.getPrefInt(constants.TUTORIAL_STEP_NUMBER, 0));
        assertEquals(activity.getString(R.string.tutorial_step_5), ((TextView) activity.findViewById(R.id.textview_info)).getText().toString());
    }
}
