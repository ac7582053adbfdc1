/*
 * Runs the app's single activity and routes work between it and the screens inside its navigation
 * host. onCreate sets the theme, does first-launch setup, and wires the toolbar and drawer to a
 * NavController. On a fresh start it also runs the rate prompt and the update check. Screens call
 * back into the activity to open editors, pick contacts, show the refresh action or register the
 * log receiver. The activity keeps the items those calls leave behind and, through
 * currentFragment, passes menu clicks, layout clicks, activity results and permission answers back
 * to the screen on display. The tutorial asks getViewForTutorial for the view each step
 * highlights, and that call may navigate first.
 */
package com.galnolor.ledmeknow.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.fragment.CustomizeAppsListFragment;
import com.galnolor.ledmeknow.fragment.CustomizeAppsListFragmentDirections;
import com.galnolor.ledmeknow.fragment.CustomizeContactsListFragment;
import com.galnolor.ledmeknow.fragment.CustomizeContactsListFragmentDirections;
import com.galnolor.ledmeknow.fragment.ExportImportFragment;
import com.galnolor.ledmeknow.fragment.FeedbackFragment;
import com.galnolor.ledmeknow.fragment.LEDStylePreferenceFragment;
import com.galnolor.ledmeknow.fragment.LEDStylePreferenceFragmentType;
import com.galnolor.ledmeknow.fragment.LogFragment;
import com.galnolor.ledmeknow.fragment.ScheduleFragment;
import com.galnolor.ledmeknow.fragment.SplashScreenFragment;
import com.galnolor.ledmeknow.object.AppInfoObject;
import com.galnolor.ledmeknow.object.AppRater;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.Tutorial;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;
import com.galnolor.ledmeknow.util.LocaleHelper;
import com.galnolor.ledmeknow.util.ThemeHelper;
import com.galnolor.ledmeknow.util.UpdateHelper;
import com.google.android.material.navigation.NavigationView;

/**
 * The one activity: a toolbar, a drawer with every screen and a navigation host whose start is
 * the setup checklist. Fragments report themselves through fragmentAttached, and the activity
 * hands the screen that the navigation host shows the results, permission answers and layout
 * clicks that reach it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Tag for the log line written when the update flow returns a result.
     */
    private static final String TAG = "MainActivity";

    /**
     * Assigned in onCreate, so the methods that read it must not run before then.
     */
    private Constants constants;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavController navController;
    private AppBarConfiguration appBarConfiguration;
    /**
     * Null until onCreateOptionsMenu inflates the menu, which can happen after a screen has
     * already called toggleRefresh.
     */
    private MenuItem refreshItem;
    /**
     * Remember the state toggleRefresh last asked for, so a menu built later shows it. The action
     * starts hidden and enabled.
     */
    private boolean refreshShown, refreshEnabled = true;

    /**
     * Set just before navigating to an editor, so that editor can read it through
     * getCurrentAppInfoObject once it is created.
     */
    private AppInfoObject currentAppInfoObject;
    private ContactStyle currentContactStyle;
    /**
     * Kept across the contact picker, because the picker's result carries only the contact URI and
     * not the style it is meant for.
     */
    private ContactStyle contactStyleToPick;
    /**
     * At most one log receiver is registered at a time; setLogInfoServiceReceiver unregisters the
     * one it replaces.
     */
    private LogFragment.LogInfoServiceReceiver logInfoServiceReceiver;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before anything is inflated, so every string the activity
        // loads uses the chosen language.
        super.attachBaseContext(LocaleHelper.updateResources(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, which creates the window, so the inflated
        // views pick it up.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        constants = Constants.instance(this);
        // A null bundle means a real launch and not a recreation after rotation, so these
        // preferences are reset only once per launch.
        if (savedInstanceState == null) {
            // A fresh start: a tutorial or language change that was cut off holds no more.
            constants.updateBoolean(constants.TUTORIAL_RUNNING, false, this);
            constants.updateBoolean(Constants.CHANGE_LANGUAGE, false, this);
            // FIRST_RUN defaults to true and is cleared right after, so the screen size is stored
            // on the very first launch only.
            if (constants.getPrefBoolean(constants.FIRST_RUN, true)) {
                // Stores this screen's size, which the sliders and presets scale against.
                constants.newScreenRes(this, false, false);
                constants.updateBoolean(constants.FIRST_RUN, false, this);
            }
        }
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        NavigationView navigationView = findViewById(R.id.navigationView);

        // The layout must contain a NavHostFragment with this id. Otherwise the lookup returns
        // null and getNavController throws.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        navController = navHostFragment.getNavController();
        navController.setGraph(R.xml.nav_graph);
        // Destinations in this set show the drawer toggle in the toolbar. Any other destination
        // shows the Up arrow instead.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_splash, R.id.nav_setup, R.id.nav_baseline,
                R.id.nav_charging, R.id.nav_charged, R.id.nav_low_battery, R.id.nav_custom_app, R.id.nav_custom_contact,
                R.id.nav_schedule, R.id.nav_log, R.id.nav_export_import, R.id.nav_feedback, R.id.nav_about)
                .setOpenableLayout(drawerLayout).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // The listener set next replaces the one installed here. That is why it navigates and
        // closes the drawer itself, and why the destination listener below keeps the checked item
        // current.
        NavigationUI.setupWithNavController(navigationView, navController);
        // The donate entry opens a dialog; every other entry is a destination of the graph.
        navigationView.setNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.nav_donate) {
                constants.getDonateHelper().donate(this);
            } else {
                NavigationUI.onNavDestinationSelected(item, navController);
            }
            drawerLayout.closeDrawers();
            // Returning true marks the item as handled.
            return true;
        });
        // Keeps the drawer's highlight in step with navigation that does not come from the drawer,
        // such as Back, Up or the tutorial's own navigate calls.
        navController.addOnDestinationChangedListener((controller, destination, arguments) ->
                navigationView.setCheckedItem(destination.getId()));

        // Like the preference resets above, the rate prompt and the update check run only on a
        // fresh launch and not after rotation.
        if (savedInstanceState == null) {
            new AppRater(this);
            new UpdateHelper(this).checkForUpdate();
        }
    }

    /**
     * Back from another app, such as the settings a setup card opened: the checklist is checked
     * again. A launch is not a restart, so its checklist is checked once, by the screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        validateSetup(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // APP_RUNNING stays true only between onResume and onPause.
        constants.updateBoolean(constants.APP_RUNNING, true, this);
    }

    @Override
    protected void onPause() {
        constants.updateBoolean(constants.APP_RUNNING, false, this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the log receiver, if there is one, so it does not outlive the activity.
        setLogInfoServiceReceiver(null);
        if (constants.getDonateHelper() != null) constants.getDonateHelper().killDialog();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // On a top-level destination, navigateUp opens the drawer; elsewhere it pops the back
        // stack. If it does neither, the default behaviour runs.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // Applies the state toggleRefresh stored while the menu did not yet exist.
        refreshItem.setVisible(refreshShown).setEnabled(refreshEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Fragment current = currentFragment();
        // The refresh action works only while the app list is on display. Any other item falls
        // through to the default handling.
        if (item.getItemId() == R.id.action_refresh && current instanceof CustomizeAppsListFragment) {
            ((CustomizeAppsListFragment) current).updateAppList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * App-internal broadcasts only: the receivers that fragments register here are not exported.
     */
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        // Every two-argument registerReceiver call on this activity comes here. ContextCompat
        // passes the not-exported flag on platforms that accept it.
        return ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public Constants getConstants() {
        // Calls Constants.instance rather than reading the field, which is set only in onCreate.
        return Constants.instance(this);
    }

    public void fragmentAttached(Fragment fragment) {
        // The log receiver belongs to the log screen that made it; leaving that screen drops it,
        // so the next log screen registers its own.
        if (!(fragment instanceof LogFragment)) setLogInfoServiceReceiver(null);
        // Each screen change hides the refresh action but leaves it enabled. A screen that needs
        // the action must call toggleRefresh after this.
        toggleRefresh(false, true);
    }

    public void fragmentAttached(Fragment fragment, LEDStylePreferenceFragmentType fragmentType) {
        fragmentAttached(fragment);
    }

    /**
     * Opens the style editor of an app or a contact style through the action of the list it was
     * chosen in; another screen throws IllegalArgumentException.
     */
    public void navigateToFragment(int destinationId, AppInfoObject appInfoObject) {
        // Must be stored before navigate, because the editor reads it while it is being created.
        currentAppInfoObject = appInfoObject;
        // The app's name is passed as the editor's styleName argument.
        navController.navigate(CustomizeAppsListFragmentDirections.actionNavCustomAppToNavCustomizeApp()
                .setStyleName(appInfoObject.getAppInfo().getAppName()));
    }

    public void navigateToFragment(int destinationId, ContactStyle contactStyle) {
        // Stored before navigating, for the same reason as the app style, and read back through
        // getCurrentContactStyle.
        currentContactStyle = contactStyle;
        navController.navigate(CustomizeContactsListFragmentDirections.actionNavCustomContactToNavCustomizeContact()
                .setStyleName(contactStyle.getStyleName()));
    }

    public AppInfoObject getCurrentAppInfoObject() {
        return currentAppInfoObject;
    }

    public ContactStyle getCurrentContactStyle() {
        return currentContactStyle;
    }

    public void baselinePreviewOff() {
        constants.updateBoolean(constants.PREVIEW, false, this);
    }

    public void updateCustomContactList() {
        Fragment current = currentFragment();
        // Does nothing unless the contact list is the screen on display.
        if (current instanceof CustomizeContactsListFragment)
            ((CustomizeContactsListFragment) current).displayDatabaseRecords(50, false);
    }

    public void updateScheduleList() {
        Fragment current = currentFragment();
        if (current instanceof ScheduleFragment)
            ((ScheduleFragment) current).displayDatabaseRecords(50, false);
    }

    /**
     * Shows the toolbar's refresh action, enabled or not, while the app list is current.
     */
    public void toggleRefresh(boolean show, boolean enabled) {
        // Stored even when the menu does not exist yet; onCreateOptionsMenu applies it later.
        refreshShown = show;
        refreshEnabled = enabled;
        if (refreshItem != null) refreshItem.setVisible(show).setEnabled(enabled);
    }

    public void updatePremium() {
        // Only the export, contact list and schedule screens are told; any other screen on display
        // is skipped.
        Fragment current = currentFragment();
        if (current instanceof ExportImportFragment) ((ExportImportFragment) current).updatePremium();
        else if (current instanceof CustomizeContactsListFragment) ((CustomizeContactsListFragment) current).updatePremium();
        else if (current instanceof ScheduleFragment) ((ScheduleFragment) current).updatePremium();
    }

    /**
     * True below Android 10 when the write permission is missing; from Android 10 on it is always
     * false.
     */
    public boolean hasNotWritePermission() {
        // From Android 10 the app's own files and picked documents need no storage permission.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasNotContactPermission() {
        // True when READ_CONTACTS has not been granted.
        return checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasNotificationPermission() {
        // Unlike the two checks above, true means allowed. It reports whether this app may post
        // notifications at all.
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    public void chooseContacts(ContactStyle contactStyle) {
        // The picker's answer arrives in onActivityResult under PICK_CONTACTS_CODE.
        contactStyleToPick = contactStyle;
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), constants.PICK_CONTACTS_CODE);
    }

    public LogFragment.LogInfoServiceReceiver getLogInfoServiceReceiver() {
        return logInfoServiceReceiver;
    }

    public void setLogInfoServiceReceiver(LogFragment.LogInfoServiceReceiver receiver) {
        // Unregisters only when the stored receiver is being replaced by a different one. Passing
        // the same receiver again keeps it registered, and passing null drops it.
        if (logInfoServiceReceiver != null && receiver != logInfoServiceReceiver) {
            unregisterReceiver(logInfoServiceReceiver);
        }
        logInfoServiceReceiver = receiver;
    }

    /**
     * The start button starts the tutorial from where it stopped, or anew once it was finished;
     * every caller hides the button.
     */
    public void hideStartTutorial(View view) {
        // A null view or any other view only hides the button.
        if (view != null && view.getId() == R.id.startTutorialButton) {
            // Example: a stored step of 13 is reset to 0 so the tutorial starts over, while a
            // stored step of 5 is kept and the tutorial resumes there.
            if (constants.getPrefInt(constants.TUTORIAL_STEP_NUMBER, 0) == 13) {
                constants.updateInteger(constants.TUTORIAL_STEP_NUMBER, 0, this);
            }
            constants.updateBoolean(constants.SHOW_TUTORIAL, true, this);
            Tutorial.start(this);
        }
        View button = findViewById(R.id.startTutorialButton);
        // The button exists only on some layouts, so findViewById can return null.
        if (button != null) button.setVisibility(View.GONE);
    }

    /**
     * Once the setup is met, a tutorial that waits at its setup step (3) goes on to the next step,
     * handed over as its step 11 does.
     */
    public void validateSetup(boolean fromCard) {
        Fragment current = currentFragment();
        // validate runs first, so the checklist is checked even when no tutorial is running.
        // Example: the tutorial is running at step 3 and the setup is valid, so the step becomes
        // 4, running is cleared and the tutorial starts again.
        if (current instanceof SplashScreenFragment && ((SplashScreenFragment) current).validate()
                && constants.getPrefBoolean(constants.TUTORIAL_RUNNING, false)
                && constants.getPrefInt(constants.TUTORIAL_STEP_NUMBER, 0) == 3) {
            constants.updateInteger(constants.TUTORIAL_STEP_NUMBER, 4, this);
            constants.updateBoolean(constants.TUTORIAL_RUNNING, false, this);
            Tutorial.start(this);
        }
    }

    public View getSplashInvalidView() {
        Fragment current = currentFragment();
        // Null when the setup checklist is not on display, or when that screen reports no invalid
        // view.
        return current instanceof SplashScreenFragment ? ((SplashScreenFragment) current).getInvalidView() : null;
    }

    /**
     * The view each tutorial step points at. Steps 8 to 10 open the baseline style screen and hand
     * their row over through the callback once it is laid out; so may step 4.
     */
    public View getViewForTutorial(int step, Constants.SetDelayedViewCallback callback) {
        // Step 3 points at the first unmet setup card if there is one, and otherwise at the
        // accessibility card. Steps 5 to 7 navigate and point at the toolbar, while 8 to 10 return
        // null because their row comes later through the callback.
        switch (step) {
            case 1:
                return findViewById(R.id.helpCard);
            case 2:
                return findViewById(R.id.privacyCard);
            case 3:
                View invalid = getSplashInvalidView();
                return invalid != null ? invalid : findViewById(R.id.accessibilityCard);
            case 4:
                // Uses the toolbar's first ImageButton child, or the toolbar itself when it has
                // none.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
                }
                return toolbar;
            case 5:
                navController.navigate(R.id.nav_baseline);
                return toolbar;
            case 6:
                navController.navigate(R.id.nav_charging);
                return toolbar;
            case 7:
                navController.navigate(R.id.nav_custom_app);
                return toolbar;
            case 8:
                showPreferenceRow(constants.SHAPE, callback);
                return null;
            case 9:
                showPreferenceRow(constants.WIDTH, callback);
                return null;
            case 10:
                showPreferenceRow(constants.PREVIEW, callback);
                return null;
            case 11: {
                View row = preferenceRow(constants.PREVIEW);
                return row != null ? row : toolbar;
            }
            default:
                return toolbar;
        }
    }

    private void showPreferenceRow(String key, Constants.SetDelayedViewCallback callback) {
        // Navigates only when the baseline screen is not already on display, so steps 8, 9 and 10
        // do not stack copies of it on the back stack.
        if (navController.getCurrentDestination() == null || navController.getCurrentDestination().getId() != R.id.nav_baseline) {
            navController.navigate(R.id.nav_baseline);
        }
        // Runs the pending transaction now, so the baseline fragment is the current screen by the
        // time the posted code runs.
        getSupportFragmentManager().executePendingTransactions();
        // Two posts in a row: the first runs once the fragment's list exists and scrolls it; the
        // second waits for that scroll to be laid out, because a row that is not on screen has no
        // view holder. If the row is still missing, the callback is never called.
        toolbar.post(() -> {
            Fragment fragment = currentFragment();
            if (!(fragment instanceof LEDStylePreferenceFragment)) return;
            ((LEDStylePreferenceFragment) fragment).scrollToPreference(key);
            toolbar.post(() -> {
                View row = preferenceRow(key);
                if (row != null && callback != null) callback.setDelayedView(row);
            });
        });
    }

    /**
     * The screen the navigation host shows, also when it came back from the back stack.
     */
    private Fragment currentFragment() {
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        // The NavHostFragment sets the destination it shows as its primary navigation fragment.
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    // The on-screen row of a preference of the current style screen, or null.
    private View preferenceRow(String key) {
        Fragment fragment = currentFragment();
        if (!(fragment instanceof LEDStylePreferenceFragment)) return null;
        RecyclerView list = ((LEDStylePreferenceFragment) fragment).getListView();
        if (list == null || !(list.getAdapter() instanceof PreferenceGroupAdapter)) return null;
        // A key that is not in the list gives no holder, so the method returns null.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    public void privacyButtonClick(View view) {
        new AlertDialog.Builder(this).setTitle(R.string.privacy_title).setMessage(R.string.privacy_policy)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    public void rateButtonClick(View view) {
        // Having rated ends the rate prompt, as Never does.
        constants.updateBoolean(constants.RATE_DONT_SHOW_AGAIN, true, this);
        // The market: link opens the store app. When no app handles it, ActivityNotFoundException
        // is thrown and the web page is opened instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * The android:onClick of the layouts' buttons and rows, handed to the current screen.
     */
    public void onClick(View view) {
        Fragment current = currentFragment();
        // Clicks are passed to the first matching screen. On the feedback screen, any click sends
        // the feedback.
        if (current instanceof ExportImportFragment) ((ExportImportFragment) current).onClick(view);
        else if (current instanceof CustomizeAppsListFragment) ((CustomizeAppsListFragment) current).onClick(view);
        else if (current instanceof CustomizeContactsListFragment) ((CustomizeContactsListFragment) current).onClick(view);
        else if (current instanceof ScheduleFragment) ((ScheduleFragment) current).onClick(view);
        else if (current instanceof FeedbackFragment) ((FeedbackFragment) current).sendFeedback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = currentFragment();
        Uri uri = data == null ? null : data.getData();
        // The update result is logged and handled before the RESULT_OK check, so a cancelled
        // update is still logged.
        if (requestCode == constants.UPDATE_APP_REQUEST_CODE) {
            Log.d(TAG, "update flow ended: " + resultCode);
            return;
        }
        // Cancelled results, and results without a data URI, are dropped for every request code.
        if (resultCode != RESULT_OK || uri == null) return;
        // While the export screen is on display, the three document request codes go to it, and
        // any other code is ignored.
        if (current instanceof ExportImportFragment) {
            ExportImportFragment exportImportFragment = (ExportImportFragment) current;
            if (requestCode == constants.SHARE_DOC_REQUEST_CODE) exportImportFragment.share(uri);
            else if (requestCode == constants.WRITE_SETTINGS_REQUEST_CODE) exportImportFragment.exportSettingsWrite(uri);
            else if (requestCode == constants.OPEN_DOC_REQUEST_CODE) exportImportFragment.parseSettingsFile(uri);
        } else if (requestCode == constants.PICK_CONTACTS_CODE && contactStyleToPick != null) {
            addContact(contactStyleToPick, uri);
        }
    }

    // Adds the picked contact's name to the style's '~'-separated list and saves it.
    private void addContact(ContactStyle contactStyle, Uri contactUri) {
        String name = null;
        // Try-with-resources closes the cursor. The query may return null, and that leaves the
        // name unset.
        try (Cursor cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        // A contact without a display name leaves the style unchanged and unsaved.
        if (name == null || name.isEmpty()) return;
        String contactsList = contactStyle.getContactsList();
        // Example: the list "Ann" plus a picked "Bob" gives "Ann~Bob", and a null or empty list
        // gives just "Bob". Picking a name that is already present appends it again.
        contactStyle.setContactsList(contactsList == null || contactsList.isEmpty() ? name : contactsList + "~" + name);
        new ContactStyleRepository(this).updateContactStyleTask(contactStyle, true);
        updateCustomContactList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment current = currentFragment();
        // Only the first result is checked. An empty array, as from a cancelled request, counts as
        // denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted || !(current instanceof ExportImportFragment)) return;
        if (requestCode == constants.ASSIST_PERMISSIONS_WRITE_EXPORT) ((ExportImportFragment) current).exportSettings();
        else if (requestCode == constants.ASSIST_PERMISSIONS_WRITE_IMPORT) ((ExportImportFragment) current).importSettings();
    }
}
