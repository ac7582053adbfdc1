/*
 * Builds one of seven preference screens (setup, baseline, charging, charged, low battery, one
 * contact, one app), chosen by the fragment-type navigation argument, and wires every listener
 * that carries user edits into the host MainActivity's Constants helper. The host must be a
 * MainActivity, because onAttach stores it and nearly every method reaches Constants through it.
 * onCreatePreferences names the preference file, inflates the chosen XML, tells the activity which
 * type is attached and then calls setup. setup fills the shared preference fields that
 * selectPreset, updateShape, updateView and resetToBaseline all read later. On the contact and app
 * screens, edits are also written into a ContactStyle or AppInfo entity and saved through its
 * repository. resetToBaseline can clear those overrides back to the baseline values.
 */
package com.galnolor.ledmeknow.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.preference.DropDownPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.AppInfoObject;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.preference.AnkerEditTextPreference;
import com.galnolor.ledmeknow.preference.LEDColorPreference;
import com.galnolor.ledmeknow.preference.LEDShapePreference;
import com.galnolor.ledmeknow.preference.LEDShapePreferenceDialog;
import com.galnolor.ledmeknow.preference.LivePreviewPreference;
import com.galnolor.ledmeknow.preference.NumberPickerPreference;
import com.galnolor.ledmeknow.preference.NumberPickerPreferenceDialog;
import com.galnolor.ledmeknow.preference.ValueSetterSeekBarPreference;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;
import com.galnolor.ledmeknow.util.DeviceHelper;
import com.galnolor.ledmeknow.util.LocaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The fields below are filled by setup for the current fragment type and shared by the helper
 * methods, so a field left null by one type stays null for the fragment's whole life.
 */
public class LEDStylePreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Tag passed to show() when onDisplayPreferenceDialog opens one of the app's own dialog
     * fragments in the parent fragment manager.
     */
    private static final String DIALOG_FRAGMENT_TAG =
            "com.galnolor.ledmeknow.fragment.PREFERENCE_DIALOG";

    /**
     * Holds the preset names from Constants, refilled at the start of setup. Its indexOf is what
     * updateDefaultValues receives, and that gives -1 for a value missing from the list.
     */
    private final List<String> presetsList = new ArrayList<>();
    /**
     * Created only for CUSTOM_CONTACT, so only the listeners wired in that branch use it.
     */
    private ContactStyleRepository contactStyleRepository;
    /**
     * Read from the navigation arguments in onCreatePreferences. It picks the XML resource, the
     * key set in setup and the default-key set in selectPreset.
     */
    private LEDStylePreferenceFragmentType fragmentType;
    /**
     * Show-interval seek bar. updateShape changes its minimum, and updateView hides it for dots
     * shapes.
     */
    private ValueSetterSeekBarPreference showValueSetterSeekBarPreference;
    /**
     * Hide-interval seek bar. It is assigned only for CHARGING, CHARGED, CUSTOM_CONTACT and
     * CUSTOM_APP, so it stays null on the baseline and low-battery screens.
     */
    private ValueSetterSeekBarPreference hideValueSetterSeekBarPreference;
    /**
     * Stroke-width seek bar. updateView shows it only for swirl, split and notch shapes, and its
     * change listener refreshes the shape preference's theme.
     */
    private ValueSetterSeekBarPreference strokeWidthValueSetterSeekBarPreference;
    /**
     * Width seek bar. setup links it to the top and radius seek bars through
     * setTopRadiusPreference, and selectPreset and the line-shape branch of updateView set its
     * value.
     */
    private ValueSetterSeekBarPreference widthValueSetterSeekBarPreference;
    /**
     * Height seek bar, linked to top and radius with the same keys as the width bar, so either
     * dimension carries the same links.
     */
    private ValueSetterSeekBarPreference heightValueSetterSeekBarPreference;
    /**
     * Left seek bar. A line shape chosen in the picker sets it to 0.
     */
    private ValueSetterSeekBarPreference leftValueSetterSeekBarPreference;
    /**
     * Top seek bar. It is passed into the width and height links, and updateView never changes its
     * visibility.
     */
    private ValueSetterSeekBarPreference topValueSetterSeekBarPreference;
    /**
     * Corner-radius seek bar. updateView shows it only for the rectangle shape.
     */
    private ValueSetterSeekBarPreference radiusValueSetterSeekBarPreference;
    /**
     * Speed seek bar, assigned only on the charging and charged screens and shown only when the
     * shape value contains "dots".
     */
    private ValueSetterSeekBarPreference speedValueSetterSeekBarPreference;
    /**
     * Screen-on switch. On the contact and app screens it has its own listener that also saves the
     * entity, so the generic switch loop in setup leaves it out.
     */
    private SwitchPreference screenOnPreference;
    /**
     * Do-not-disturb switch, handled the same way as the screen-on switch for the contact and app
     * screens.
     */
    private SwitchPreference disableDNDPreference;
    /**
     * Preset drop-down. After setup, the index of its value drives the last updateDefaultValues
     * call, and changing it runs selectPreset.
     */
    private DropDownPreference presetPreference;
    /**
     * Shape picker. updateView reads its value, updateLEDShape and selectPreset use it to refresh
     * the drawn LED, and it is passed to updateDefaultValues.
     */
    private LEDShapePreference shapeListPreference;
    /**
     * Non-null only on the CUSTOM_CONTACT screen. Listeners change it in place and save it, and
     * onResume and onPause use its presence to decide which previews to switch off.
     */
    private ContactStyle contactStyle;
    /**
     * Live-preview toggle. On the baseline screen it also carries the colour picker callback.
     */
    private LivePreviewPreference livePreviewPreference;
    /**
     * Set in onAttach only when the host is a MainActivity. getConstants dereferences it, so every
     * method that needs Constants depends on that cast having succeeded.
     */
    private MainActivity mainActivity;
    /**
     * Colour picker used on every screen type except setup and baseline. Its callback pushes the
     * chosen colour through updateLEDColor.
     */
    private LEDColorPreference ledColorPreference;
    /**
     * Stop-after field, found only on the baseline screen. onResume forwards to its own onResume.
     */
    private AnkerEditTextPreference stopAfterPreference;
    /**
     * Width of the display in portrait terms. For example, a 1080x2400 panel gives 1080 in
     * portrait, and in landscape getRealSize reports 2400x1080, so the y value 1080 is taken. It
     * is not computed for SETUP and stays 0 there.
     */
    private int screenWidth;
    /**
     * Non-null only on the CUSTOM_APP screen. Its AppInfo is what the app listeners edit and save.
     */
    private AppInfoObject appInfoObject;
    /**
     * Created only for CUSTOM_APP, next to appInfoObject.
     */
    private AppInfoRepository appInfoRepository;

    // Called when the fragment is first attached to its context.
    @Override
    public void onAttach(Context context) {
        // When the host is not a MainActivity, the only effect is a debug log. mainActivity stays
        // null and the first call needing Constants fails with a NullPointerException.
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        } else {
            Log.d("AnkerPreferenceFragment", "context must be MainActivity");
        }
    }

    /**
     * Delegates to the host activity, so it is valid only after onAttach has stored a
     * MainActivity.
     */
    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    // Called during onCreate to supply the preferences for this fragment.
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name and mode are set before addPreferencesFromResource, so the inflated
        // preferences read and persist their values in this named private file rather than the
        // default one.
        PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName("com.galnolor.ledmeknow");
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        // -1 acts as "no resource chosen". Only the default switch case leaves it, and that leads
        // to the IllegalArgumentException below.
        int resource_int = -1;
        // The fragment type is required, so missing arguments fail immediately instead of leaving
        // fragmentType null for the switch.
        if (getArguments() == null) {
            throw new NullPointerException("args in null in LEDStylePreferenceFragment" +
                    ", pass an argument to the fragment");
        }
        // Reads the fragment type from the generated navigation argument class.
        fragmentType = LEDStylePreferenceFragmentArgs.fromBundle(getArguments()).
                getFragmentType();
        switch (fragmentType) {
            case SETUP:
                resource_int = R.xml.preferences_setup;
                break;
            case BASELINE:
                resource_int = R.xml.preferences_baseline;
                break;
            case CHARGING:
                resource_int = R.xml.preferences_charging;
                break;
            case CHARGED:
                resource_int = R.xml.preferences_charged;
                break;
            case LOW_BATTERY:
                resource_int = R.xml.preferences_low_battery;
                break;
            case CUSTOM_CONTACT:
                resource_int = R.xml.preferences_custom_contact;
                // The contact being edited comes from the activity. The repository is created
                // before the null check, and a null style stops setup with a NullPointerException.
                contactStyle = mainActivity.getCurrentContactStyle();
                contactStyleRepository = new ContactStyleRepository(mainActivity);
                if (contactStyle == null) {
                    throw new NullPointerException("contactStyle is null, must not be null " +
                            "in custom contact fragment");
                }
                break;
            case CUSTOM_APP:
                resource_int = R.xml.preferences_custom_app;
                // The app being edited comes from the activity, and a null object aborts the same
                // way as a null contact style.
                appInfoObject = mainActivity.getCurrentAppInfoObject();
                appInfoRepository = new AppInfoRepository(mainActivity);

                if (appInfoObject == null) {
                    throw new NullPointerException("appInfoObject is null, must not be null " +
                            "in custom app fragment");
                }
                break;
            default:
                break;
        }

        // check the inputted resource, else throw exception
        if (resource_int < 0) {
            // Thrown only when no case matched, so the activity is never told about a fragment
            // that will not inflate.
            throw new IllegalArgumentException("resource int is less than 0");
        } else {
            // The activity is told about this fragment and its type before the XML is inflated and
            // before any listener is wired.
            mainActivity.fragmentAttached(this, fragmentType);
        }
        // Inflation must come before setup, because setup looks up every preference by key with
        // findPreference, which returns null before this call.
        addPreferencesFromResource(resource_int);

        // set up the preferences and their listeners
        setup();
    }

    /**
     * NumberPickerPreference and LEDShapePreference need the app's own dialog fragments. Any other
     * dialog preference falls through to the library's default handling.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment f = null;
        if (preference instanceof NumberPickerPreference) {
            f = NumberPickerPreferenceDialog.newInstance((NumberPickerPreference) preference);
        } else if (preference instanceof LEDShapePreference) {
            f = LEDShapePreferenceDialog.newInstance(
                    (LEDShapePreference) preference, mainActivity);
        }

        if (f != null) {
            // The new dialog is linked back to this fragment with request code 0 before it is
            // shown.
            f.setTargetFragment(this, 0);
            f.show(this.getParentFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    // Called when the fragment is visible to the user
    @Override
    public void onResume() {
        // On the contact screen, both the contact preview and the baseline preview are switched
        // off. On the app screen, the app preview and the baseline preview are. Each togglePreview
        // call also refreshes the drawn shape.
        super.onResume();
        if (contactStyle != null) {
            togglePreview(getConstants().CONTACT_PREVIEW, false);
            togglePreview(getConstants().PREVIEW, false);
        }
        if (appInfoObject != null) {
            togglePreview(getConstants().CUSTOM_PREVIEW, false);
            togglePreview(getConstants().PREVIEW, false);
        }
        // Only the baseline screen finds this preference, so other screens skip the forward.
        if (stopAfterPreference != null) {
            stopAfterPreference.onResume();
        }
        // The toggle is re-synced to the stored value for its key, treating a missing value as
        // unchecked.
        if (livePreviewPreference != null) {
            livePreviewPreference.setChecked(getConstants().getPrefBoolean(
                    livePreviewPreference.getKey(), false));
        }
        // Walks every key stored in the preference file. findPreference gives null for keys not on
        // this screen and instanceof rejects null, so only this screen's seek bars get onResume.
        SharedPreferences pref = getPreferenceScreen().getSharedPreferences();
        for (String key : pref.getAll().keySet()) {
            Preference preference = findPreference(key);
            if (preference instanceof ValueSetterSeekBarPreference) {
                ((ValueSetterSeekBarPreference) preference).onResume();
            }
        }
    }

    // Called when the fragment is no longer resumed.
    @Override
    public void onPause() {
        // Switches off the same preview keys as onResume, so leaving the contact or app screen
        // does not keep its preview running.
        super.onPause();
        if (contactStyle != null) {
            togglePreview(getConstants().CONTACT_PREVIEW, false);
            togglePreview(getConstants().PREVIEW, false);
        }
        if (appInfoObject != null) {
            togglePreview(getConstants().CUSTOM_PREVIEW, false);
            togglePreview(getConstants().PREVIEW, false);
        }
    }

    /**
     * Refreshes the shape with isShape true first, then passes the boolean for the key to
     * Constants. The enable-switch listeners and the live-preview callbacks use it.
     */
    public void togglePreview(String key, boolean isChecked) {
        updateLEDShape(true);
        getConstants().updateBoolean(key, isChecked, mainActivity);
    }

    /**
     * Same pattern as togglePreview, but the shape is refreshed with false before the colour
     * integer is passed on.
     */
    private void updateLEDColor(String key, int integer) {
        updateLEDShape(false);
        getConstants().updateInteger(key, integer, mainActivity);
    }

    /**
     * The shape picker is missing on the setup screen, so this guard turns both toggle helpers
     * into plain value updates there.
     */
    private void updateLEDShape(boolean isShape) {
        if (shapeListPreference != null) {
            shapeListPreference.updateLED(isShape);
        }
    }

    /**
     * Initial Preference setup (variables and listeners)
     */
    private void setup() {
        // The switch locals start null. Each branch assigns only the ones its screen has, and the
        // generic loop after the switch skips any still null.
        Constants c = getConstants();
        SwitchPreference landscapeSwitchPreference = null;
        SwitchPreference enableSwitchPreference = null;
        SwitchPreference disableChargingSwitchPreference = null;
        SwitchPreference disableNotificationSwitchPreference = null;
        SwitchPreference loopAllSwitchPreference = null;

        //setup preferences
        boolean updateSwitches = true;
        // Cleared before the branch so the generic block below reads only what this run's branch
        // assigned.
        screenOnPreference = null;
        disableDNDPreference = null;
        // The preset list is rebuilt from Constants before any branch calls indexOf on it.
        String[] presets = c.getPresetsArray();
        presetsList.clear();
        presetsList.addAll(Arrays.asList(presets));
        // Only the preset and default-value code uses screenWidth, and the setup screen has no
        // preset picker.
        if (!fragmentType.equals(LEDStylePreferenceFragmentType.SETUP)) {
            updateScreenDimensions();
        }
        switch (fragmentType) {
            case SETUP:
                // Entry values are language codes and entries are display names. The name of the
                // device's system language gets a trailing "*", so a system language of "de" shows
                // as that name plus "*".
                DropDownPreference languagePreference = findPreference(c.LANGUAGE);
                if (languagePreference != null) {
                    List<Pair<String, String>> languages = getLanguages();
                    languagePreference.setEntryValues(languages.stream().
                            map(p -> p.first).toArray(String[]::new));
                    languagePreference.setEntries(languages.stream().map(p -> {
                        String lang = p.second;
                        // Resources.getSystem reads the device configuration, not the app's
                        // overridden locale, so the star marks the device language even after the
                        // user picks another one here.
                        String defaultLang = Resources.getSystem().getConfiguration().
                                getLocales().get(0).getLanguage();
                        if (defaultLang.equals(p.first)) {
                            lang += "*";
                        }
                        return lang;
                    }).toArray(String[]::new));
                    // With no stored language or the value "0", the app's current locale language
                    // is looked up in the list. If it is there, it is stored and selected; if not,
                    // nothing is stored and the drop-down stays unset.
                    String langID = c.getPrefString(c.LANGUAGE, null);
                    if (langID == null || langID.equals("0")) {
                        String language = LocaleHelper.getLanguageLocale(mainActivity).
                                getLanguage();
                        languages.stream().filter(p -> p.first.equals(language)).
                                findFirst().ifPresent(defaultLang -> {
                                    c.updateString(c.LANGUAGE, defaultLang.first, mainActivity);
                                    languagePreference.setValue(defaultLang.first);
                        });
                    }
                    // LocaleHelper applies the new code, and returning true lets the drop-down
                    // keep and persist it.
                    languagePreference.setOnPreferenceChangeListener((preference, newValue) -> {
                        LocaleHelper.setLanguage(mainActivity, (String) newValue);
                        return true;
                    });
                }
                // Passes the new boolean under the switch's key to Constants and accepts the
                // change.
                SwitchPreference hideAODPreference = findPreference(c.HIDEAOD);
                if (hideAODPreference != null) {
                    hideAODPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                        c.updateBoolean(preference.getKey(), (boolean) newValue,
                                mainActivity);
                        return true;
                    });
                }
                // Found by a key held in a string resource. A click starts the activity for the
                // "com.android.settings.LOCKSCREEN_SETTINGS" action, and returning true marks the
                // click as handled.
                Preference lockscreenPreference = findPreference(c.
                        getResourceString(R.string.constant_brightness));
                if (lockscreenPreference != null) {
                    lockscreenPreference.setOnPreferenceClickListener(preference -> {
                        Intent intent = new Intent();
                        intent.setAction("com.android.settings.LOCKSCREEN_SETTINGS");
                        startActivity(intent);
                        return true;
                    });
                }
                // A click opens entry 6 of VIDEO_TUTORIAL_ARRAY with an ACTION_VIEW intent.
                Preference tilePreference = findPreference(c.
                        getResourceString(R.string.constant_tile));
                if (tilePreference != null) {
                    tilePreference.setOnPreferenceClickListener(preference -> {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(Constants.VIDEO_TUTORIAL_ARRAY[6])));
                        return true;
                    });
                }
                updateSwitches = false;
                break;
            case BASELINE:
                // The baseline screen uses the unprefixed keys. Both the width and height bars
                // receive the same top, radius, key and default-key arguments, so the links behave
                // the same whichever dimension changes.
                showValueSetterSeekBarPreference =
                        findPreference(c.LED_SHOW_INTERVAL);
                strokeWidthValueSetterSeekBarPreference = findPreference(c.STROKE_WIDTH);
                widthValueSetterSeekBarPreference = findPreference(c.WIDTH);
                heightValueSetterSeekBarPreference = findPreference(c.HEIGHT);
                leftValueSetterSeekBarPreference = findPreference(c.LEFT);
                topValueSetterSeekBarPreference = findPreference(c.TOP);
                radiusValueSetterSeekBarPreference = findPreference(c.RADIUS);
                if (widthValueSetterSeekBarPreference != null) {
                    widthValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference, c.WIDTH, c.HEIGHT,
                            c.DEFAULT_LED_WIDTH, c.DEFAULT_LED_HEIGHT);
                }
                if (heightValueSetterSeekBarPreference != null) {
                    heightValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference, c.WIDTH, c.HEIGHT,
                            c.DEFAULT_LED_WIDTH, c.DEFAULT_LED_HEIGHT);
                }
                // Storing the new enabled state also switches the baseline preview off through
                // togglePreview, which refreshes the shape.
                enableSwitchPreference = findPreference(c.ENABLED);
                if (enableSwitchPreference != null) {
                    enableSwitchPreference.setOnPreferenceChangeListener((p, v) -> {
                        c.updateBoolean(p.getKey(), (boolean) v, mainActivity);
                        togglePreview(c.PREVIEW, false);
                        return true;
                    });
                }
                // The preview callback passes the opposite of the toggle's current checked state.
                // On this screen the colour comes from the preview toggle and goes to
                // DEFAULTCOLOR, since no separate colour picker is looked up.
                livePreviewPreference = findPreference(c.PREVIEW);
                if (livePreviewPreference != null) {
                    livePreviewPreference.setPreviewUpdateCallback(() -> togglePreview(
                            c.PREVIEW, !livePreviewPreference.isChecked()));
                    livePreviewPreference.setColorUpdateCallback(() -> updateLEDColor(
                            c.DEFAULTCOLOR, livePreviewPreference.getColor()));
                }
                // Loop-all is found only on the baseline screen. These switches get the generic
                // listener after the switch statement.
                loopAllSwitchPreference = findPreference(c.LOOPALL);
                screenOnPreference = findPreference(c.BASELINE_SCREEN_ON);
                disableDNDPreference = findPreference(c.BASELINE_DND);
                landscapeSwitchPreference = findPreference(c.BASELINE_LANDSCAPE);
                // Passes the chosen stop condition string to Constants under STOP_LED_WHEN.
                DropDownPreference stopWhenPreference = findPreference(c.STOP_LED_WHEN);
                if (stopWhenPreference != null) {
                    stopWhenPreference.setOnPreferenceChangeListener((p, v) -> {
                        c.updateString(c.STOP_LED_WHEN, (String) v, mainActivity);
                        return true;
                    });
                }
                // Besides passing the new stop-after string, this clears LED_IS_STOPPED, so a
                // changed stop time starts from a not-stopped state.
                stopAfterPreference = findPreference(c.STOP_AFTER);
                if (stopAfterPreference != null) {
                    stopAfterPreference.setOnPreferenceChangeListener((p, v) -> {
                        c.updateString(c.STOP_AFTER, (String) v, mainActivity);
                        c.updateBoolean(c.LED_IS_STOPPED, false, mainActivity);
                        return true;
                    });
                }
                // Seeds the baseline shape with CIRCLE when nothing is stored, before the picker
                // is looked up. The charging, charged and low-battery screens seed DOTS instead.
                String shapePref = c.getPrefString(c.SHAPE, "");
                if (shapePref.isEmpty()) {
                    c.updateString(c.SHAPE, c.CIRCLE, mainActivity);
                }
                shapeListPreference = findPreference(c.SHAPE);
                if (shapeListPreference != null) {
                    // updateView runs before updateShape. The visibility pass and any line-shape
                    // value changes happen first, then the shape value is stored and the
                    // show-interval minimum is set.
                    shapeListPreference.setShapeUpdateCallback(lineSelect -> {
                        updateView(lineSelect);
                        updateShape(c.SHAPE, shapeListPreference.getValue());
                    });
                }
                // Any later choice goes through selectPreset with the BASELINE key set.
                presetPreference = findPreference(c.PRESET);
                if (presetPreference != null) {
                    presetPreference.setOnPreferenceChangeListener((p, v) -> {
                        selectPreset((String) v, LEDStylePreferenceFragmentType.BASELINE);
                        return true;
                    });
                    // The string form of a preference holds its title and summary text. This
                    // matches when that text shows "Not set", in the app's language, meaning no
                    // preset has been chosen yet.
                    if (presetPreference.toString().contains(getString(androidx.preference.R.string.not_set))) {
                        // An unset picker gets the device's preset. Only the first time, tracked
                        // by PRESET_IS_SET_BASELINE, is the change listener fired by hand, so
                        // selectPreset applies that preset's values once.
                        presetPreference.setValue(DeviceHelper.getDevice().getPreset());
                        if (!c.getPrefBoolean(c.PRESET_IS_SET_BASELINE, false)) {
                            c.updateBoolean(c.PRESET_IS_SET_BASELINE, true, mainActivity);
                            presetPreference.callChangeListener(presetPreference.getValue());
                        }
                    }
                }
                break;
            // The charging screen adds the hide-interval and speed seek bars, and its keys and
            // defaults use the CHARGING prefix.
            case CHARGING:
                showValueSetterSeekBarPreference =
                        findPreference(c.CHARGING_SHOW_INTERVAL);
                hideValueSetterSeekBarPreference =
                        findPreference(c.CHARGING_HIDE_INTERVAL);
                speedValueSetterSeekBarPreference = findPreference(c.CHARGING_SPEED);
                strokeWidthValueSetterSeekBarPreference = findPreference(c.CHARGING_STROKE_WIDTH);
                widthValueSetterSeekBarPreference = findPreference(c.CHARGING_WIDTH);
                heightValueSetterSeekBarPreference = findPreference(c.CHARGING_HEIGHT);
                leftValueSetterSeekBarPreference = findPreference(c.CHARGING_LEFT);
                topValueSetterSeekBarPreference = findPreference(c.CHARGING_TOP);
                radiusValueSetterSeekBarPreference = findPreference(c.CHARGING_RADIUS);
                if (widthValueSetterSeekBarPreference != null) {
                    widthValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.CHARGING_WIDTH, c.CHARGING_HEIGHT,
                            c.DEFAULT_CHARGING_WIDTH, c.DEFAULT_CHARGING_HEIGHT);
                }
                if (heightValueSetterSeekBarPreference != null) {
                    heightValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.CHARGING_WIDTH, c.CHARGING_HEIGHT,
                            c.DEFAULT_CHARGING_WIDTH, c.DEFAULT_CHARGING_HEIGHT);
                }
                // Stores the new enabled state and switches the charging preview off.
                enableSwitchPreference = findPreference(c.CHARGING_ENABLED);
                if (enableSwitchPreference != null) {
                    enableSwitchPreference.setOnPreferenceChangeListener((p, v) -> {
                        c.updateBoolean(p.getKey(), (boolean) v, mainActivity);
                        togglePreview(c.CHARGING_PREVIEW, false);
                        return true;
                    });
                }
                // The preview callback writes the negated checked state under CHARGING_PREVIEW.
                livePreviewPreference = findPreference(c.CHARGING_PREVIEW);
                if (livePreviewPreference != null) {
                    livePreviewPreference.setPreviewUpdateCallback(() -> togglePreview(
                            c.CHARGING_PREVIEW, !livePreviewPreference.isChecked()));
                }
                // Each picked colour passes through updateLEDColor under CHARGING_COLOR.
                ledColorPreference = findPreference(c.CHARGING_COLOR);
                if (ledColorPreference != null) {
                    ledColorPreference.setColorUpdateCallback(() -> updateLEDColor(
                            c.CHARGING_COLOR, ledColorPreference.getColor()));
                }
                screenOnPreference = findPreference(c.CHARGING_SCREEN_ON);
                disableDNDPreference = findPreference(c.CHARGING_DND);
                landscapeSwitchPreference = findPreference(c.CHARGING_LANDSCAPE);
                // DOTS is the default charging shape when none is stored.
                String shapePrefCharging = c.getPrefString(c.CHARGING_SHAPE, "");
                if (shapePrefCharging.isEmpty()) {
                    c.updateString(c.CHARGING_SHAPE, c.DOTS, mainActivity);
                }
                shapeListPreference = findPreference(c.CHARGING_SHAPE);
                if (shapeListPreference != null) {
                    shapeListPreference.setShapeUpdateCallback(lineSelect -> {
                        updateView(lineSelect);
                        updateShape(c.CHARGING_SHAPE, shapeListPreference.getValue());
                    });
                }
                // Same first-run preset logic as the baseline screen, tracked by
                // PRESET_IS_SET_CHARGING.
                presetPreference = findPreference(c.CHARGING_PRESET);
                if (presetPreference != null) {
                    presetPreference.setOnPreferenceChangeListener((p, v) -> {
                        selectPreset((String) v, LEDStylePreferenceFragmentType.CHARGING);
                        return true;
                    });
                    if (presetPreference.toString().contains(getString(androidx.preference.R.string.not_set))) {
                        presetPreference.setValue(DeviceHelper.getDevice().getPreset());
                        if (!c.getPrefBoolean(c.PRESET_IS_SET_CHARGING, false)) {
                            c.updateBoolean(c.PRESET_IS_SET_CHARGING, true, mainActivity);
                            presetPreference.callChangeListener(presetPreference.getValue());
                        }
                    }
                }
                break;
            // Same wiring as the charging screen with CHARGED keys, plus the notification switch,
            // whose generic listener checks notification permission.
            case CHARGED:
                showValueSetterSeekBarPreference =
                        findPreference(c.CHARGED_SHOW_INTERVAL);
                hideValueSetterSeekBarPreference =
                        findPreference(c.CHARGED_HIDE_INTERVAL);
                speedValueSetterSeekBarPreference = findPreference(c.FULLY_CHARGED_SPEED);
                strokeWidthValueSetterSeekBarPreference = findPreference(c.CHARGED_STROKE_WIDTH);
                widthValueSetterSeekBarPreference = findPreference(c.CHARGED_WIDTH);
                heightValueSetterSeekBarPreference = findPreference(c.CHARGED_HEIGHT);
                leftValueSetterSeekBarPreference = findPreference(c.CHARGED_LEFT);
                topValueSetterSeekBarPreference = findPreference(c.CHARGED_TOP);
                radiusValueSetterSeekBarPreference = findPreference(c.CHARGED_RADIUS);
                if (widthValueSetterSeekBarPreference != null) {
                    widthValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.CHARGED_WIDTH, c.CHARGED_HEIGHT,
                            c.DEFAULT_CHARGED_WIDTH, c.DEFAULT_CHARGED_HEIGHT);
                }
                if (heightValueSetterSeekBarPreference != null) {
                    heightValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.CHARGED_WIDTH, c.CHARGED_HEIGHT,
                            c.DEFAULT_CHARGED_WIDTH, c.DEFAULT_CHARGED_HEIGHT);
                }
                // Stores the new enabled state and switches the fully-charged preview off.
                enableSwitchPreference = findPreference(c.FULLY_CHARGED_ENABLED);
                if (enableSwitchPreference != null) {
                    enableSwitchPreference.setOnPreferenceChangeListener((p, v) -> {
                        c.updateBoolean(p.getKey(), (boolean) v, mainActivity);
                        togglePreview(c.FULLY_CHARGED_PREVIEW, false);
                        return true;
                    });
                }
                livePreviewPreference = findPreference(c.FULLY_CHARGED_PREVIEW);
                if (livePreviewPreference != null) {
                    livePreviewPreference.setPreviewUpdateCallback(() -> togglePreview(
                            c.FULLY_CHARGED_PREVIEW, !livePreviewPreference.isChecked()));
                }
                ledColorPreference = findPreference(c.FULLY_CHARGED_COLOR);
                if (ledColorPreference != null) {
                    ledColorPreference.setColorUpdateCallback(() -> updateLEDColor(
                            c.FULLY_CHARGED_COLOR, ledColorPreference.getColor()));
                }
                screenOnPreference = findPreference(c.CHARGED_SCREEN_ON);
                disableDNDPreference = findPreference(c.CHARGED_DND);
                landscapeSwitchPreference = findPreference(c.CHARGED_LANDSCAPE);
                disableNotificationSwitchPreference = findPreference(c.CHARGED_NOTIFICATION);
                String shapePrefCharged = c.getPrefString(c.CHARGED_SHAPE, "");
                if (shapePrefCharged.isEmpty()) {
                    c.updateString(c.CHARGED_SHAPE, c.DOTS, mainActivity);
                }
                shapeListPreference = findPreference(c.CHARGED_SHAPE);
                if (shapeListPreference != null) {
                    shapeListPreference.setShapeUpdateCallback(lineSelect -> {
                        updateView(lineSelect);
                        updateShape(c.CHARGED_SHAPE, shapeListPreference.getValue());
                    });
                }
                // First-run preset handling is tracked by PRESET_IS_SET_CHARGED.
                presetPreference = findPreference(c.CHARGED_PRESET);
                if (presetPreference != null) {
                    presetPreference.setOnPreferenceChangeListener((p, v) -> {
                        selectPreset((String) v, LEDStylePreferenceFragmentType.CHARGED);
                        return true;
                    });
                    if (presetPreference.toString().contains(getString(androidx.preference.R.string.not_set))) {
                        presetPreference.setValue(DeviceHelper.getDevice().getPreset());
                        if (!c.getPrefBoolean(c.PRESET_IS_SET_CHARGED, false)) {
                            c.updateBoolean(c.PRESET_IS_SET_CHARGED, true, mainActivity);
                            presetPreference.callChangeListener(presetPreference.getValue());
                        }
                    }
                }
                break;
            // The low-battery screen has no hide-interval or speed seek bar, but adds the
            // disable-while-charging switch to the generic switch list.
            case LOW_BATTERY:
                showValueSetterSeekBarPreference =
                        findPreference(c.LOW_BATTERY_SHOW_INTERVAL);
                strokeWidthValueSetterSeekBarPreference = findPreference(
                        c.LOW_BATTERY_STROKE_WIDTH);
                widthValueSetterSeekBarPreference = findPreference(c.LOW_BATTERY_WIDTH);
                heightValueSetterSeekBarPreference = findPreference(c.LOW_BATTERY_HEIGHT);
                leftValueSetterSeekBarPreference = findPreference(c.LOW_BATTERY_LEFT);
                topValueSetterSeekBarPreference = findPreference(c.LOW_BATTERY_TOP);
                radiusValueSetterSeekBarPreference = findPreference(c.LOW_BATTERY_RADIUS);
                if (widthValueSetterSeekBarPreference != null) {
                    widthValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.LOW_BATTERY_WIDTH, c.LOW_BATTERY_HEIGHT,
                            c.DEFAULT_LOW_BATTERY_WIDTH, c.DEFAULT_LOW_BATTERY_HEIGHT);
                }
                if (heightValueSetterSeekBarPreference != null) {
                    heightValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.LOW_BATTERY_WIDTH, c.LOW_BATTERY_HEIGHT,
                            c.DEFAULT_LOW_BATTERY_WIDTH, c.DEFAULT_LOW_BATTERY_HEIGHT);
                }
                enableSwitchPreference = findPreference(c.LOW_BATTERY_ENABLED);
                if (enableSwitchPreference != null) {
                    enableSwitchPreference.setOnPreferenceChangeListener((p, v) -> {
                        c.updateBoolean(p.getKey(), (boolean) v, mainActivity);
                        togglePreview(c.LOW_BATTERY_PREVIEW, false);
                        return true;
                    });
                }
                livePreviewPreference = findPreference(c.LOW_BATTERY_PREVIEW);
                if (livePreviewPreference != null) {
                    livePreviewPreference.setPreviewUpdateCallback(() -> togglePreview(
                            c.LOW_BATTERY_PREVIEW, !livePreviewPreference.isChecked()));
                }
                ledColorPreference = findPreference(c.LOW_BATTERY_COLOR);
                if (ledColorPreference != null) {
                    ledColorPreference.setColorUpdateCallback(() -> updateLEDColor(
                            c.LOW_BATTERY_COLOR, ledColorPreference.getColor()));
                }
                screenOnPreference = findPreference(c.LOW_BATTERY_SCREEN_ON);
                disableDNDPreference = findPreference(c.LOW_BATTERY_DND);
                landscapeSwitchPreference = findPreference(c.LOW_BATTERY_LANDSCAPE);
                disableChargingSwitchPreference = findPreference(c.LOW_BATTERY_DISABLE_CHARGING);
                String shapePrefLowBat = c.getPrefString(c.LOW_BATTERY_SHAPE, "");
                if (shapePrefLowBat.isEmpty()) {
                    c.updateString(c.LOW_BATTERY_SHAPE, c.DOTS, mainActivity);
                }
                shapeListPreference = findPreference(c.LOW_BATTERY_SHAPE);
                if (shapeListPreference != null) {
                    shapeListPreference.setShapeUpdateCallback(lineSelect -> {
                        updateView(lineSelect);
                        updateShape(c.LOW_BATTERY_SHAPE, shapeListPreference.getValue());
                    });
                }
                // First-run preset handling is tracked by PRESET_IS_SET_LOW_BATTERY.
                presetPreference = findPreference(c.LOW_BATTERY_PRESET);
                if (presetPreference != null) {
                    presetPreference.setOnPreferenceChangeListener((p, v) -> {
                        selectPreset((String) v, LEDStylePreferenceFragmentType.LOW_BATTERY);
                        return true;
                    });
                    if (presetPreference.toString().contains(getString(androidx.preference.R.string.not_set))) {
                        presetPreference.setValue(DeviceHelper.getDevice().getPreset());
                        if (!c.getPrefBoolean(c.PRESET_IS_SET_LOW_BATTERY, false)) {
                            c.updateBoolean(c.PRESET_IS_SET_LOW_BATTERY, true, mainActivity);
                            presetPreference.callChangeListener(presetPreference.getValue());
                        }
                    }
                }
                break;
            case CUSTOM_CONTACT:
                // A click resets the contact to the baseline. Returning false reports the click as
                // not consumed, so the library's default click handling still runs.
                Preference resetPreference = findPreference(c.RESET_TO_BASELINE);
                if (resetPreference != null) {
                    resetPreference.setOnPreferenceClickListener(preference -> {
                        resetToBaseline(true);
                        return false;
                    });
                }
                showValueSetterSeekBarPreference =
                        findPreference(c.CONTACT_SHOW_INTERVAL);
                hideValueSetterSeekBarPreference =
                        findPreference(c.CONTACT_HIDE_INTERVAL);
                strokeWidthValueSetterSeekBarPreference = findPreference(
                        c.CONTACT_STROKE_WIDTH);
                widthValueSetterSeekBarPreference = findPreference(c.CONTACT_WIDTH);
                heightValueSetterSeekBarPreference = findPreference(c.CONTACT_HEIGHT);
                leftValueSetterSeekBarPreference = findPreference(c.CONTACT_LEFT);
                topValueSetterSeekBarPreference = findPreference(c.CONTACT_TOP);
                radiusValueSetterSeekBarPreference = findPreference(c.CONTACT_RADIUS);
                // Each contact seek bar that exists receives the same contactStyle instance. Width
                // and height additionally get the top and radius links with the CONTACT keys.
                if  (showValueSetterSeekBarPreference != null) {
                    showValueSetterSeekBarPreference.setContactStyle(contactStyle);
                }
                if  (hideValueSetterSeekBarPreference != null) {
                    hideValueSetterSeekBarPreference.setContactStyle(contactStyle);
                }
                if  (strokeWidthValueSetterSeekBarPreference != null) {
                    strokeWidthValueSetterSeekBarPreference.setContactStyle(contactStyle);
                }
                if (widthValueSetterSeekBarPreference != null) {
                    widthValueSetterSeekBarPreference.setContactStyle(contactStyle);
                    widthValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.CONTACT_WIDTH, c.CONTACT_HEIGHT,
                            c.DEFAULT_CONTACT_WIDTH, c.DEFAULT_CONTACT_HEIGHT);
                }
                if (heightValueSetterSeekBarPreference != null) {
                    heightValueSetterSeekBarPreference.setContactStyle(contactStyle);
                    heightValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.CONTACT_WIDTH, c.CONTACT_HEIGHT,
                            c.DEFAULT_CONTACT_WIDTH, c.DEFAULT_CONTACT_HEIGHT);
                }
                if (leftValueSetterSeekBarPreference != null) {
                    leftValueSetterSeekBarPreference.setContactStyle(contactStyle);
                }
                if (topValueSetterSeekBarPreference != null) {
                    topValueSetterSeekBarPreference.setContactStyle(contactStyle);
                }
                if (radiusValueSetterSeekBarPreference != null) {
                    radiusValueSetterSeekBarPreference.setContactStyle(contactStyle);
                }
                // The contact preview starts unchecked each time the screen is built. Its callback
                // writes CONTACT_PREVIEW directly, so unlike togglePreview it does not refresh the
                // shape.
                livePreviewPreference = findPreference(c.CONTACT_PREVIEW);
                if (livePreviewPreference != null) {
                    livePreviewPreference.setChecked(false);
                    livePreviewPreference.setPreviewUpdateCallback(
                            () -> c.
                                    updateBoolean(c.CONTACT_PREVIEW,
                                            !livePreviewPreference.isChecked(),
                                            mainActivity));
                }
                ledColorPreference = findPreference(c.CONTACT_COLOR);
                if (ledColorPreference != null) {
                    // CONTACT_COLOR is seeded from the entity before the picker can be used. Each
                    // pick sets the entity colour, saves it with the flag true, refreshes through
                    // updateLEDColor and writes the same integer again.
                    c.updateInteger(c.CONTACT_COLOR, contactStyle.getColor(), mainActivity);
                    ledColorPreference.setColorUpdateCallback(() -> {
                        int colorInt = ledColorPreference.getColor();
                        contactStyle.setColor(colorInt);
                        contactStyleRepository.updateContactStyleTask(
                                contactStyle, true);
                        updateLEDColor(c.CONTACT_COLOR, colorInt);
                        c.updateInteger(c.CONTACT_COLOR,
                                colorInt, mainActivity);
                    });
                }
                // A null entity value means "inherit the baseline". For example, null with
                // BASELINE_SCREEN_ON true gives true, which is written to CONTACT_SCREEN_ON and
                // shown as checked.
                Boolean isContactScreenOn = contactStyle.isScreenOn();
                boolean bCSO = isContactScreenOn != null ? isContactScreenOn :
                        c.getPrefBoolean(c.BASELINE_SCREEN_ON, false);
                c.updateBoolean(c.CONTACT_SCREEN_ON, bCSO, mainActivity);
                screenOnPreference = findPreference(c.CONTACT_SCREEN_ON);
                if (screenOnPreference != null) {
                    screenOnPreference.setChecked(bCSO);
                    // A change stores a concrete Boolean in the entity, so the contact stops
                    // inheriting until resetToBaseline sets it back to null. The entity is saved
                    // before the key is updated.
                    screenOnPreference.setOnPreferenceChangeListener((p, v) -> {
                        contactStyle.setScreenOn((boolean) v);
                        contactStyleRepository.updateContactStyleTask(
                                contactStyle, true);
                        c.updateBoolean(p.getKey(), (boolean) v, mainActivity);
                        return true;
                    });
                }
                // Resolves DND the same way: the entity's own value, or BASELINE_DND when that is
                // null.
                Boolean isDND = contactStyle.isDisableWithDND();
                boolean bDND = isDND != null ? isDND :
                        c.getPrefBoolean(c.BASELINE_DND, false);
                c.updateBoolean(c.CONTACT_DND, bDND, mainActivity);
                disableDNDPreference = findPreference(c.CONTACT_DND);
                if (disableDNDPreference != null) {
                    disableDNDPreference.setChecked(bDND);
                    disableDNDPreference.setOnPreferenceChangeListener(
                            (p, v) -> {
                        contactStyle.setDisableWithDND((boolean) v);
                        contactStyleRepository.updateContactStyleTask(
                                contactStyle, true);
                        c.updateBoolean(p.getKey(), (boolean) v,
                                mainActivity);
                        return true;
                    });
                }
                // A null contact shape falls back to the baseline SHAPE, default CIRCLE. Without
                // the simple premium check passing, anything other than the circle or rectangle
                // ids becomes the circle id from resources.
                String shape = contactStyle.getShape();
                shape = shape == null ? c.getPrefString(c.SHAPE, c.CIRCLE) : shape;
                if (!c.getDonateHelper().hasPremiumSimple() &&
                        !shape.equals(c.SHAPE_ID_CIRCLE) &&
                        !shape.equals(c.SHAPE_ID_RECTANGLE)) {
                    shape = getConstants().getResourceString(R.string.constant_shape_id_circle);
                }
                c.updateString(c.CONTACT_SHAPE, shape, mainActivity);
                shapeListPreference = findPreference(c.CONTACT_SHAPE);
                if (shapeListPreference != null) {
                    // Each shape pick is written into the entity and saved before the view and
                    // stored shape are updated. The value is set after the callback is attached,
                    // and the LED is refreshed as a shape.
                    shapeListPreference.setShapeUpdateCallback(lineSelect -> {
                        contactStyle.setShape(shapeListPreference.getValue());
                        contactStyleRepository.updateContactStyleTask(
                                contactStyle, true);
                        updateView(lineSelect);
                        updateShape(c.CONTACT_SHAPE, shapeListPreference.getValue());
                    });
                    shapeListPreference.setValue(shape);
                    updateLEDShape(true);
                }
                presetPreference = findPreference(c.CONTACT_PRESET);
                if (presetPreference != null) {
                    // The picker first takes the baseline PRESET, or the first preset name when
                    // none is stored. The "Not set" check below then applies only if that value
                    // still leaves the picker unset.
                    presetPreference.setValue(c.getPrefString(c.PRESET, presetsList.get(0)));
                    presetPreference.setOnPreferenceChangeListener((p, v) -> {
                        selectPreset((String) v, LEDStylePreferenceFragmentType.CUSTOM_CONTACT);
                        return true;
                    });
                    if (presetPreference.toString().contains(getString(androidx.preference.R.string.not_set))) {
                        presetPreference.setValue(DeviceHelper.getDevice().getPreset());
                        // First-run preset handling is tracked by PRESET_IS_SET_CONTACT.
                        if (!c.getPrefBoolean(c.PRESET_IS_SET_CONTACT, false)) {
                            c.updateBoolean(c.PRESET_IS_SET_CONTACT, true, mainActivity);
                            presetPreference.callChangeListener(presetPreference.getValue());
                        }
                    }
                }
                break;
            case CUSTOM_APP:
                // Same reset hook as the contact screen, but for the app entity.
                Preference resetPreferenceApp = findPreference(c.RESET_TO_BASELINE);
                if (resetPreferenceApp != null) {
                    resetPreferenceApp.setOnPreferenceClickListener(preference -> {
                        resetToBaseline(false);
                        return false;
                    });
                }
                // This AppInfo is captured by every app listener below, so they all edit and save
                // the same object.
                AppInfo appInfo = appInfoObject.getAppInfo();
                showValueSetterSeekBarPreference =
                        findPreference(c.CUSTOM_SHOW_INTERVAL);
                hideValueSetterSeekBarPreference =
                        findPreference(c.CUSTOM_HIDE_INTERVAL);
                strokeWidthValueSetterSeekBarPreference = findPreference(
                        c.CUSTOM_STROKE_WIDTH);
                widthValueSetterSeekBarPreference = findPreference(c.CUSTOM_WIDTH);
                heightValueSetterSeekBarPreference = findPreference(c.CUSTOM_HEIGHT);
                leftValueSetterSeekBarPreference = findPreference(c.CUSTOM_LEFT);
                topValueSetterSeekBarPreference = findPreference(c.CUSTOM_TOP);
                radiusValueSetterSeekBarPreference = findPreference(c.CUSTOM_RADIUS);
                // Each app seek bar that exists receives the AppInfo, mirroring how the contact
                // screen hands over its ContactStyle.
                if  (showValueSetterSeekBarPreference != null) {
                    showValueSetterSeekBarPreference.setAppInfo(appInfo);
                }
                if  (hideValueSetterSeekBarPreference != null) {
                    hideValueSetterSeekBarPreference.setAppInfo(appInfo);
                }
                if  (strokeWidthValueSetterSeekBarPreference != null) {
                    strokeWidthValueSetterSeekBarPreference.setAppInfo(appInfo);
                }
                if (widthValueSetterSeekBarPreference != null) {
                    widthValueSetterSeekBarPreference.setAppInfo(appInfo);
                    widthValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.CUSTOM_WIDTH, c.CUSTOM_HEIGHT,
                            c.DEFAULT_CUSTOM_WIDTH, c.DEFAULT_CUSTOM_HEIGHT);
                }
                if (heightValueSetterSeekBarPreference != null) {
                    heightValueSetterSeekBarPreference.setAppInfo(appInfo);
                    heightValueSetterSeekBarPreference.setTopRadiusPreference(
                            topValueSetterSeekBarPreference,
                            radiusValueSetterSeekBarPreference,
                            c.CUSTOM_WIDTH, c.CUSTOM_HEIGHT,
                            c.DEFAULT_CUSTOM_WIDTH, c.DEFAULT_CUSTOM_HEIGHT);
                }
                if (leftValueSetterSeekBarPreference != null) {
                    leftValueSetterSeekBarPreference.setAppInfo(appInfo);
                }
                if (topValueSetterSeekBarPreference != null) {
                    topValueSetterSeekBarPreference.setAppInfo(appInfo);
                }
                if (radiusValueSetterSeekBarPreference != null) {
                    radiusValueSetterSeekBarPreference.setAppInfo(appInfo);
                }
                // The app preview starts unchecked and is written directly under CUSTOM_PREVIEW,
                // without a shape refresh.
                livePreviewPreference = findPreference(c.CUSTOM_PREVIEW);
                if (livePreviewPreference != null) {
                    livePreviewPreference.setChecked(false);
                    livePreviewPreference.setPreviewUpdateCallback(
                            () -> c.
                                    updateBoolean(c.CUSTOM_PREVIEW,
                                            !livePreviewPreference.isChecked(),
                                            mainActivity));
                }
                // The enabled switch is seeded from the entity. A change updates the key and the
                // entity, saves it and switches the app preview off.
                boolean isEnabledApp = appInfo.isEnabled();
                c.updateBoolean(c.CUSTOM_ENABLED, isEnabledApp, mainActivity);
                enableSwitchPreference = findPreference(c.CUSTOM_ENABLED);
                if (enableSwitchPreference != null) {
                    enableSwitchPreference.setChecked(isEnabledApp);
                    enableSwitchPreference.setOnPreferenceChangeListener((p, v) -> {
                        boolean newSetting = (boolean) v;
                        c.updateBoolean(p.getKey(), newSetting, mainActivity);
                        appInfo.setEnabled(newSetting);
                        appInfoRepository.updateAppInfoTask(appInfo);
                        togglePreview(c.CUSTOM_PREVIEW, false);
                        return true;
                    });
                }
                ledColorPreference = findPreference(c.CUSTOM_COLOR);
                if (ledColorPreference != null) {
                    // CUSTOM_COLOR is seeded from the entity. Each pick updates and saves the
                    // entity, then refreshes the LED colour.
                    c.updateInteger(c.CUSTOM_COLOR, appInfo.getColor(), mainActivity);
                    ledColorPreference.setColorUpdateCallback(() -> {
                        int colorInt = ledColorPreference.getColor();
                        appInfo.setColor(colorInt);
                        appInfoRepository.updateAppInfoTask(appInfo);
                        updateLEDColor(c.CUSTOM_COLOR, colorInt);
                        c.updateInteger(c.CUSTOM_COLOR, colorInt, mainActivity);
                    });
                }
                // Screen-on inherits BASELINE_SCREEN_ON when the entity value is null. A change
                // writes a concrete value and saves the entity.
                Boolean isAppScreenOn = appInfo.isScreenOn();
                boolean bASO = isAppScreenOn != null ? isAppScreenOn :
                        c.getPrefBoolean(c.BASELINE_SCREEN_ON, false);
                c.updateBoolean(c.CUSTOM_SCREEN_ON, bASO, mainActivity);
                screenOnPreference = findPreference(c.CUSTOM_SCREEN_ON);
                if (screenOnPreference != null) {
                    screenOnPreference.setChecked(bASO);
                    screenOnPreference.setOnPreferenceChangeListener((p, v) -> {
                        appInfo.setScreenOn((boolean) v);
                        appInfoRepository.updateAppInfoTask(appInfo);
                        c.updateBoolean(p.getKey(), (boolean) v, mainActivity);
                        return true;
                    });
                }
                // DND inherits BASELINE_DND when the entity value is null. A change writes a
                // concrete value and saves the entity.
                Boolean isAppDND = appInfo.isDisableWithDND();
                boolean bADND = isAppDND != null ? isAppDND :
                        c.getPrefBoolean(c.BASELINE_DND, false);
                c.updateBoolean(c.CUSTOM_DND, bADND, mainActivity);
                disableDNDPreference = findPreference(c.CUSTOM_DND);
                if (disableDNDPreference != null) {
                    disableDNDPreference.setChecked(bADND);
                    disableDNDPreference.setOnPreferenceChangeListener(
                            (p, v) -> {
                                appInfo.setDisableWithDND((boolean) v);
                                appInfoRepository.updateAppInfoTask(appInfo);
                                c.updateBoolean(p.getKey(), (boolean) v,
                                        mainActivity);
                                return true;
                            });
                }
                // Same shape fallback and premium restriction as the contact screen, applied to
                // the app's shape.
                String shapeApp = appInfo.getShape();
                shapeApp = shapeApp == null ? c.getPrefString(c.SHAPE, c.CIRCLE) : shapeApp;
                if (!c.getDonateHelper().hasPremiumSimple() &&
                        !shapeApp.equals(c.SHAPE_ID_CIRCLE) &&
                        !shapeApp.equals(c.SHAPE_ID_RECTANGLE)) {
                    shapeApp = getConstants().getResourceString(R.string.constant_shape_id_circle);
                }
                c.updateString(c.CUSTOM_SHAPE, shapeApp, mainActivity);
                shapeListPreference = findPreference(c.CUSTOM_SHAPE);
                if (shapeListPreference != null) {
                    shapeListPreference.setShapeUpdateCallback(lineSelect -> {
                        appInfo.setShape(shapeListPreference.getValue());
                        appInfoRepository.updateAppInfoTask(appInfo);
                        updateView(lineSelect);
                        updateShape(c.CUSTOM_SHAPE, shapeListPreference.getValue());
                    });
                    shapeListPreference.setValue(shapeApp);
                    updateLEDShape(true);
                }
                // First-run preset handling is tracked by PRESET_IS_SET_APP, after seeding the
                // picker from the baseline preset.
                presetPreference = findPreference(c.CUSTOM_PRESET);
                if (presetPreference != null) {
                    presetPreference.setValue(c.getPrefString(c.PRESET, presetsList.get(0)));
                    presetPreference.setOnPreferenceChangeListener((p, v) -> {
                        selectPreset((String) v, LEDStylePreferenceFragmentType.CUSTOM_APP);
                        return true;
                    });
                    if (presetPreference.toString().contains(getString(androidx.preference.R.string.not_set))) {
                        presetPreference.setValue(DeviceHelper.getDevice().getPreset());
                        if (!c.getPrefBoolean(c.PRESET_IS_SET_APP, false)) {
                            c.updateBoolean(c.PRESET_IS_SET_APP, true, mainActivity);
                            presetPreference.callChangeListener(presetPreference.getValue());
                        }
                    }
                }
                // This runs at the end of the branch because resetToBaseline dereferences the
                // screen-on, DND, shape and live-preview fields, which are only assigned above.
                if (appInfo.isDefault()) {
                    resetToBaseline(false);
                }
                break;
        }
        // Runs for every screen with a preset picker, using that picker's index in presetsList (-1
        // if the value is not in the list), the portrait width and the current shape picker.
        if (presetPreference != null) {
            c.updateDefaultValues(presetsList.indexOf(presetPreference.getValue()),
                    screenWidth, fragmentType, shapeListPreference);
        }
        // Collects the plain switches that only pass their value to Constants. Arrays.asList
        // accepts the null locals, and the loop skips them.
        if (updateSwitches) {
            List<SwitchPreference> switches = new ArrayList<>(Arrays.asList(
                    loopAllSwitchPreference, landscapeSwitchPreference,
                    disableChargingSwitchPreference, disableNotificationSwitchPreference));
            // On the contact and app screens, the screen-on and DND switches already have
            // listeners that also save the entity. setOnPreferenceChangeListener replaces any
            // earlier listener, so adding them here would drop those saves.
            if (!screenOnPreference.getKey().equals(c.CONTACT_SCREEN_ON) &&
                    !screenOnPreference.getKey().equals(c.CUSTOM_SCREEN_ON)) {
                switches.add(screenOnPreference);
            }
            if (!disableDNDPreference.getKey().equals(c.CONTACT_DND) &&
                    !disableDNDPreference.getKey().equals(c.CUSTOM_DND)) {
                switches.add(disableDNDPreference);
            }
            for (SwitchPreference swP : switches) {
                if (swP != null) {
                    swP.setOnPreferenceChangeListener((p, v) -> {
                        // Turning the charged notification switch on without notification
                        // permission shows a toast and opens this app's system details page. It
                        // returns false, so the switch stays off and nothing is stored.
                        if (p.getKey().equals(c.CHARGED_NOTIFICATION)) {
                            boolean bValue = (boolean) v;
                            if (bValue && !mainActivity.hasNotificationPermission()) {
                                Toast.makeText(mainActivity, R.string.notifications_disabled,
                                        Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(Settings.
                                        ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", mainActivity.
                                        getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                return false;
                            }
                        }
                        c.updateBoolean(p.getKey(), (boolean) v, mainActivity);
                        return true;
                    });
                }
            }
            // The stroke-width listener only refreshes the shape picker's theme. It returns true
            // so the new width is still persisted.
            if (strokeWidthValueSetterSeekBarPreference != null) {
                strokeWidthValueSetterSeekBarPreference.setOnPreferenceChangeListener((p, v) -> {
                    if (shapeListPreference != null) {
                        shapeListPreference.updateTheme();
                    }
                    return true;
                });
            }
        }
    }

    /**
     * Applies the chosen preset's defaults through Constants, then reads the resulting default
     * width, height, left, top and radius for the screen type back into the seek bars. Each read
     * falls back to 10 when a key is absent.
     */
    private void selectPreset(String preset, LEDStylePreferenceFragmentType selector) {
        Constants c = getConstants();
        c.updateDefaultValues(presetsList.indexOf(preset), screenWidth, selector,
                shapeListPreference);
        String widthID, heightID, leftID, topID, radiusID;
        // BASELINE shares its key set with the default label, so any type without its own case
        // reads the baseline default keys.
        switch (selector) {
            case BASELINE:
            default:
                widthID = c.DEFAULT_LED_WIDTH;
                heightID = c.DEFAULT_LED_HEIGHT;
                leftID = c.DEFAULT_LED_LEFT;
                topID = c.DEFAULT_LED_TOP;
                radiusID = c.DEFAULT_LED_RADIUS;
                break;
            case CHARGING:
                widthID = c.DEFAULT_CHARGING_WIDTH;
                heightID = c.DEFAULT_CHARGING_HEIGHT;
                leftID = c.DEFAULT_CHARGING_LEFT;
                topID = c.DEFAULT_CHARGING_TOP;
                radiusID = c.DEFAULT_CHARGING_RADIUS;
                break;
            case CHARGED:
                widthID = c.DEFAULT_CHARGED_WIDTH;
                heightID = c.DEFAULT_CHARGED_HEIGHT;
                leftID = c.DEFAULT_CHARGED_LEFT;
                topID = c.DEFAULT_CHARGED_TOP;
                radiusID = c.DEFAULT_CHARGED_RADIUS;
                break;
            case LOW_BATTERY:
                widthID = c.DEFAULT_LOW_BATTERY_WIDTH;
                heightID = c.DEFAULT_LOW_BATTERY_HEIGHT;
                leftID = c.DEFAULT_LOW_BATTERY_LEFT;
                topID = c.DEFAULT_LOW_BATTERY_TOP;
                radiusID = c.DEFAULT_LOW_BATTERY_RADIUS;
                break;
            case CUSTOM_CONTACT:
                widthID = c.DEFAULT_CONTACT_WIDTH;
                heightID = c.DEFAULT_CONTACT_HEIGHT;
                leftID = c.DEFAULT_CONTACT_LEFT;
                topID = c.DEFAULT_CONTACT_TOP;
                radiusID = c.DEFAULT_CONTACT_RADIUS;
                break;
            case CUSTOM_APP:
                widthID = c.DEFAULT_CUSTOM_WIDTH;
                heightID = c.DEFAULT_CUSTOM_HEIGHT;
                leftID = c.DEFAULT_CUSTOM_LEFT;
                topID = c.DEFAULT_CUSTOM_TOP;
                radiusID = c.DEFAULT_CUSTOM_RADIUS;
        }

        int width = c.getPrefInt(widthID, 10);
        int height = c.getPrefInt(heightID, 10);
        int left = c.getPrefInt(leftID, 10);
        int top = c.getPrefInt(topID, 10);
        int radius = c.getPrefInt(radiusID, 10);
        // Stroke width, show, hide and speed are not pushed here, so only the geometry bars move
        // when a preset is chosen.
        if (widthValueSetterSeekBarPreference != null) {
            widthValueSetterSeekBarPreference.setValue(width);
        }
        if (heightValueSetterSeekBarPreference != null) {
            heightValueSetterSeekBarPreference.setValue(height);
        }
        if (leftValueSetterSeekBarPreference != null) {
            leftValueSetterSeekBarPreference.setValue(left);
        }
        if (topValueSetterSeekBarPreference != null) {
            topValueSetterSeekBarPreference.setValue(top);
        }
        if (radiusValueSetterSeekBarPreference != null) {
            radiusValueSetterSeekBarPreference.setValue(radius);
        }
        // The LED is refreshed as a shape. updateView is called with false so the line-shape
        // branch does not override the preset's width, height, left and top.
        if (shapeListPreference != null) {
            shapeListPreference.updateLED(true);
        }
        updateView(false);
    }

    /**
     * Passes the new shape id to Constants under the given key. The show seek bar's minimum is
     * then set from the cylon check: 2 for that shape, 1 for any other.
     */
    private void updateShape(String key, String value) {
        getConstants().updateString(key, value, mainActivity);
        // the cylon shape needs a minimum of 2
        if (showValueSetterSeekBarPreference != null) {
            showValueSetterSeekBarPreference.setMin(value.equals(
                    getConstants().getResourceString(
                    R.string.constant_shape_id_cylon)) ? 2 : 1);
        }
    }

    /**
     * Uses the real display size, system bars included, then takes the y value when Constants
     * reports landscape, so screenWidth holds the same side in either orientation.
     */
    private void updateScreenDimensions() {
        WindowManager windowManager = (WindowManager) mainActivity.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        screenWidth = size.x;
        if (!getConstants().orientationIsPortrait(mainActivity)) {
            screenWidth = size.y;
        }
    }

    /**
     * Sets a base visibility first: show, hide, width, height and left visible; speed, stroke
     * width and radius hidden. Only one shape branch below then adjusts it. The top bar is never
     * touched here.
     */
    private void updateView(boolean lineSelect) {
        if (showValueSetterSeekBarPreference != null) {
            showValueSetterSeekBarPreference.setVisible(true);
        }
        if (hideValueSetterSeekBarPreference != null) {
            hideValueSetterSeekBarPreference.setVisible(true);
        }
        if (widthValueSetterSeekBarPreference != null) {
            widthValueSetterSeekBarPreference.setVisible(true);
        }
        if (heightValueSetterSeekBarPreference != null) {
            heightValueSetterSeekBarPreference.setVisible(true);
        }
        if (leftValueSetterSeekBarPreference != null) {
            leftValueSetterSeekBarPreference.setVisible(true);
        }
        if (speedValueSetterSeekBarPreference != null) {
            speedValueSetterSeekBarPreference.setVisible(false);
        }
        if (strokeWidthValueSetterSeekBarPreference != null) {
            strokeWidthValueSetterSeekBarPreference.setVisible(false);
        }
        if (radiusValueSetterSeekBarPreference != null) {
            radiusValueSetterSeekBarPreference.setVisible(false);
        }

        // The shape picker is dereferenced without a guard, so callers rely on setup having found
        // a shape preference for the current screen.
        String shapePref = shapeListPreference.getValue();
        Constants c = getConstants();
        // The test is case-insensitive and uses contains, so any shape id with "dots" in it
        // counts. It shows only the speed bar and hides every interval and geometry bar.
        if (shapePref.toLowerCase().contains("dots")) {
            if (speedValueSetterSeekBarPreference != null) {
                speedValueSetterSeekBarPreference.setVisible(true);
            }
            if (showValueSetterSeekBarPreference != null) {
                showValueSetterSeekBarPreference.setVisible(false);
            }
            if (hideValueSetterSeekBarPreference != null) {
                hideValueSetterSeekBarPreference.setVisible(false);
            }
            if (strokeWidthValueSetterSeekBarPreference != null) {
                strokeWidthValueSetterSeekBarPreference.setVisible(false);
            }
            if (widthValueSetterSeekBarPreference != null) {
                widthValueSetterSeekBarPreference.setVisible(false);
            }
            if (heightValueSetterSeekBarPreference != null) {
                heightValueSetterSeekBarPreference.setVisible(false);
            }
            if (leftValueSetterSeekBarPreference != null) {
                leftValueSetterSeekBarPreference.setVisible(false);
            }
            if (radiusValueSetterSeekBarPreference != null) {
                radiusValueSetterSeekBarPreference.setVisible(false);
            }
        } else if (shapePref.equals(c.SHAPE_ID_RECTANGLE)) {
            // Only the rectangle adds the corner-radius bar to the base set.
            if (radiusValueSetterSeekBarPreference != null) {
                radiusValueSetterSeekBarPreference.setVisible(true);
            }
        } else if (shapePref.equals(c.SHAPE_ID_SWIRL_CLOCK) ||
                shapePref.equals(c.SHAPE_ID_SWIRL_COUNTER)||
                shapePref.equals(c.SHAPE_ID_SWIRL_PLUS_CLOCK)||
                shapePref.equals(c.SHAPE_ID_SWIRL_PLUS_COUNTER)||
                shapePref.equals(c.SHAPE_ID_SPLIT_CIRCLE)||
                shapePref.equals(c.SHAPE_ID_SPLIT_PLUS) ||
                shapePref.equals(c.SHAPE_ID_NOTCH) ||
                shapePref.equals(c.SHAPE_ID_NOTCH_OUT) ||
                shapePref.equals(c.SHAPE_ID_NOTCH_IN)) {
            // swirl, split and notch shapes have a stroke width

            if (strokeWidthValueSetterSeekBarPreference != null) {
                strokeWidthValueSetterSeekBarPreference.setVisible(true);
            }
        } else if ((shapePref.equals(c.SHAPE_ID_LINE_LR) ||
                shapePref.equals(c.SHAPE_ID_LINE_RL) ||
                shapePref.equals(c.SHAPE_ID_LINE_IN) ||
                shapePref.equals(c.SHAPE_ID_LINE_OUT))
                && lineSelect) {
            // Only when called from a shape pick with lineSelect true: width goes to its maximum,
            // height to 10 and left and top to 0. The caught NullPointerException stops at the
            // first missing bar, so the bars set before it keep their new values.
            try {
                widthValueSetterSeekBarPreference.setValue(widthValueSetterSeekBarPreference.
                        getMax());
                heightValueSetterSeekBarPreference.setValue(10);
                leftValueSetterSeekBarPreference.setValue(0);
                topValueSetterSeekBarPreference.setValue(0);
            } catch(NullPointerException ignored) {
            }
        }
    }

    /**
     * Acts only when the flag matches the screen's entity: true needs contactStyle, false needs
     * appInfoObject. Otherwise it does nothing.
     */
    private void resetToBaseline(boolean isContactStyle) {
        if (isContactStyle && contactStyle != null) {
            Constants c = getConstants();
            //reset things here
            contactStyle.setScreenOn(null);
            boolean defaultValueSO = c.getPrefBoolean(c.BASELINE_SCREEN_ON, false);
            // The switches show the baseline values right away, while the entity fields are set to
            // null so the contact inherits them.
            screenOnPreference.setChecked(defaultValueSO);
            contactStyle.setDisableWithDND(null);
            boolean defaultValueDND = c.getPrefBoolean(c.BASELINE_DND, false);
            disableDNDPreference.setChecked(defaultValueDND);
            // The colour is set to 0 in the entity, in the LED preview and under CONTACT_COLOR.
            contactStyle.setColor(0);
            updateLEDColor(c.CONTACT_COLOR, 0);
            c.updateInteger(c.CONTACT_COLOR, 0, mainActivity);
            // The picker value is set before updateView, since updateView reads it. updateView
            // gets false so line shapes do not change the geometry bars here.
            shapeListPreference.setValue(c.getPrefString(c.SHAPE, c.CIRCLE));
            updateView(false);
            contactStyle.setShape(null);
            updateShape(c.CONTACT_SHAPE, c.getPrefString(c.SHAPE, c.CIRCLE));
            // clear the remaining overrides
            contactStyle.setScreenOn(null);
            contactStyle.setDisableWithDND(null);
            // Clearing the per-contact timing and geometry fields makes them follow the baseline
            // keys that are copied into the CONTACT keys just below.
            contactStyle.setShowFor(null);
            contactStyle.setHideFor(null);
            contactStyle.setStrokeWidth(null);
            contactStyle.setWidth(null);
            contactStyle.setHeight(null);
            contactStyle.setLeft(null);
            contactStyle.setTop(null);
            contactStyle.setRadius(null);

            // update shared preferences from the baseline values
            c.updateInteger(c.CONTACT_SHOW_INTERVAL,
                    c.getPrefInt(c.LED_SHOW_INTERVAL,
                            c.LED_SHOW_INTERVAL_DEFAULT), mainActivity);
            c.updateInteger(c.CONTACT_HIDE_INTERVAL,
                    c.getPrefInt(c.LED_HIDE_INTERVAL,
                            c.LED_HIDE_INTERVAL_DEFAULT), mainActivity);
            c.updateInteger(c.CONTACT_WIDTH, c.getPrefInt(c.WIDTH,
                    c.WIDTH_DEFAULT), mainActivity);
            c.updateInteger(c.CONTACT_HEIGHT, c.getPrefInt(c.HEIGHT,
                    c.HEIGHT_DEFAULT), mainActivity);
            c.updateInteger(c.CONTACT_LEFT, c.getPrefInt(c.LEFT,
                    c.LEFT_DEFAULT), mainActivity);
            c.updateInteger(c.CONTACT_TOP, c.getPrefInt(c.TOP,
                    c.TOP_DEFAULT), mainActivity);
            c.updateString(c.CONTACT_SHAPE, c.getPrefString(c.SHAPE,
                    c.CIRCLE), mainActivity);
            c.updateInteger(c.CONTACT_RADIUS, c.getPrefInt(c.RADIUS, c.RADIUS_DEFAULT),
                    mainActivity);
            c.updateBoolean(c.CONTACT_DND, c.getPrefBoolean(c.BASELINE_DND, false), mainActivity);
            c.updateBoolean(c.CONTACT_SCREEN_ON, c.getPrefBoolean(c.BASELINE_SCREEN_ON,
                    false), mainActivity);
            c.updateInteger(c.CONTACT_STROKE_WIDTH,
                    c.getPrefInt(c.STROKE_WIDTH, c.STROKE_WIDTH_DEFAULT), mainActivity);
            // Saves with the flag false, where the contact listeners pass true. The
            // CONTACT_PREVIEW key is then rewritten from the toggle's current checked state.
            contactStyleRepository.updateContactStyleTask(contactStyle, false);
            c.updateBoolean(c.CONTACT_PREVIEW, livePreviewPreference.isChecked(), mainActivity);
        } else if (!isContactStyle && appInfoObject != null) {
            // Mirrors the contact reset with the CUSTOM keys and the AppInfo entity, saving
            // through updateAppInfoTask.
            Constants c = getConstants();
            AppInfo appInfo = appInfoObject.getAppInfo();
            //reset things here
            appInfo.setScreenOn(null);
            boolean defaultValueSO = c.getPrefBoolean(c.BASELINE_SCREEN_ON, false);
            screenOnPreference.setChecked(defaultValueSO);
            appInfo.setDisableWithDND(null);
            boolean defaultValueDND = c.getPrefBoolean(c.BASELINE_DND, false);
            disableDNDPreference.setChecked(defaultValueDND);
            // The app colour is set to 0 in the entity, in the preview and under CUSTOM_COLOR,
            // matching the contact branch.
            appInfo.setColor(0);
            updateLEDColor(c.CUSTOM_COLOR, 0);
            c.updateInteger(c.CUSTOM_COLOR, 0, mainActivity);
            // The picker takes the baseline shape before updateView reads it, then the app's shape
            // override is cleared and the baseline shape is stored under CUSTOM_SHAPE.
            shapeListPreference.setValue(c.getPrefString(c.SHAPE, c.CIRCLE));
            updateView(false);
            appInfo.setShape(null);
            updateShape(c.CUSTOM_SHAPE, c.getPrefString(c.SHAPE, c.CIRCLE));
            // clear the remaining overrides
            appInfo.setScreenOn(null);
            appInfo.setDisableWithDND(null);
            // Clearing the per-app timing and geometry fields lets them follow the baseline keys
            // copied into the CUSTOM keys below.
            appInfo.setShowFor(null);
            appInfo.setHideFor(null);
            appInfo.setStrokeWidth(null);
            appInfo.setWidth(null);
            appInfo.setHeight(null);
            appInfo.setLeft(null);
            appInfo.setTop(null);
            appInfo.setRadius(null);

            // update shared preferences from the baseline values
            c.updateInteger(c.CUSTOM_SHOW_INTERVAL,
                    c.getPrefInt(c.LED_SHOW_INTERVAL,
                            c.LED_SHOW_INTERVAL_DEFAULT), mainActivity);
            c.updateInteger(c.CUSTOM_HIDE_INTERVAL,
                    c.getPrefInt(c.LED_HIDE_INTERVAL,
                            c.LED_HIDE_INTERVAL_DEFAULT), mainActivity);
            c.updateInteger(c.CUSTOM_WIDTH, c.getPrefInt(c.WIDTH,
                    c.WIDTH_DEFAULT), mainActivity);
            c.updateInteger(c.CUSTOM_HEIGHT, c.getPrefInt(c.HEIGHT,
                    c.HEIGHT_DEFAULT), mainActivity);
            c.updateInteger(c.CUSTOM_LEFT, c.getPrefInt(c.LEFT,
                    c.LEFT_DEFAULT), mainActivity);
            c.updateInteger(c.CUSTOM_TOP, c.getPrefInt(c.TOP,
                    c.TOP_DEFAULT), mainActivity);
            c.updateString(c.CUSTOM_SHAPE, c.getPrefString(c.SHAPE,
                    c.CIRCLE), mainActivity);
            c.updateInteger(c.CUSTOM_RADIUS, c.getPrefInt(c.RADIUS, c.RADIUS_DEFAULT),
                    mainActivity);
            c.updateBoolean(c.CUSTOM_DND, c.getPrefBoolean(c.BASELINE_DND, false), mainActivity);
            c.updateBoolean(c.CUSTOM_SCREEN_ON, c.getPrefBoolean(c.BASELINE_SCREEN_ON,
                    false), mainActivity);
            c.updateInteger(c.CUSTOM_STROKE_WIDTH,
                    c.getPrefInt(c.STROKE_WIDTH, c.STROKE_WIDTH_DEFAULT), mainActivity);
            // The cleared AppInfo is saved, then CUSTOM_PREVIEW is rewritten from the live-preview
            // toggle's checked state.
            appInfoRepository.updateAppInfoTask(appInfo);
            c.updateBoolean(c.CUSTOM_PREVIEW, livePreviewPreference.isChecked(), mainActivity);
        }
    }

    /**
     * Builds (code, name) pairs, naming each language in the app's current locale. For example, in
     * an English locale "de" and "en" become German and English.
     */
    private List<Pair<String, String>> getLanguages() {
        List<Pair<String, String>> languages = new ArrayList<>();
        for (String code : Constants.getLanguageCodes()) {
            Locale locale = new Locale(code);
            String name = locale.getDisplayLanguage(LocaleHelper.getLanguageLocale(mainActivity));
            languages.add(new Pair<>(code, name));
        }
        // Sorts by display name with String.compareTo, which compares UTF-16 characters without
        // locale rules, so names starting with accented or non-Latin letters sort after plain
        // Latin ones.
        languages.sort((a, b) -> a.second.compareTo(b.second));
        return languages;
    }
}
