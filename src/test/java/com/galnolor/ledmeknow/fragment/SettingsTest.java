/*
 * Robolectric tests of the preference screens opened from the drawer, each launched in setUp and
 * cast to LEDStylePreferenceFragment. Preferences are worked through callChangeListener, through
 * real clicks on rows laid out by row, or through the dialogs they open. Results are read back
 * through the activity's Constants, from the broadcasts the application's shadow recorded (counted
 * by broadcastsOf), from started activities or from dialog views. Some tests recreate the activity
 * to check that an open dialog comes back. The premium test resets singletons and relaunches,
 * because setUp has already launched without premium.
 */
package com.galnolor.ledmeknow.fragment;

import static com.galnolor.ledmeknow.activity.MainActivityTest.launch;
import static com.galnolor.ledmeknow.activity.MainActivityTest.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.TestSupport;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.preference.LEDShapePreference;
import com.galnolor.ledmeknow.preference.LivePreviewPreference;
import com.galnolor.ledmeknow.preference.ValueSetterSeekBarPreference;
import com.galnolor.ledmeknow.util.ThemeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Launched fresh in setUp for each test; premiumShapesCanBeChosenWithPremium replaces both
     * after a second launch.
     */
    private MainActivity activity;
    private Constants c;

    @Before
    public void setUp() throws Exception {
        TestSupport.onSamsung();
        activity = launch();
        c = activity.getConstants();
    }

    /**
     * Casts whatever screen the drawer item opens, so it only suits items whose screen is an
     * LEDStylePreferenceFragment.
     */
    private LEDStylePreferenceFragment open(int itemId) {
        return (LEDStylePreferenceFragment) openFromDrawer(activity, itemId);
    }

    // The on-screen row of a preference, scrolled into view.
    static View row(LEDStylePreferenceFragment fragment, String key) {
        fragment.scrollToPreference(key);
        // Idling lets any scroll posted by scrollToPreference run before the list is measured.
        ShadowLooper.idleMainLooper();
        RecyclerView list = fragment.getListView();
        // An exact 1080 by 20000 size gives the list room to lay out the row sought, so
        // findViewHolderForAdapterPosition finds a holder for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // The PROPERTY_CHANGE broadcasts sent so far that carry this key.
    private int broadcastsOf(String key) {
        int count = 0;
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : intents) {
            // Both the action and the key are required, so a broadcast with another action that
            // carries the same key is not counted.
            if (c.PROPERTY_CHANGE_ACTION_STRING.equals(intent.getAction()) && intent.hasExtra(key)) count++;
        }
        return count;
    }

    @Test
    public void appSettingsTakeEffect() {
        LEDStylePreferenceFragment fragment = open(R.id.nav_setup);
        SwitchPreference hideAOD = fragment.findPreference(c.HIDEAOD);
        // The change is checked three ways: the listener accepts it, the stored preference reads
        // true, and exactly one broadcast carries the key.
        assertTrue(hideAOD.callChangeListener(true));
        assertTrue(c.getPrefBoolean(c.HIDEAOD, false));
        assertEquals(1, broadcastsOf(c.HIDEAOD));

        // Found by a resource string rather than a Constants key; its click starts the lock screen
        // settings action.
        fragment.findPreference(c.getResourceString(R.string.constant_brightness)).performClick();
        assertEquals("com.android.settings.LOCKSCREEN_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        Preference theme = fragment.findPreference(c.APP_THEME);
        assertTrue(theme.callChangeListener("teal"));
        // After choosing teal, the primary colour ThemeHelper resolves from c's resources must
        // equal the teal colour resource.
        assertEquals(activity.getColor(R.color.colorPrimary_Teal), ThemeHelper.getThemeColor(c.getResources(), ThemeHelper.ColorType.PRIMARY));

        Preference language = fragment.findPreference(c.LANGUAGE);
        assertTrue(language.callChangeListener("de"));
        assertEquals("de", c.getPrefString("locale", null));
        // After the locale is stored the activity restarts; once the looper runs it is either
        // destroyed or changing configurations.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isDestroyed() || activity.isChangingConfigurations());
    }

    @Test
    public void baselinePreferencesStoreAndBroadcastTheirValues() {
        LEDStylePreferenceFragment fragment = open(R.id.nav_baseline);
        // The device preset was applied on the first visit.
        assertEquals("Galaxy S20/S20+/S20 Ultra", c.getPrefString(c.PRESET, null));
        ValueSetterSeekBarPreference width = fragment.findPreference(c.WIDTH);
        // Laid out once and reused for every click below.
        View widthRow = row(fragment, c.WIDTH);
        int before = width.getValue();
        widthRow.findViewById(R.id.plusButton).performClick();
        assertEquals(before + 1, c.getPrefInt(c.WIDTH, -1));
        widthRow.findViewById(R.id.minusButton).performClick();
        widthRow.findViewById(R.id.minusButton).performClick();
        // Plus and then two minuses end one below the starting value, and each press is stored at
        // once.
        assertEquals(before - 1, c.getPrefInt(c.WIDTH, -1));
        widthRow.findViewById(R.id.resetButton).performClick();
        // The fallbacks -2 and -1 differ, so two missing values cannot pass as equal.
        assertEquals(c.getPrefInt(c.DEFAULT_LED_WIDTH, -2), c.getPrefInt(c.WIDTH, -1));
        EditText typed = widthRow.findViewById(R.id.valueEditText);
        typed.setFocusableInTouchMode(true);
        typed.requestFocus();
        typed.setText("77");
        // Two seconds of main-looper time run before the check, so a save of the typed 77 that
        // waits is read back.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(77, c.getPrefInt(c.WIDTH, -1));
        // Plus, two minuses and reset make four broadcasts; the typed value may add more, hence at
        // least four.
        assertTrue(broadcastsOf(c.WIDTH) >= 4);

        // The live preview switch turns the service's preview on.
        LivePreviewPreference preview = fragment.findPreference(c.PREVIEW);
        // A real click on the row, rather than setChecked, lets the preference's own click
        // handling store PREVIEW and check the switch.
        row(fragment, c.PREVIEW).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(c.getPrefBoolean(c.PREVIEW, false));
        assertTrue(preview.isChecked());

        // The shape dialog stores a basic shape.
        LEDShapePreference shape = fragment.findPreference(c.SHAPE);
        shape.performClick();
        ShadowLooper.idleMainLooper();
        // The shape dialog is a DialogFragment found by this tag in the parent fragment manager;
        // without premium it shows the purchase layout.
        DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag(
                "com.galnolor.ledmeknow.fragment.PREFERENCE_DIALOG");
        assertNotNull(dialog);
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.purchaseLayout).getVisibility());
        // It comes back when the screen turns.
        activity.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.purchaseLayout).getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "de")
    public void theDevicePresetIsAppliedInAnotherLanguage() {
        open(R.id.nav_baseline);
        // Even with German resources the stored preset must be the same device name as in the
        // default locale.
        assertEquals("Galaxy S20/S20+/S20 Ultra", c.getPrefString(c.PRESET, null));
    }

    @Test
    public void fullyChargedSwitchStaysOnAndThresholdsAreStored() {
        LEDStylePreferenceFragment fragment = open(R.id.nav_charged);
        SwitchPreference enabled = fragment.findPreference(c.FULLY_CHARGED_ENABLED);
        c.updateBoolean(c.FULLY_CHARGED_ENABLED, false, activity);
        // Both the stored value and the widget start off, so the row click turns the switch on
        // from a known state.
        enabled.setChecked(false);
        row(fragment, c.FULLY_CHARGED_ENABLED).performClick();
        assertTrue(c.getPrefBoolean(c.FULLY_CHARGED_ENABLED, false));
        // The default of true makes a missing value fail; turning the switch on leaves the preview
        // stored as off.
        assertFalse(c.getPrefBoolean(c.FULLY_CHARGED_PREVIEW, true));

        fragment.findPreference(c.CHARGED_PERCENTAGE).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        // A new threshold starts at its default, not at 0.
        assertEquals(100, picker.getValue());
        // The open picker comes back when the screen turns.
        activity.recreate();
        ShadowLooper.idleMainLooper();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker = dialog.findViewById(R.id.numberPicker);
        // The value goes to the picker of the recreated dialog, so the stored 90 shows that the
        // restored dialog is the one that saves.
        picker.setValue(90);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(90, c.getPrefInt(c.CHARGED_PERCENTAGE, -1));
    }

    @Test
    public void aFirstVisitToChargingKeepsTheDotsShape() {
        // Only the charging shape row is laid out; after that the stored shape must be DOTS, and
        // no broadcast may have carried CIRCLE for it.
        row(open(R.id.nav_charging), c.CHARGING_SHAPE);
        assertEquals(c.DOTS, c.getPrefString(c.CHARGING_SHAPE, null));
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : intents) assertFalse(c.CIRCLE.equals(intent.getStringExtra(c.CHARGING_SHAPE)));
    }

    @Test
    public void theColourSwatchFollowsItsRowWhenItIsBoundAgain() {
        LEDStylePreferenceFragment fragment = open(R.id.nav_charging);
        row(fragment, c.CHARGING_COLOR);
        RecyclerView list = fragment.getListView();
        // Rebinding the colour row must still leave a single view with the color content
        // description, not one more for each bind.
        list.getAdapter().notifyItemChanged(((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(c.CHARGING_COLOR));
        java.util.ArrayList<View> swatches = new java.util.ArrayList<>();
        row(fragment, c.CHARGING_COLOR).findViewsWithText(swatches, activity.getString(R.string.color), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, swatches.size());
    }

    @Test
    public void slidersStayWithinTheirBounds() {
        LEDStylePreferenceFragment fragment = open(R.id.nav_baseline);
        ValueSetterSeekBarPreference show = fragment.findPreference(c.LED_SHOW_INTERVAL);
        show.setValue(60);
        row(fragment, c.LED_SHOW_INTERVAL).findViewById(R.id.plusButton).performClick();
        // At 60 a plus press stores 60 again, and at 1 a minus press stores 1, so the buttons stop
        // at both ends.
        assertEquals(60, c.getPrefInt(c.LED_SHOW_INTERVAL, -1));
        show.setValue(1);
        row(fragment, c.LED_SHOW_INTERVAL).findViewById(R.id.minusButton).performClick();
        assertEquals(1, c.getPrefInt(c.LED_SHOW_INTERVAL, -1));
        show.setValue(500);
        // setValue of 500 ends at 60, the same upper end the plus button stops at.
        assertEquals(60, show.getValue());
    }

    @Test
    public void thePillPresetMakesTheShapeARoundedRectangle() {
        LEDStylePreferenceFragment fragment = open(R.id.nav_baseline);
        assertEquals(c.CIRCLE, c.getPrefString(c.SHAPE, null));
        androidx.preference.DropDownPreference preset = fragment.findPreference(c.PRESET);
        // This preset turns the shape to RECTANGLE, stores a positive default radius and sets the
        // width equal to the stored default width.
        assertTrue(preset.callChangeListener("Galaxy S10+/S10+ 5G"));
        assertEquals(c.RECTANGLE, ((LEDShapePreference) fragment.findPreference(c.SHAPE)).getValue());
        assertTrue(c.getPrefInt(c.DEFAULT_LED_RADIUS, 0) > 0);
        assertEquals(c.getPrefInt(c.DEFAULT_LED_WIDTH, -1), c.getPrefInt(c.WIDTH, -2));
    }

    @Test
    public void anOlderFloatSpeedAndARightHandChargingLedKeepWhenSettingsAreChecked() {
        // Older versions stored the speed as a float of seconds; it is kept in tenths.
        android.graphics.Point size = new android.graphics.Point();
        // The real display width lets the charging position be set two pixels short of the right
        // edge.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        activity.getSharedPreferences("com.galnolor.ledmeknow", android.content.Context.MODE_PRIVATE).edit()
                .remove(c.CHARGING_SPEED).putFloat(c.CHARGING_SPEED, 0.5f).putInt(c.CHARGING_LEFT, size.x - 2).commit();
        c.validateSettings(activity);
        // 0.5 seconds becomes 5 tenths.
        assertEquals(5, c.getPrefInt(c.CHARGING_SPEED, -1));
        // A position inside the display width is kept unchanged.
        assertEquals(size.x - 2, c.getPrefInt(c.CHARGING_LEFT, -1));
    }

    // The rows of the open shape dialog: name to whether it can be chosen.
    private java.util.Map<String, Boolean> shapeChoices(LEDStylePreferenceFragment fragment) {
        ((LEDShapePreference) fragment.findPreference(c.SHAPE)).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag(
                "com.galnolor.ledmeknow.fragment.PREFERENCE_DIALOG");
        RecyclerView shapes = dialog.getDialog().findViewById(R.id.shapeRecycler);
        // The same exact-size layout as in row, so the dialog's RecyclerView creates its rows and
        // they can be read as children.
        shapes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        shapes.layout(0, 0, 1080, 20000);
        java.util.Map<String, Boolean> choices = new java.util.HashMap<>();
        for (int i = 0; i < shapes.getChildCount(); i++) {
            android.widget.RadioButton radio = shapes.getChildAt(i).findViewById(R.id.radioButton);
            // Keys are the visible radio labels, so lookups use the localised shape names.
            choices.put(radio.getText().toString(), radio.isEnabled());
        }
        return choices;
    }

    @Test
    public void premiumShapesAreRefusedWithoutPremium() {
        java.util.Map<String, Boolean> choices = shapeChoices(open(R.id.nav_baseline));
        assertTrue(choices.get(activity.getString(R.string.circle)));
        assertFalse(choices.get(activity.getString(R.string.glow)));
    }

    @Test
    public void premiumShapesCanBeChosenWithPremium() throws Exception {
        // setUp launched without premium, so singletons are reset and premium is granted before a
        // second launch replaces activity and c.
        TestSupport.resetSingletons();
        TestSupport.makePremium();
        activity = launch();
        c = activity.getConstants();
        LEDStylePreferenceFragment fragment = open(R.id.nav_baseline);
        assertTrue(shapeChoices(fragment).get(activity.getString(R.string.glow)));
        // Dismissing the shape dialog makes the colour picker the next latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The colour dialog keeps saved colours with premium, and its OK stores the colour.
        row(fragment, c.PREVIEW);
        // colorSwatch is a private field, read by reflection after row has bound the preview so
        // the view exists.
        java.lang.reflect.Field swatch = LivePreviewPreference.class.getDeclaredField("colorSwatch");
        swatch.setAccessible(true);
        ((View) swatch.get(fragment.findPreference(c.PREVIEW))).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        ((com.rarepebble.colorpicker.ColorPickerView) colours.findViewById(R.id.colorPicker)).setCurrentColor(0xFF112233);
        colours.findViewById(R.id.addSavedColor).performClick();
        // The list holds the colour as a signed int in decimal, so 0xFF112233 appears as a
        // negative number inside the brackets.
        assertEquals("[" + 0xFF112233 + "]", c.getPrefString(c.SAVED_COLORS, null));
        // The hex field shows the pick; a typed colour is picked, other text is not.
        EditText hex = colours.findViewById(R.id.hexEdit);
        // The field shows all eight hex digits, alpha first.
        assertEquals("#FF112233", hex.getText().toString());
        hex.setText("#FF0000");
        // red is not hex, so the pick stays at the #FF0000 typed before it, which is stored with
        // full alpha as 0xFFFF0000.
        hex.setText("red");
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xFFFF0000, c.getPrefInt(c.DEFAULTCOLOR, 0));
    }
}
