/*
 * Holds the app's preference keys, intent actions, request codes and default values, loaded once
 * from Android resources into one shared instance, and wraps the private SharedPreferences file
 * that every read and write here goes through. Callers get it from instance(), which also builds
 * theme wrappers, repositories and the window manager, or from simpleInstance(), which sets up
 * only preferences and resources. Writes made through the update methods are followed by a
 * property-change broadcast that carries the stored value. Bulk changes go through conversion of
 * old value types, range validation and a settings-changed broadcast. It also schedules and
 * cancels the alarms that stop or switch LED types, rescales stored LED geometry when the screen
 * size changes, and maps shape ids to drawables.
 */
package com.galnolor.ledmeknow.object;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.fragment.LEDStylePreferenceFragmentType;
import com.galnolor.ledmeknow.preference.LEDShapePreference;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.Schedule;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;
import com.galnolor.ledmeknow.room.repository.ScheduleRepository;
import com.galnolor.ledmeknow.util.DonateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Apart from the static strings and the tutorial addresses, every key and number below is read
 * from app resources in the constructor rather than written as a literal. One instance is shared
 * across the process through the static instance field.
 */
public class Constants extends BaseObservable {
    /**
     * Static literal strings, unlike the resource-backed fields below, can be read before any
     * instance exists, so code that has no Context can still use them.
     */
    public static final String CHANGE_LANGUAGE = "change_language";
    public static final String LOCALE = "locale";
    public static final String NOT_SET = "Not set";
    public static final String TILE_ENABLED = "tile_enabled";
    /**
     * Written out in full with the package, whereas the instance action strings further down are
     * assembled from the running package name at construction.
     */
    public static final String TILE_SERVICE_ACTION_STRING = "com.galnolor.ledmeknow.TILE_SERVICE";
    /**
     * Private tutorial addresses that are reachable from outside only through
     * VIDEO_TUTORIAL_ARRAY.
     */
    private static final String VIDEO_TUTORIAL_1_VERSION3 = "https://www.youtube.com/watch?v=UDfjW2MrGg8&list=PL3kORn-i--3xpF0BgDHxyNoa2E303Rl_0&index=1";
    private static final String VIDEO_TUTORIAL_2_BASELINE = "https://www.youtube.com/watch?v=2gxC0ZbtTvw&list=PL3kORn-i--3xpF0BgDHxyNoa2E303Rl_0&index=2";
    private static final String VIDEO_TUTORIAL_3_CHARGE = "https://www.youtube.com/watch?v=dQlXGHhEFe8&list=PL3kORn-i--3xpF0BgDHxyNoa2E303Rl_0&index=3";
    private static final String VIDEO_TUTORIAL_4_CUSTOM_APP = "https://www.youtube.com/watch?v=cB_tcV2YNRs&list=PL3kORn-i--3xpF0BgDHxyNoa2E303Rl_0&index=4";
    private static final String VIDEO_TUTORIAL_5_EXPORT = "https://www.youtube.com/watch?v=Gx5e9k8lOqU&list=PL3kORn-i--3xpF0BgDHxyNoa2E303Rl_0&index=5";
    private static final String VIDEO_TUTORIAL_6_FAQ_FEEDBACK_PURCHASE = "https://www.youtube.com/watch?v=gsKLY5uk31E&list=PL3kORn-i--3xpF0BgDHxyNoa2E303Rl_0&index=6";
    private static final String VIDEO_TUTORIAL_7_LOW_BAT_DND_COLOR_TILE = "https://www.youtube.com/watch?v=5iJShg9JYhQ&list=PL3kORn-i--3xpF0BgDHxyNoa2E303Rl_0&index=7";
    private static final String VIDEO_TUTORIAL_8_CUSTOM_CONTACT_LOG = "https://www.youtube.com/watch?v=tqxKOvtEo94&list=PL3kORn-i--3xpF0BgDHxyNoa2E303Rl_0&index=8";
    private static final String VIDEO_TUTORIAL_9_SCHEDULE = "https://www.youtube.com/watch?v=tUk1Td0iYuY&list=PL3kORn-i--3xpF0BgDHxyNoa2E303Rl_0&index=9";


    /**
     * The order matches the number in each constant's name, so entry 0 is tutorial 1 and entry 8
     * is tutorial 9. The array is public and static, so a write to one of its slots is seen by
     * every reader.
     */
    public static final String[] VIDEO_TUTORIAL_ARRAY = {VIDEO_TUTORIAL_1_VERSION3, VIDEO_TUTORIAL_2_BASELINE, VIDEO_TUTORIAL_3_CHARGE, VIDEO_TUTORIAL_4_CUSTOM_APP, VIDEO_TUTORIAL_5_EXPORT, VIDEO_TUTORIAL_6_FAQ_FEEDBACK_PURCHASE, VIDEO_TUTORIAL_7_LOW_BAT_DND_COLOR_TILE, VIDEO_TUTORIAL_8_CUSTOM_CONTACT_LOG, VIDEO_TUTORIAL_9_SCHEDULE};
    /**
     * The single shared instance. The first call to instance() or simpleInstance() creates it and
     * it is kept for the life of the process. Later calls do not construct again; they only
     * refresh the context-derived fields through setup().
     */
    private static Constants instance;
    /**
     * Filled lazily by getLanguageCodes() and tied to no instance, so it can be built even when no
     * Constants object exists yet.
     */
    private static List<String> languageCodes;

    /**
     * Cache of every selectable shape. The first getShapes() call builds it and nothing here
     * removes entries afterwards, so its labels keep the language that was active when it was
     * built.
     */
    private final List<Shape> allShapes = new ArrayList<>();

    /**
     * Replaced on every setup() call with the resources of the latest context, so string and
     * integer lookups made after construction follow that context's configuration.
     */
    private Resources resources;
    /**
     * The private preference file behind every get and put method here. Each setup() call
     * reassigns it, but the file name passed is the same each time.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Set only by a full setup, so it stays null after simpleInstance() alone. isAnimsOff() reads
     * settings through it.
     */
    private ContentResolver contentResolver;
    /**
     * The last MainActivity passed to a full setup. A later setup with another kind of context
     * does not clear it. getDonateHelper(), colorPicker(), updateDefaultValues(), newScreenRes()
     * and the getTheme() fallback all act on it.
     */
    private MainActivity mainActivity;
    /**
     * Created on full setup, or lazily by getAppInfo() when only a simple setup has run.
     */
    private AppInfoRepository appInfoRepository;
    private String appName;
    /**
     * Preset names from a string array resource, fixed at construction. Unlike resources, setup()
     * does not refresh it, so it keeps the language of the first context.
     */
    private final String[] presetsArray;
    /**
     * Built at most once, and only after a MainActivity is known; see getDonateHelper().
     */
    private DonateHelper donateHelper;
    /**
     * Set by a full setup, or lazily by newScreenRes() and validateSettings(). Both of those
     * methods return early when it cannot be obtained.
     */
    private WindowManager windowManager;
    /**
     * One theme wrapper per stroke style, all assigned together by setupThemeAnims(). getTheme()
     * picks one of them by stroke width number.
     */
    private ContextThemeWrapper strokehalf, strokeone, strokeonehalf, stroketwo, stroketwohalf, strokethree,
            strokethreehalf, strokefour, strokefourhalf, strokefive;
    /**
     * Created on full setup, or lazily inside the worker thread of checkSchedule().
     */
    private ScheduleRepository scheduleRepository;
    /**
     * Request codes read from integer resources. Activity results and pending intents are matched
     * by request code, so codes used with the same action or callback need distinct values.
     */
    public final int ASSIST_PERMISSIONS_WRITE_EXPORT;
    public final int ASSIST_PERMISSIONS_WRITE_IMPORT;
    public final int OPEN_DOC_REQUEST_CODE;
    public final int WRITE_SETTINGS_REQUEST_CODE;
    public final int SHARE_DOC_REQUEST_CODE;
    public final int PERMISSIONS_CONTACT;
    public final int PICK_CONTACTS_CODE;
    public final int UPDATE_APP_REQUEST_CODE;
    /**
     * One request code per scheduled LED type. checkSchedule() and killSchedule() build pending
     * intents with the same action and these codes, so each type has its own alarm slot: the first
     * method can replace it and the second can cancel it.
     */
    private final int SCHEDULE_ALARM_REQUEST_CODE_NOTIFICATION;
    private final int SCHEDULE_ALARM_REQUEST_CODE_CHARGING;
    private final int SCHEDULE_ALARM_REQUEST_CODE_FULLY_CHARGED;
    private final int SCHEDULE_ALARM_REQUEST_CODE_LOW_BATTERY;
    /**
     * Broadcast action strings. At construction each is prefixed with the running package name and
     * a dot, so builds with different package names use different actions.
     */
    public final String CHARGED_NOTIF_INTENT;
    public final String NOTIFICATION_SERVICE_ACTION_STRING;
    public final String PROPERTY_CHANGE_ACTION_STRING;
    public final String SCHEDULE_LED_ACTION_STRING;
    public final String STOP_LED_ACTION_STRING;
    public final String UPDATE_APP_INTENT;
    public final String CREATE_STOP_ALARM;
    public final String ENABLED_NOTIFICATION_LISTENERS;
    public final String GET_NOTIFICATIONS;
    public final String LOG_INFO_UPDATE;
    public final String NOTIFICATIONS_UPDATED;
    public final String AOD_IGNORE;
    public final String APP_RUNNING;
    public final String APP_THEME;
    public final String BAT_PERCENTAGE;
    public final String CIRCLE;
    public final String DEFAULT_THEME;
    public final String DENSITY_CHANGE;
    public final String DENSITY_DPI;
    public final String DOTS;
    public final String FIRST_RUN;
    public final String PRESET_IS_SET_BASELINE;
    public final String PRESET_IS_SET_CHARGING;
    public final String PRESET_IS_SET_CHARGED;
    public final String PRESET_IS_SET_LOW_BATTERY;
    public final String PRESET_IS_SET_CONTACT;
    public final String PRESET_IS_SET_APP;
    public final String HIDEAOD;
    public final String HOMESCREEN;
    public final String ICON;
    public final String LANGUAGE;
    public final String LAUNCH_COUNT;
    public final String LAUNCH_DATE;
    public final String LOG_ENABLED;
    public final int ONE;
    public final String PREMIUM;
    public final String PREMIUM_ACKNOWLEDGED;
    public final String RATE_DONT_SHOW_AGAIN;
    public final String RECTANGLE;
    public final String SAVED_COLORS;
    public final String SCREEN_HEIGHT;
    public final String SCREEN_WIDTH;
    public final String UPDATE_APP_POSTPONE_TIME;
    public final String VERSION_MESSAGE;
    public final int SHOW_HIDE_FOR_MAX;
    /**
     * Default used by integerUpdated(); when the key has no stored int, the broadcast carries this
     * resource value.
     */
    private final int NEG_ONE_INT;
    public final int UPDATE_APP_NOTIF_ID;
    public final int MAX_SEEK_FIFTY;
    public final int STROKE_WIDTH_DEFAULT;
    public final int STROKE_WIDTH_MAX;
    /**
     * Shape ids taken by position from the shape values array resource; the constructor shows
     * which positions are read.
     */
    public final String SHAPE_ID_DOTS;
    public final String SHAPE_ID_CIRCLE;
    public final String SHAPE_ID_RECTANGLE;
    public final String SHAPE_ID_SWIRL_CLOCK;
    public final String SHAPE_ID_SWIRL_COUNTER;
    public final String SHAPE_ID_SWIRL_PLUS_CLOCK;
    public final String SHAPE_ID_SWIRL_PLUS_COUNTER;
    public final String SHAPE_ID_SPLIT_CIRCLE;
    public final String SHAPE_ID_SPLIT_PLUS;
    public final String SHAPE_ID_NOTCH;
    public final String SHAPE_ID_NOTCH_OUT;
    public final String SHAPE_ID_NOTCH_IN;
    public final String SHAPE_ID_LINE_LR;
    public final String SHAPE_ID_LINE_RL;
    public final String SHAPE_ID_LINE_IN;
    public final String SHAPE_ID_LINE_OUT;
    /**
     * Preference keys under which updateDefaultValues() writes the model presets, with one set of
     * keys per LED type.
     */
    public final String DEFAULT_LED_SHOW;
    public final String DEFAULT_LED_HIDE;
    public final String DEFAULT_LED_STROKE_WIDTH;
    public final String DEFAULT_LED_WIDTH;
    public final String DEFAULT_LED_HEIGHT;
    public final String DEFAULT_LED_LEFT;
    public final String DEFAULT_LED_TOP;
    public final String DEFAULT_LED_RADIUS;
    public final String DEFAULT_CHARGING_SPEED;
    public final String DEFAULT_CHARGING_SHOW;
    public final String DEFAULT_CHARGING_HIDE;
    public final String DEFAULT_CHARGING_STROKE_WIDTH;
    public final String DEFAULT_CHARGING_WIDTH;
    public final String DEFAULT_CHARGING_HEIGHT;
    public final String DEFAULT_CHARGING_LEFT;
    public final String DEFAULT_CHARGING_TOP;
    public final String DEFAULT_CHARGING_RADIUS;
    public final String DEFAULT_CHARGED_SPEED;
    public final String DEFAULT_CHARGED_SHOW;
    public final String DEFAULT_CHARGED_HIDE;
    public final String DEFAULT_CHARGED_STROKE_WIDTH;
    public final String DEFAULT_CHARGED_WIDTH;
    public final String DEFAULT_CHARGED_HEIGHT;
    public final String DEFAULT_CHARGED_LEFT;
    public final String DEFAULT_CHARGED_TOP;
    public final String DEFAULT_CHARGED_RADIUS;
    public final String DEFAULT_LOW_BATTERY_SHOW;
    public final String DEFAULT_LOW_BATTERY_HIDE;
    public final String DEFAULT_LOW_BATTERY_STROKE_WIDTH;
    public final String DEFAULT_LOW_BATTERY_WIDTH;
    public final String DEFAULT_LOW_BATTERY_HEIGHT;
    public final String DEFAULT_LOW_BATTERY_LEFT;
    public final String DEFAULT_LOW_BATTERY_TOP;
    public final String DEFAULT_LOW_BATTERY_RADIUS;
    public final String DEFAULT_CONTACT_SHOW;
    public final String DEFAULT_CONTACT_HIDE;
    public final String DEFAULT_CONTACT_STROKE_WIDTH;
    public final String DEFAULT_CONTACT_WIDTH;
    public final String DEFAULT_CONTACT_HEIGHT;
    public final String DEFAULT_CONTACT_LEFT;
    public final String DEFAULT_CONTACT_TOP;
    public final String DEFAULT_CONTACT_RADIUS;
    public final String DEFAULT_CUSTOM_SHOW;
    public final String DEFAULT_CUSTOM_HIDE;
    public final String DEFAULT_CUSTOM_STROKE_WIDTH;
    public final String DEFAULT_CUSTOM_WIDTH;
    public final String DEFAULT_CUSTOM_HEIGHT;
    public final String DEFAULT_CUSTOM_LEFT;
    public final String DEFAULT_CUSTOM_TOP;
    public final String DEFAULT_CUSTOM_RADIUS;
    public final String SHOW_TUTORIAL;
    public final String TUTORIAL_RUNNING;
    public final String TUTORIAL_STEP_NUMBER;
    public final String BASELINE_DND;
    public final String BASELINE_LANDSCAPE;
    public final String BASELINE_SCREEN_ON;
    public final String DEFAULTCOLOR;
    public final String ENABLED;
    public final String HEIGHT;
    public final String LED_HIDE_INTERVAL;
    public final String LED_IS_STOPPED;
    public final String LED_SHOW_INTERVAL;
    public final String LEFT;
    public final String LOOPALL;
    public final String PRESET;
    public final String PREVIEW;
    public final String RADIUS;
    public final String SHAPE;
    public final String STOP_AFTER;
    public final String STOP_LED_WHEN;
    public final String STROKE_WIDTH;
    public final String TOP;
    public final String WIDTH;
    /**
     * Integer fallbacks used when a baseline geometry or interval key has never been written.
     * validateSettings() also writes the width and height fallbacks back when a stored value is
     * below 1.
     */
    public final int HEIGHT_DEFAULT;
    public final int LED_HIDE_INTERVAL_DEFAULT;
    public final int LED_SHOW_INTERVAL_DEFAULT;
    public final int LEFT_DEFAULT;
    public final int RADIUS_DEFAULT;
    public final int TOP_DEFAULT;
    public final int WIDTH_DEFAULT;
    public final String CHARGING_COLOR;
    public final String CHARGING_DND;
    public final String CHARGING_ENABLED;
    public final String CHARGING_HEIGHT;
    public final String CHARGING_HIDE_INTERVAL;
    public final String CHARGING_LANDSCAPE;
    public final String CHARGING_LEFT;
    public final String CHARGING_PRESET;
    public final String CHARGING_PREVIEW;
    public final String CHARGING_RADIUS;
    public final String CHARGING_SCREEN_ON;
    public final String CHARGING_SHAPE;
    public final String CHARGING_SHOW_INTERVAL;
    public final String CHARGING_SPEED;
    public final String CHARGING_STROKE_WIDTH;
    public final String CHARGING_TOP;
    public final String CHARGING_WIDTH;
    /**
     * Per-type fallbacks for the charging LED. In the code shown they are read only by
     * newScreenRes() and validateSettings(), which is why they can stay private.
     */
    private final int CHARGING_HEIGHT_DEFAULT;
    private final int CHARGING_LEFT_DEFAULT;
    private final int CHARGING_RADIUS_DEFAULT;
    private final int CHARGING_TOP_DEFAULT;
    private final int CHARGING_WIDTH_DEFAULT;
    public final String CHARGED_DND;
    public final String CHARGED_HEIGHT;
    public final String CHARGED_HIDE_INTERVAL;
    public final String CHARGED_LANDSCAPE;
    public final String CHARGED_LEFT;
    public final String CHARGED_NOTIFICATION;
    public final String CHARGED_PERCENTAGE;
    public final String CHARGED_PRESET;
    public final String CHARGED_RADIUS;
    public final String CHARGED_SCREEN_ON;
    public final String CHARGED_SHAPE;
    public final String CHARGED_SHOW_INTERVAL;
    public final String CHARGED_STROKE_WIDTH;
    public final String CHARGED_TOP;
    public final String CHARGED_WIDTH;
    public final String FULLY_CHARGED_COLOR;
    public final String FULLY_CHARGED_ENABLED;
    public final String FULLY_CHARGED_PREVIEW;
    public final String FULLY_CHARGED_SPEED;
    private final int CHARGED_HEIGHT_DEFAULT;
    private final int CHARGED_LEFT_DEFAULT;
    public final int CHARGED_NOTIF_ID;
    private final int CHARGED_RADIUS_DEFAULT;
    private final int CHARGED_TOP_DEFAULT;
    public final int CHARGED_VALUE_DEFAULT;
    private final int CHARGED_WIDTH_DEFAULT;
    public final String LOW_BATTERY_COLOR;
    public final String LOW_BATTERY_DISABLE_CHARGING;
    public final String LOW_BATTERY_DND;
    public final String LOW_BATTERY_ENABLED;
    public final String LOW_BATTERY_HEIGHT;
    public final String LOW_BATTERY_HIDE_INTERVAL;
    public final String LOW_BATTERY_LANDSCAPE;
    public final String LOW_BATTERY_LEFT;
    public final String LOW_BATTERY_PERCENTAGE;
    public final String LOW_BATTERY_PRESET;
    public final String LOW_BATTERY_PREVIEW;
    public final String LOW_BATTERY_RADIUS;
    public final String LOW_BATTERY_SCREEN_ON;
    public final String LOW_BATTERY_SHAPE;
    public final String LOW_BATTERY_SHOW_INTERVAL;
    public final String LOW_BATTERY_STROKE_WIDTH;
    public final String LOW_BATTERY_TOP;
    public final String LOW_BATTERY_WIDTH;
    private final int LOW_BATTERY_HEIGHT_DEFAULT;
    private final int LOW_BATTERY_LEFT_DEFAULT;
    private final int LOW_BATTERY_RADIUS_DEFAULT;
    private final int LOW_BATTERY_TOP_DEFAULT;
    public final int LOW_BATTERY_VALUE_DEFAULT;
    private final int LOW_BATTERY_WIDTH_DEFAULT;
    public final String CONTACT_COLOR;
    public final String CONTACT_DND;
    public final String CONTACT_HEIGHT;
    public final String CONTACT_HIDE_INTERVAL;
    public final String CONTACT_LEFT;
    public final String CONTACT_PRESET;
    public final String CONTACT_PREVIEW;
    public final String CONTACT_RADIUS;
    public final String RESET_TO_BASELINE;
    public final String CONTACT_SCREEN_ON;
    public final String CONTACT_SHAPE;
    public final String CONTACT_SHOW_INTERVAL;
    public final String CONTACT_STROKE_WIDTH;
    public final String CONTACT_TOP;
    public final String CONTACT_WIDTH;
    public final String CUSTOM_COLOR;
    public final String CUSTOM_DND;
    public final String CUSTOM_ENABLED;
    public final String CUSTOM_HEIGHT;
    public final String CUSTOM_HIDE_INTERVAL;
    public final String CUSTOM_LEFT;
    public final String CUSTOM_PRESET;
    public final String CUSTOM_PREVIEW;
    public final String CUSTOM_RADIUS;
    public final String CUSTOM_SCREEN_ON;
    public final String CUSTOM_SHAPE;
    public final String CUSTOM_SHOW_INTERVAL;
    public final String CUSTOM_STROKE_WIDTH;
    public final String CUSTOM_TOP;
    public final String CUSTOM_WIDTH;
    public final String OVERRIDE_COLOR;
    public final String SCHEDULE_CHARGING_LED;
    public final String SCHEDULE_FULLY_CHARGED_LED;
    public final String SCHEDULE_LED_ENABLED;
    public final String SCHEDULE_LED_TYPE;
    public final String SCHEDULE_LOW_BATTERY_LED;
    public final String SCHEDULE_NOTIFICATION_LED;
    /**
     * Keys gathered into one array at the end of the constructor from keys assigned earlier. That
     * line cannot move above those assignments, because Java rejects reading a blank final field
     * before it is definitely assigned.
     */
    public final String[] IGNORE_PREFERENCES;
    public final String SETTINGS_IMPORTED;
    /**
     * The color picker and the alert built from it. colorPicker() reuses both across calls while
     * the recorded MainActivity still matches.
     */
    private ColorDialog colorDialog;
    private AlertDialog colorDialogAlert;

    /**
     * Runs once, on the first instance() or simpleInstance() call, and loads every key, code and
     * default from the resources of that first context. None of these final values change
     * afterwards, even if the locale or configuration changes.
     */
    private Constants(Context context) {
        resources = context.getResources();
        presetsArray = resources.getStringArray(R.array.constant_presets);
        // A local array whose entries feed the SHAPE_ID fields by fixed position, so the order of
        // the array resource matters to this code.
        String[] shapeArray = resources.getStringArray(R.array.constant_shape_values);

        ASSIST_PERMISSIONS_WRITE_EXPORT = resources.getInteger(R.integer.constant_assist_permissions_write_export);
        ASSIST_PERMISSIONS_WRITE_IMPORT = resources.getInteger(R.integer.constant_assist_permissions_write_import);
        OPEN_DOC_REQUEST_CODE = resources.getInteger(R.integer.constant_open_doc_request_code);
        WRITE_SETTINGS_REQUEST_CODE = resources.getInteger(R.integer.constant_write_settings_request_code);
        SHARE_DOC_REQUEST_CODE = resources.getInteger(R.integer.constant_share_doc_request_code);
        PERMISSIONS_CONTACT = resources.getInteger(R.integer.constant_permissions_contact);
        PICK_CONTACTS_CODE = resources.getInteger(R.integer.constant_pick_contacts_code);
        UPDATE_APP_REQUEST_CODE = resources.getInteger(R.integer.constant_update_app_request_code);
        SCHEDULE_ALARM_REQUEST_CODE_NOTIFICATION = resources.getInteger(R.integer.constant_schedule_alarm_request_code_notification);
        SCHEDULE_ALARM_REQUEST_CODE_CHARGING = resources.getInteger(R.integer.constant_schedule_alarm_request_code_charging);
        SCHEDULE_ALARM_REQUEST_CODE_FULLY_CHARGED = resources.getInteger(R.integer.constant_schedule_alarm_request_code_fully_charged);
        SCHEDULE_ALARM_REQUEST_CODE_LOW_BATTERY = resources.getInteger(R.integer.constant_schedule_alarm_request_code_low_battery);
        // Each action string is built as package name, dot, resource suffix. For a package
        // com.example and a suffix STOP, the action would be com.example.STOP.
        String packageName = context.getPackageName();
        CHARGED_NOTIF_INTENT = packageName + "." + resources.getString(R.string.constant_charged_notif_intent);
        NOTIFICATION_SERVICE_ACTION_STRING = packageName + "." + resources.getString(R.string.constant_notification_service_action_string);
        PROPERTY_CHANGE_ACTION_STRING = packageName + "." + resources.getString(R.string.constant_property_change_action_string);
        SCHEDULE_LED_ACTION_STRING = packageName + "." + resources.getString(R.string.constant_schedule_led_action_string);
        STOP_LED_ACTION_STRING = packageName + "." + resources.getString(R.string.constant_stop_led_action_string);
        UPDATE_APP_INTENT = packageName + "." + resources.getString(R.string.constant_update_app_intent);
        // From here on the keys are plain resource strings, without the package prefix.
        CREATE_STOP_ALARM = resources.getString(R.string.constant_create_stop_alarm);
        ENABLED_NOTIFICATION_LISTENERS = resources.getString(R.string.constant_enabled_notification_listeners);
        GET_NOTIFICATIONS = resources.getString(R.string.constant_get_notifications);
        LOG_INFO_UPDATE = resources.getString(R.string.constant_log_info_update);
        NOTIFICATIONS_UPDATED = resources.getString(R.string.constant_notifications_update);
        AOD_IGNORE = resources.getString(R.string.constant_aod_ignore_show);
        APP_RUNNING = resources.getString(R.string.constant_app_running);
        APP_THEME = resources.getString(R.string.constant_app_theme);
        BAT_PERCENTAGE = resources.getString(R.string.constant_bat_percentage);
        CIRCLE = resources.getString(R.string.constant_circle);
        DEFAULT_THEME = resources.getString(R.string.constant_default_theme);
        DENSITY_CHANGE = resources.getString(R.string.constant_density_change);
        DENSITY_DPI = resources.getString(R.string.constant_density_dpi);
        DOTS = resources.getString(R.string.constant_dots);
        FIRST_RUN = resources.getString(R.string.constant_first_run);
        PRESET_IS_SET_BASELINE = resources.getString(R.string.constant_preset_is_set_baseline);
        PRESET_IS_SET_CHARGING = resources.getString(R.string.constant_preset_is_set_charging);
        PRESET_IS_SET_CHARGED = resources.getString(R.string.constant_preset_is_set_charged);
        PRESET_IS_SET_LOW_BATTERY = resources.getString(R.string.constant_preset_is_set_low_battery);
        PRESET_IS_SET_CONTACT = resources.getString(R.string.constant_preset_is_set_contact);
        PRESET_IS_SET_APP = resources.getString(R.string.constant_preset_is_set_app);
        HIDEAOD = resources.getString(R.string.constant_hideaod);
        HOMESCREEN = resources.getString(R.string.constant_homescreen);
        ICON = resources.getString(R.string.constant_icon);
        LANGUAGE = resources.getString(R.string.constant_language);
        LAUNCH_COUNT = resources.getString(R.string.constant_launch_count);
        LAUNCH_DATE = resources.getString(R.string.constant_launch_date);
        LOG_ENABLED = resources.getString(R.string.constant_log_enabled);
        // ONE and NEG_ONE_INT are read from integer resources rather than written as literals, so
        // their values follow the resource file.
        ONE = resources.getInteger(R.integer.constant_one_int);
        PREMIUM = resources.getString(R.string.constant_premium);
        PREMIUM_ACKNOWLEDGED = resources.getString(R.string.constant_premium_acknowledged);
        RATE_DONT_SHOW_AGAIN = resources.getString(R.string.constant_rate_dont_show_again);
        RECTANGLE = resources.getString(R.string.constant_rectangle);
        SAVED_COLORS = resources.getString(R.string.constant_saved_colors);
        SCREEN_HEIGHT = resources.getString(R.string.constant_screen_height);
        SCREEN_WIDTH = resources.getString(R.string.constant_screen_width);
        UPDATE_APP_POSTPONE_TIME = resources.getString(R.string.constant_update_app_postpone_time);
        VERSION_MESSAGE = resources.getString(R.string.constant_version_message);
        SHOW_HIDE_FOR_MAX = resources.getInteger(R.integer.constant_show_hide_for_max);
        NEG_ONE_INT = resources.getInteger(R.integer.constant_neg_one_int);
        UPDATE_APP_NOTIF_ID = resources.getInteger(R.integer.constant_update_app_notif_id);
        MAX_SEEK_FIFTY = resources.getInteger(R.integer.constant_max_seek_fifty);
        STROKE_WIDTH_DEFAULT = resources.getInteger(R.integer.constant_stroke_width_default);
        STROKE_WIDTH_MAX = resources.getInteger(R.integer.constant_stroke_width_max);
        // Only positions 0, 2, 3 and 8 to 20 of the array are read; positions 1 and 4 to 7 get no
        // field here.
        SHAPE_ID_DOTS = shapeArray[0];
        SHAPE_ID_CIRCLE = shapeArray[2];
        SHAPE_ID_RECTANGLE = shapeArray[3];
        SHAPE_ID_SWIRL_CLOCK = shapeArray[8];
        SHAPE_ID_SWIRL_COUNTER = shapeArray[9];
        SHAPE_ID_SWIRL_PLUS_CLOCK = shapeArray[10];
        SHAPE_ID_SWIRL_PLUS_COUNTER = shapeArray[11];
        SHAPE_ID_SPLIT_CIRCLE = shapeArray[12];
        SHAPE_ID_SPLIT_PLUS = shapeArray[13];
        SHAPE_ID_NOTCH = shapeArray[14];
        SHAPE_ID_NOTCH_OUT = shapeArray[15];
        SHAPE_ID_NOTCH_IN = shapeArray[16];
        SHAPE_ID_LINE_LR = shapeArray[17];
        SHAPE_ID_LINE_RL = shapeArray[18];
        SHAPE_ID_LINE_IN = shapeArray[19];
        SHAPE_ID_LINE_OUT = shapeArray[20];
        DEFAULT_LED_SHOW = resources.getString(R.string.constant_default_led_show);
        DEFAULT_LED_HIDE = resources.getString(R.string.constant_default_led_hide);
        DEFAULT_LED_STROKE_WIDTH = resources.getString(R.string.constant_default_led_stroke_width);
        DEFAULT_LED_WIDTH = resources.getString(R.string.constant_default_led_width);
        DEFAULT_LED_HEIGHT = resources.getString(R.string.constant_default_led_height);
        DEFAULT_LED_LEFT = resources.getString(R.string.constant_default_led_left);
        DEFAULT_LED_TOP = resources.getString(R.string.constant_default_led_top);
        DEFAULT_LED_RADIUS = resources.getString(R.string.constant_default_led_radius);
        DEFAULT_CHARGING_SPEED = resources.getString(R.string.constant_default_charging_speed);
        DEFAULT_CHARGING_SHOW = resources.getString(R.string.constant_default_charging_show);
        DEFAULT_CHARGING_HIDE = resources.getString(R.string.constant_default_charging_hide);
        DEFAULT_CHARGING_STROKE_WIDTH = resources.getString(R.string.constant_default_charging_stroke_width);
        DEFAULT_CHARGING_WIDTH = resources.getString(R.string.constant_default_charging_width);
        DEFAULT_CHARGING_HEIGHT = resources.getString(R.string.constant_default_charging_height);
        DEFAULT_CHARGING_LEFT = resources.getString(R.string.constant_default_charging_left);
        DEFAULT_CHARGING_TOP = resources.getString(R.string.constant_default_charging_top);
        DEFAULT_CHARGING_RADIUS = resources.getString(R.string.constant_default_charging_radius);
        DEFAULT_CHARGED_SPEED = resources.getString(R.string.constant_default_charged_speed);
        DEFAULT_CHARGED_SHOW = resources.getString(R.string.constant_default_charged_show);
        DEFAULT_CHARGED_HIDE = resources.getString(R.string.constant_default_charged_hide);
        DEFAULT_CHARGED_STROKE_WIDTH = resources.getString(R.string.constant_default_charged_stroke_width);
        DEFAULT_CHARGED_WIDTH = resources.getString(R.string.constant_default_charged_width);
        DEFAULT_CHARGED_HEIGHT = resources.getString(R.string.constant_default_charged_height);
        DEFAULT_CHARGED_LEFT = resources.getString(R.string.constant_default_charged_left);
        DEFAULT_CHARGED_TOP = resources.getString(R.string.constant_default_charged_top);
        DEFAULT_CHARGED_RADIUS = resources.getString(R.string.constant_default_charged_radius);
        DEFAULT_LOW_BATTERY_SHOW = resources.getString(R.string.constant_default_low_battery_show);
        DEFAULT_LOW_BATTERY_HIDE = resources.getString(R.string.constant_default_low_battery_hide);
        DEFAULT_LOW_BATTERY_STROKE_WIDTH = resources.getString(R.string.constant_default_low_battery_stroke_width);
        DEFAULT_LOW_BATTERY_WIDTH = resources.getString(R.string.constant_default_low_battery_width);
        DEFAULT_LOW_BATTERY_HEIGHT = resources.getString(R.string.constant_default_low_battery_height);
        DEFAULT_LOW_BATTERY_LEFT = resources.getString(R.string.constant_default_low_battery_left);
        DEFAULT_LOW_BATTERY_TOP = resources.getString(R.string.constant_default_low_battery_top);
        DEFAULT_LOW_BATTERY_RADIUS = resources.getString(R.string.constant_default_low_battery_radius);
        DEFAULT_CONTACT_SHOW = resources.getString(R.string.constant_default_custom_show);
        DEFAULT_CONTACT_HIDE = resources.getString(R.string.constant_default_custom_hide);
        DEFAULT_CONTACT_STROKE_WIDTH = resources.getString(R.string.constant_default_custom_stroke_width);
        DEFAULT_CONTACT_WIDTH = resources.getString(R.string.constant_default_custom_width);
        DEFAULT_CONTACT_HEIGHT = resources.getString(R.string.constant_default_custom_height);
        DEFAULT_CONTACT_LEFT = resources.getString(R.string.constant_default_custom_left);
        DEFAULT_CONTACT_TOP = resources.getString(R.string.constant_default_custom_top);
        DEFAULT_CONTACT_RADIUS = resources.getString(R.string.constant_default_custom_radius);
        DEFAULT_CUSTOM_SHOW = resources.getString(R.string.constant_default_custom_show);
        DEFAULT_CUSTOM_HIDE = resources.getString(R.string.constant_default_custom_hide);
        DEFAULT_CUSTOM_STROKE_WIDTH = resources.getString(R.string.constant_default_custom_stroke_width);
        DEFAULT_CUSTOM_WIDTH = resources.getString(R.string.constant_default_custom_width);
        DEFAULT_CUSTOM_HEIGHT = resources.getString(R.string.constant_default_custom_height);
        DEFAULT_CUSTOM_LEFT = resources.getString(R.string.constant_default_custom_left);
        DEFAULT_CUSTOM_TOP = resources.getString(R.string.constant_default_custom_top);
        DEFAULT_CUSTOM_RADIUS = resources.getString(R.string.constant_default_custom_radius);
        SHOW_TUTORIAL = resources.getString(R.string.constant_show_tutorial);
        TUTORIAL_RUNNING = resources.getString(R.string.constant_tutorial_running);
        TUTORIAL_STEP_NUMBER = resources.getString(R.string.constant_tutorial_step_number);
        BASELINE_DND = resources.getString(R.string.constant_baseline_dnd);
        BASELINE_LANDSCAPE = resources.getString(R.string.constant_baseline_landscape);
        BASELINE_SCREEN_ON = resources.getString(R.string.constant_baseline_screen_on);
        DEFAULTCOLOR = resources.getString(R.string.constant_defaultcolor);
        ENABLED = resources.getString(R.string.constant_enabled);
        HEIGHT = resources.getString(R.string.constant_height);
        LED_HIDE_INTERVAL = resources.getString(R.string.constant_led_hide_interval);
        LED_IS_STOPPED = resources.getString(R.string.constant_led_is_stopped);
        LED_SHOW_INTERVAL = resources.getString(R.string.constant_led_show_interval);
        LEFT = resources.getString(R.string.constant_left);
        LOOPALL = resources.getString(R.string.constant_loopall);
        PRESET = resources.getString(R.string.constant_preset);
        PREVIEW = resources.getString(R.string.constant_preview);
        RADIUS = resources.getString(R.string.constant_radius);
        SHAPE = resources.getString(R.string.constant_shape);
        STOP_AFTER = resources.getString(R.string.constant_stop_after);
        STOP_LED_WHEN = resources.getString(R.string.constant_stop_led_when);
        STROKE_WIDTH = resources.getString(R.string.constant_stroke_width);
        TOP = resources.getString(R.string.constant_top);
        WIDTH = resources.getString(R.string.constant_width);
        HEIGHT_DEFAULT = resources.getInteger(R.integer.constant_height_default);
        LED_HIDE_INTERVAL_DEFAULT = resources.getInteger(R.integer.constant_led_hide_interval_default);
        LED_SHOW_INTERVAL_DEFAULT = resources.getInteger(R.integer.constant_led_show_interval_default);
        LEFT_DEFAULT = resources.getInteger(R.integer.constant_left_default);
        RADIUS_DEFAULT = resources.getInteger(R.integer.constant_radius_default);
        TOP_DEFAULT = resources.getInteger(R.integer.constant_top_default);
        WIDTH_DEFAULT = resources.getInteger(R.integer.constant_width_default);
        CHARGING_COLOR = resources.getString(R.string.constant_charging_color);
        CHARGING_DND = resources.getString(R.string.constant_charging_dnd);
        CHARGING_ENABLED = resources.getString(R.string.constant_charging_enabled);
        CHARGING_HEIGHT = resources.getString(R.string.constant_charging_height);
        CHARGING_HIDE_INTERVAL = resources.getString(R.string.constant_charging_hide_interval);
        CHARGING_LANDSCAPE = resources.getString(R.string.constant_charging_landscape);
        CHARGING_LEFT = resources.getString(R.string.constant_charging_left);
        CHARGING_PRESET = resources.getString(R.string.constant_charging_preset);
        CHARGING_PREVIEW = resources.getString(R.string.constant_charging_preview);
        CHARGING_RADIUS = resources.getString(R.string.constant_charging_radius);
        CHARGING_SCREEN_ON = resources.getString(R.string.constant_charging_screen_on);
        CHARGING_SHAPE = resources.getString(R.string.constant_charging_shape);
        CHARGING_SHOW_INTERVAL = resources.getString(R.string.constant_charging_show_interval);
        CHARGING_SPEED = resources.getString(R.string.constant_charging_speed);
        CHARGING_STROKE_WIDTH = resources.getString(R.string.constant_charging_stroke_width);
        CHARGING_TOP = resources.getString(R.string.constant_charging_top);
        CHARGING_WIDTH = resources.getString(R.string.constant_charging_width);
        CHARGING_HEIGHT_DEFAULT = resources.getInteger(R.integer.constant_charging_height_default);
        CHARGING_LEFT_DEFAULT = resources.getInteger(R.integer.constant_charging_left_default);
        CHARGING_RADIUS_DEFAULT = resources.getInteger(R.integer.constant_charging_radius_default);
        CHARGING_TOP_DEFAULT = resources.getInteger(R.integer.constant_charging_top_default);
        CHARGING_WIDTH_DEFAULT = resources.getInteger(R.integer.constant_charging_width_default);
        CHARGED_DND = resources.getString(R.string.constant_charged_dnd);
        CHARGED_HEIGHT = resources.getString(R.string.constant_charged_height);
        CHARGED_HIDE_INTERVAL = resources.getString(R.string.constant_charged_hide_interval);
        CHARGED_LANDSCAPE = resources.getString(R.string.constant_charged_landscape);
        CHARGED_LEFT = resources.getString(R.string.constant_charged_left);
        CHARGED_NOTIFICATION = resources.getString(R.string.constant_charged_notification);
        CHARGED_PERCENTAGE = resources.getString(R.string.constant_charged_percentage);
        CHARGED_PRESET = resources.getString(R.string.constant_charged_preset);
        CHARGED_RADIUS = resources.getString(R.string.constant_charged_radius);
        CHARGED_SCREEN_ON = resources.getString(R.string.constant_charged_screen_on);
        CHARGED_SHAPE = resources.getString(R.string.constant_charged_shape);
        CHARGED_SHOW_INTERVAL = resources.getString(R.string.constant_charged_show_interval);
        CHARGED_STROKE_WIDTH = resources.getString(R.string.constant_charged_stroke_width);
        CHARGED_TOP = resources.getString(R.string.constant_charged_top);
        CHARGED_WIDTH = resources.getString(R.string.constant_charged_width);
        FULLY_CHARGED_COLOR = resources.getString(R.string.constant_fully_charged_color);
        FULLY_CHARGED_ENABLED = resources.getString(R.string.constant_fully_charged_enabled);
        FULLY_CHARGED_PREVIEW = resources.getString(R.string.constant_fully_charged_preview);
        FULLY_CHARGED_SPEED = resources.getString(R.string.constant_fully_charged_speed);
        CHARGED_HEIGHT_DEFAULT = resources.getInteger(R.integer.constant_charged_height_default);
        CHARGED_LEFT_DEFAULT = resources.getInteger(R.integer.constant_charged_left_default);
        CHARGED_NOTIF_ID = resources.getInteger(R.integer.constant_charged_notif_id);
        CHARGED_RADIUS_DEFAULT = resources.getInteger(R.integer.constant_charged_radius_default);
        CHARGED_TOP_DEFAULT = resources.getInteger(R.integer.constant_charged_top_default);
        CHARGED_VALUE_DEFAULT = resources.getInteger(R.integer.constant_charged_value_default);
        CHARGED_WIDTH_DEFAULT = resources.getInteger(R.integer.constant_charged_width_default);
        LOW_BATTERY_COLOR = resources.getString(R.string.constant_low_battery_color);
        LOW_BATTERY_DISABLE_CHARGING = resources.getString(R.string.constant_low_battery_disable_charging);
        LOW_BATTERY_DND = resources.getString(R.string.constant_low_battery_dnd);
        LOW_BATTERY_ENABLED = resources.getString(R.string.constant_low_battery_enabled);
        LOW_BATTERY_HEIGHT = resources.getString(R.string.constant_low_battery_height);
        LOW_BATTERY_HIDE_INTERVAL = resources.getString(R.string.constant_low_battery_hide_interval);
        LOW_BATTERY_LANDSCAPE = resources.getString(R.string.constant_low_battery_landscape);
        LOW_BATTERY_LEFT = resources.getString(R.string.constant_low_battery_left);
        LOW_BATTERY_PERCENTAGE = resources.getString(R.string.constant_low_battery_percentage);
        LOW_BATTERY_PRESET = resources.getString(R.string.constant_low_battery_preset);
        LOW_BATTERY_PREVIEW = resources.getString(R.string.constant_low_battery_preview);
        LOW_BATTERY_RADIUS = resources.getString(R.string.constant_low_battery_radius);
        LOW_BATTERY_SCREEN_ON = resources.getString(R.string.constant_low_battery_screen_on);
        LOW_BATTERY_SHAPE = resources.getString(R.string.constant_low_battery_shape);
        LOW_BATTERY_SHOW_INTERVAL = resources.getString(R.string.constant_low_battery_show_interval);
        LOW_BATTERY_STROKE_WIDTH = resources.getString(R.string.constant_low_battery_stroke_width);
        LOW_BATTERY_TOP = resources.getString(R.string.constant_low_battery_top);
        LOW_BATTERY_WIDTH = resources.getString(R.string.constant_low_battery_width);
        LOW_BATTERY_HEIGHT_DEFAULT = resources.getInteger(R.integer.constant_low_battery_height_default);
        LOW_BATTERY_LEFT_DEFAULT = resources.getInteger(R.integer.constant_low_battery_left_default);
        LOW_BATTERY_RADIUS_DEFAULT = resources.getInteger(R.integer.constant_low_battery_radius_default);
        LOW_BATTERY_TOP_DEFAULT = resources.getInteger(R.integer.constant_low_battery_top_default);
        LOW_BATTERY_VALUE_DEFAULT = resources.getInteger(R.integer.constant_low_battery_value_default);
        LOW_BATTERY_WIDTH_DEFAULT = resources.getInteger(R.integer.constant_low_battery_width_default);
        CONTACT_COLOR = resources.getString(R.string.constant_contact_color);
        CONTACT_DND = resources.getString(R.string.constant_contact_dnd);
        CONTACT_HEIGHT = resources.getString(R.string.constant_contact_height);
        CONTACT_HIDE_INTERVAL = resources.getString(R.string.constant_contact_hide_interval);
        CONTACT_LEFT = resources.getString(R.string.constant_contact_left);
        CONTACT_PRESET = resources.getString(R.string.constant_contact_preset);
        CONTACT_PREVIEW = resources.getString(R.string.constant_contact_preview);
        CONTACT_RADIUS = resources.getString(R.string.constant_contact_radius);
        RESET_TO_BASELINE = resources.getString(R.string.constant_reset_to_baseline);
        CONTACT_SCREEN_ON = resources.getString(R.string.constant_contact_screen_on);
        CONTACT_SHAPE = resources.getString(R.string.constant_contact_shape);
        CONTACT_SHOW_INTERVAL = resources.getString(R.string.constant_contact_show_interval);
        CONTACT_STROKE_WIDTH = resources.getString(R.string.constant_contact_stroke_width);
        CONTACT_TOP = resources.getString(R.string.constant_contact_top);
        CONTACT_WIDTH = resources.getString(R.string.constant_contact_width);
        CUSTOM_COLOR = resources.getString(R.string.constant_custom_color);
        CUSTOM_DND = resources.getString(R.string.constant_custom_dnd);
        CUSTOM_ENABLED = resources.getString(R.string.constant_custom_enabled);
        CUSTOM_HEIGHT = resources.getString(R.string.constant_custom_height);
        CUSTOM_HIDE_INTERVAL = resources.getString(R.string.constant_custom_hide_interval);
        CUSTOM_LEFT = resources.getString(R.string.constant_custom_left);
        CUSTOM_PRESET = resources.getString(R.string.constant_custom_preset);
        CUSTOM_PREVIEW = resources.getString(R.string.constant_custom_preview);
        CUSTOM_RADIUS = resources.getString(R.string.constant_custom_radius);
        CUSTOM_SCREEN_ON = resources.getString(R.string.constant_custom_screen_on);
        CUSTOM_SHAPE = resources.getString(R.string.constant_custom_shape);
        CUSTOM_SHOW_INTERVAL = resources.getString(R.string.constant_custom_show_interval);
        CUSTOM_STROKE_WIDTH = resources.getString(R.string.constant_custom_stroke_width);
        CUSTOM_TOP = resources.getString(R.string.constant_custom_top);
        CUSTOM_WIDTH = resources.getString(R.string.constant_custom_width);
        OVERRIDE_COLOR = resources.getString(R.string.constant_override_color);
        SCHEDULE_CHARGING_LED = resources.getString(R.string.constant_schedule_charging_led);
        SCHEDULE_FULLY_CHARGED_LED = resources.getString(R.string.constant_schedule_fully_charged_led);
        SCHEDULE_LED_ENABLED = resources.getString(R.string.constant_schedule_led_enabled);
        SCHEDULE_LED_TYPE = resources.getString(R.string.constant_schedule_led_type);
        SCHEDULE_LOW_BATTERY_LED = resources.getString(R.string.constant_schedule_low_battery_led);
        SCHEDULE_NOTIFICATION_LED = resources.getString(R.string.constant_schedule_notification_led);
        // TILE_ENABLED is a static literal and sits in the array next to instance keys.
        // SETTINGS_IMPORTED is assigned after this line and is not part of the array.
        IGNORE_PREFERENCES = new String[]{TILE_ENABLED, APP_RUNNING, VERSION_MESSAGE, PREMIUM, PREMIUM_ACKNOWLEDGED, CUSTOM_SHOW_INTERVAL, CUSTOM_HIDE_INTERVAL, CUSTOM_WIDTH, CUSTOM_HEIGHT, CUSTOM_LEFT, CUSTOM_TOP, CUSTOM_RADIUS, LAUNCH_DATE, LAUNCH_COUNT, PREVIEW, CHARGING_PREVIEW, FULLY_CHARGED_PREVIEW, LOW_BATTERY_PREVIEW, PRESET, DENSITY_DPI, LED_IS_STOPPED, RATE_DONT_SHOW_AGAIN};
        SETTINGS_IMPORTED = resources.getString(R.string.constant_settings_imported);
    }

    /**
     * Returns the shared instance after a full setup with this context. The constructor runs only
     * on the very first call to either factory, but setup runs on every call. So each call reopens
     * preferences, rebuilds both repositories and the theme wrappers, and, for a MainActivity
     * context, records the activity and creates the donate helper if none exists.
     */
    public static Constants instance(Context context) {
        if (instance == null) {
            instance = new Constants(context);
        }
        instance.setup(context, true);
        return instance;
    }

    /**
     * Lighter variant that refreshes only the preference file and resources. The content resolver,
     * repositories, window manager, theme wrappers and mainActivity stay as a previous full setup
     * left them, or null if none has run.
     */
    public static Constants simpleInstance(Context context) {
        if (instance == null) {
            instance = new Constants(context);
        }
        instance.setup(context, false);
        return instance;
    }

    /**
     * The preference file and resources are reset on both paths. Inside the full branch,
     * getDonateHelper() is called after mainActivity is assigned, because it returns null while no
     * activity is recorded.
     */
    private void setup(Context context, boolean fullSetup) {
        sharedPreferences = context.getSharedPreferences("com.galnolor.ledmeknow", Context.MODE_PRIVATE);
        resources = context.getResources();
        if (fullSetup) {
            // Taken from the application context rather than from the context that was passed in.
            contentResolver = context.getApplicationContext().getContentResolver();
            appName = resources.getString(R.string.constant_app_name);

            appInfoRepository = new AppInfoRepository(context);
            scheduleRepository = new ScheduleRepository(context);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            setupThemeAnims(context);
            if (context instanceof MainActivity) {
                mainActivity = (MainActivity) context;
                getDonateHelper();
            }
        }
    }

    /**
     * Null until a full setup has run.
     */
    public ContentResolver getContentResolver() {
        return contentResolver;
    }

    /**
     * Null until a full setup has run; after that it holds the app name string read from that
     * setup's resources.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Creates the helper lazily from the current mainActivity and this instance. It returns null
     * while no MainActivity has gone through a full setup. validateSettings() uses that null to
     * fall back to the stored acknowledgement flag.
     */
    public DonateHelper getDonateHelper() {
        if (donateHelper == null && mainActivity != null) {
            donateHelper = DonateHelper.getInstance(mainActivity, this);
        }
        return donateHelper;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Reads through the resources of the latest setup, so the text follows that context's
     * language.
     */
    public String getResourceString(int resId) {
        return resources.getString(resId);
    }

    /**
     * Theme-aware color lookup; the theme argument can come from getTheme() below.
     */
    public int getResourceColor(int resId, Resources.Theme theme) {
        return resources.getColor(resId, theme);
    }

    /**
     * Writes with apply(). The in-memory value changes at once, so a following get on the same
     * file sees it, while the write to disk happens later.
     */
    private void putPrefString(String key, String string) {
        sharedPreferences.edit().putString(key, string).apply();
    }

    /**
     * Older data stored these two keys as integers. For them, the whole file's old-typed entries
     * are converted first, so getString does not meet an Integer and throw ClassCastException.
     * Other keys are read directly.
     */
    public String getPrefString(String key, String defValue) {
        if (key.equals(STOP_LED_WHEN) || key.equals(STOP_AFTER)) {
            convertPreferences();
        }
        return sharedPreferences.getString(key, defValue);
    }

    private void putPrefInt(String key, int num) {
        sharedPreferences.edit().putInt(key, num).apply();
    }

    /**
     * The two speed keys could hold floats. They are converted to ints first, so getInt does not
     * throw; for example, a stored 1.5 is read back as 15.
     */
    public int getPrefInt(String key, int defValue) {
        if (key.equals(CHARGING_SPEED) || key.equals(FULLY_CHARGED_SPEED)) {
            convertPreferences();
        }
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * Private like the other typed puts, so outside code writes booleans through updateBoolean(),
     * which broadcasts the change.
     */
    private void putPrefBoolean(String key, boolean bool) {
        sharedPreferences.edit().putBoolean(key, bool).apply();
    }

    public boolean getPrefBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Public and followed by no broadcast, unlike the update methods.
     */
    public void putPrefLong(String key, long num) {
        sharedPreferences.edit().putLong(key, num).apply();
    }

    /**
     * Returns 0 when the key is absent; the caller cannot choose a default.
     */
    public long getPrefLong(String key) {
        return sharedPreferences.getLong(key, 0L);
    }

    /**
     * Returns the whole key-value map that SharedPreferences provides; per that API, callers
     * should treat the map as read-only.
     */
    public Map<String, ?> getPrefAll() {
        return sharedPreferences.getAll();
    }

    /**
     * Removal is applied asynchronously like the puts, and no broadcast follows.
     */
    public void removePref(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Stores the value, then announces it. The broadcast reads the value back, and since apply()
     * has already updated memory, it carries what was just stored.
     */
    public void updateBoolean(String key, boolean bool, Context context) {
        putPrefBoolean(key, bool);
        booleanUpdated(key, context);
    }

    /**
     * Same store-then-announce order as updateBoolean(); reading STOP_LED_WHEN or STOP_AFTER back
     * also runs the type conversion.
     */
    public void updateString(String key, String string, Context context) {
        putPrefString(key, string);
        stringUpdated(key, context);
    }

    /**
     * Same store-then-announce order; the value is read back through getPrefInt(), so the speed
     * keys are converted first.
     */
    public void updateInteger(String key, int num, Context context) {
        putPrefInt(key, num);
        integerUpdated(key, context);
    }

    /**
     * A null context skips the broadcast, but the value is already saved. The intent uses
     * PROPERTY_CHANGE_ACTION_STRING with one extra named after the preference key, so receivers
     * tell changes apart by which extra is present.
     */
    private void booleanUpdated(String key, Context context) {
        if (context != null) {
            Intent intent = new Intent(PROPERTY_CHANGE_ACTION_STRING);
            intent.putExtra(key, getPrefBoolean(key, false));
            context.sendBroadcast(intent);
        }
    }

    private void stringUpdated(String key, Context context) {
        if (context != null) {
            Intent intent = new Intent(PROPERTY_CHANGE_ACTION_STRING);
            // A missing string is broadcast as an empty string.
            intent.putExtra(key, getPrefString(key, ""));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Public, so a caller that wrote an int some other way can still announce it. When the key is
     * missing, the extra carries NEG_ONE_INT.
     */
    public void integerUpdated(String key, Context context) {
        if (context != null) {
            Intent intent = new Intent(PROPERTY_CHANGE_ACTION_STRING);
            intent.putExtra(key, getPrefInt(key, NEG_ONE_INT));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Builds ten wrappers, each applying one stroke style on top of the given context; getTheme()
     * chooses among them.
     */
    private void setupThemeAnims(Context context) {
        strokehalf = new ContextThemeWrapper(context, R.style.strokehalf);
        strokeone = new ContextThemeWrapper(context, R.style.strokeone);
        strokeonehalf = new ContextThemeWrapper(context, R.style.strokeonehalf);
        stroketwo = new ContextThemeWrapper(context, R.style.stroketwo);
        stroketwohalf = new ContextThemeWrapper(context, R.style.stroketwohalf);
        strokethree = new ContextThemeWrapper(context, R.style.strokethree);
        strokethreehalf = new ContextThemeWrapper(context, R.style.strokethreehalf);
        strokefour = new ContextThemeWrapper(context, R.style.strokefour);
        strokefourhalf = new ContextThemeWrapper(context, R.style.strokefourhalf);
        strokefive = new ContextThemeWrapper(context, R.style.strokefive);
    }

    /**
     * A null key means the baseline STROKE_WIDTH key. For every key except CUSTOM_STROKE_WIDTH,
     * the passed strokeWidth is thrown away and replaced by the stored value, with
     * STROKE_WIDTH_DEFAULT as fallback. Only the custom key uses the argument as given.
     */
    public Resources.Theme getTheme(@Nullable String key, int strokeWidth) {
        if (key == null) {
            key = STROKE_WIDTH;
        }
        if (!key.equals(CUSTOM_STROKE_WIDTH)) {
            strokeWidth = getPrefInt(key, STROKE_WIDTH_DEFAULT);
        }
        // Rebuilds the wrappers from mainActivity when no full setup has made them. strokethree
        // stands for the whole set because setupThemeAnims() assigns all ten together.
        if (strokethree == null) {
            setupThemeAnims(mainActivity);
        }
        Resources.Theme theme;
        // Widths 1 to 5 and 7 to 10 each map to their own style. 6 and any other value, including
        // 0 or numbers above 10, fall to strokethree. For example, a stored 8 gives strokefour,
        // while 12 gives strokethree.
        switch (strokeWidth) {
            case 1:
                theme = strokehalf.getTheme();
                break;
            case 2:
                theme = strokeone.getTheme();
                break;
            case 3:
                theme = strokeonehalf.getTheme();
                break;
            case 4:
                theme = stroketwo.getTheme();
                break;
            case 5:
                theme = stroketwohalf.getTheme();
                break;
            case 7:
                theme = strokethreehalf.getTheme();
                break;
            case 8:
                theme = strokefour.getTheme();
                break;
            case 9:
                theme = strokefourhalf.getTheme();
                break;
            case 10:
                theme = strokefive.getTheme();
                break;
            default:
                theme = strokethree.getTheme();
                break;
        }
        return theme;
    }

    /**
     * Adds 0.5 before the int cast, which rounds positive results to the nearest pixel. At density
     * 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public int dpToPixels(int dp) {
        return (int)(dp * resources.getDisplayMetrics().density + 0.5f);
    }

    // true if animations are removed, false if only reduced, null otherwise
    public Boolean isAnimsOff() {
        Boolean animationsOff = null;

        // Removal is checked first and wins; the reduce setting is read only when removal reads 0.
        // Both default to 0 when the setting is absent, which leaves the result null. The resolver
        // is the one kept by a full setup.
        int removeAnimations = Settings.System.getInt(getContentResolver(), "remove_animations", 0);

        if (removeAnimations != 0) {
            animationsOff = true;
        } else {
            int reduceAnimations = Settings.System.getInt(getContentResolver(), "reduce_animations", 0);

            if (reduceAnimations != 0) {
                animationsOff = false;
            }
        }

        return animationsOff;
    }

    /**
     * Starts at true and stays true if reading the configuration throws NullPointerException. Any
     * orientation other than portrait, including landscape and undefined, returns false.
     */
    public boolean orientationIsPortrait(Context context) {
        boolean isPortrait = true;
        try{
            isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (NullPointerException npe) {
        }
        return isPortrait;
    }

    /**
     * Returns null when no MainActivity has been recorded and no dialog was built earlier. A new
     * ColorDialog is made when none exists, or when the existing one fails matchesMainActivity for
     * the current mainActivity; either case also forces a fresh alert.
     */
    public ColorDialog colorPicker(String title, int currentColor, @NonNull ColorDialog.ColorDialogCallback callback) {
        boolean newAlert = false;
        if (mainActivity != null) {
            if (colorDialog == null || !colorDialog.matchesMainActivity(mainActivity)) {
                colorDialog = new ColorDialog(mainActivity);
                newAlert = true;
            }
        }
        if (colorDialog == null)
            return null;
        // Title, color and callback are applied on every call, to a reused dialog as well as a new
        // one.
        colorDialog.setTitle(title);
        colorDialog.setColor(currentColor);
        colorDialog.setCallback(callback);
        // The alert is rebuilt only for a new dialog or when none exists yet; otherwise the
        // earlier alert object is shown again.
        if (colorDialogAlert == null || newAlert) {
            colorDialogAlert = colorDialog.create();
        }
        if (colorDialogAlert != null) {
            // Dismiss comes before show, so the alert is shown afresh even if it is already
            // visible.
            colorDialogAlert.dismiss();
            colorDialogAlert.show();
        }
        return colorDialog;
    }

    /**
     * Returns the array itself, so writes by a caller change what every later caller sees.
     */
    public String[] getPresetsArray() {
        return presetsArray;
    }

    /**
     * Resolves the drawable through the latest resources with the given theme, which can come from
     * getTheme().
     */
    public Drawable getDrawable(int drawable, Resources.Theme theme) {
        return getResources().getDrawable(drawable, theme);
    }

    /**
     * Maps a shape id to a drawable resource by comparing it with id strings from resources.
     * Unknown ids, like the circle id, give R.drawable.circle. The rotation is reset to 0 first,
     * so a view reused after a split-circle shape, which tilts it by -45 degrees, does not keep
     * that tilt.
     */
    public int getDrawableInt(@NonNull String shape, @Nullable ImageView imageView) {
        if (imageView != null) {
            imageView.setRotation(0);
        }
        int selectedShape = R.drawable.circle;
        // Each comparison reads the resource string again, so the ids follow the resources of the
        // latest setup.
        if (!shape.equals(getResourceString(R.string.constant_shape_id_circle))) {
            if (shape.equals(getResourceString(R.string.constant_shape_id_dots))) {
                selectedShape = R.drawable.anim_dots;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_rectangle))) {
                selectedShape = R.drawable.rectangle;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_icon))) {
                selectedShape = R.drawable.ledmeknowtile;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_swirl_clock))) {
                selectedShape = R.drawable.anim_swirl_clock;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_swirl_counter))) {
                selectedShape = R.drawable.anim_swirl_counter;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_swirl_plus_clock))) {
                selectedShape = R.drawable.anim_swirl_plus_clock;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_swirl_plus_counter))) {
                selectedShape = R.drawable.anim_swirl_plus_counter;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_split_circle))) {
                if (imageView != null) {
                    imageView.setRotation(-45);
                }
                selectedShape = R.drawable.anim_split;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_split_plus))) {
                selectedShape = R.drawable.anim_split_plus;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_notch))) {
                selectedShape = R.drawable.anim_notch;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_notch_out))) {
                selectedShape = R.drawable.anim_notch_out;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_notch_in))) {
                selectedShape = R.drawable.anim_notch_in;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_fade))) {
                selectedShape = R.drawable.anim_glow;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_fade_plus))) {
                selectedShape = R.drawable.anim_glow_plus;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_ripple))) {
                selectedShape = R.drawable.anim_ripple;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_ripple_plus))) {
                selectedShape = R.drawable.anim_ripple_plus;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_line_lr))) {
                selectedShape = R.drawable.anim_charge_lr;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_line_rl))) {
                selectedShape = R.drawable.anim_charge_rl;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_line_in))) {
                selectedShape = R.drawable.anim_charge_in;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_line_out))) {
                selectedShape = R.drawable.anim_charge_out;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_cylon))) {
                selectedShape = R.drawable.anim_cylon;
            } else if (shape.equals(getResourceString(R.string.constant_shape_id_pulse))) {
                selectedShape = R.drawable.anim_pulse;
            }
        }
        return selectedShape;
    }

    /**
     * Builds the 24-entry cache on first use, then returns a filtered copy, so callers can change
     * the returned list without touching the cache. Entries 0 and 1 are the two dots variants,
     * which share one id and label; entry 2 is circle, 3 is rectangle and 4 is the icon.
     */
    public List<Shape> getShapes(boolean showIcon, boolean chargingDots, boolean fullChargedDots) {
        if (allShapes.isEmpty()) {
            allShapes.add(new Shape(R.drawable.anim_dots, getResourceString(R.string.dots), getResourceString(R.string.constant_shape_id_dots)));
            allShapes.add(new Shape(R.drawable.anim_dots_charged, getResourceString(R.string.dots), getResourceString(R.string.constant_shape_id_dots)));
            allShapes.add(new Shape(R.drawable.circle, getResourceString(R.string.circle), getResourceString(R.string.constant_shape_id_circle)));
            allShapes.add(new Shape(R.drawable.rectangle, getResourceString(R.string.rectangle), getResourceString(R.string.constant_shape_id_rectangle)));
            allShapes.add(new Shape(R.drawable.ledmeknowtile, getResourceString(R.string.icon), getResourceString(R.string.constant_shape_id_icon)));
            allShapes.add(new Shape(R.drawable.anim_glow, getResourceString(R.string.glow), getResourceString(R.string.constant_shape_id_fade)));
            allShapes.add(new Shape(R.drawable.anim_glow_plus, getResourceString(R.string.glow_plus), getResourceString(R.string.constant_shape_id_fade_plus)));
            allShapes.add(new Shape(R.drawable.anim_ripple, getResourceString(R.string.ripple), getResourceString(R.string.constant_shape_id_ripple)));
            allShapes.add(new Shape(R.drawable.anim_ripple_plus, getResourceString(R.string.ripple_plus), getResourceString(R.string.constant_shape_id_ripple_plus)));
            allShapes.add(new Shape(R.drawable.anim_swirl_clock, getResourceString(R.string.swirl_clock), getResourceString(R.string.constant_shape_id_swirl_clock)));
            allShapes.add(new Shape(R.drawable.anim_swirl_counter, getResourceString(R.string.swirl_counter), getResourceString(R.string.constant_shape_id_swirl_counter)));
            allShapes.add(new Shape(R.drawable.anim_swirl_plus_clock, getResourceString(R.string.swirl_plus_clock), getResourceString(R.string.constant_shape_id_swirl_plus_clock)));
            allShapes.add(new Shape(R.drawable.anim_swirl_plus_counter, getResourceString(R.string.swirl_plus_counter), getResourceString(R.string.constant_shape_id_swirl_plus_counter)));
            allShapes.add(new Shape(R.drawable.anim_split, getResourceString(R.string.split_circle), getResourceString(R.string.constant_shape_id_split_circle)));
            allShapes.add(new Shape(R.drawable.anim_split_plus, getResourceString(R.string.split_plus), getResourceString(R.string.constant_shape_id_split_plus)));
            allShapes.add(new Shape(R.drawable.anim_notch, getResourceString(R.string.notch), getResourceString(R.string.constant_shape_id_notch)));
            allShapes.add(new Shape(R.drawable.anim_notch_out, getResourceString(R.string.notch_out), getResourceString(R.string.constant_shape_id_notch_out)));
            allShapes.add(new Shape(R.drawable.anim_notch_in, getResourceString(R.string.notch_in), getResourceString(R.string.constant_shape_id_notch_in)));
            allShapes.add(new Shape(R.drawable.anim_charge_lr, getResourceString(R.string.line_lr), getResourceString(R.string.constant_shape_id_line_lr)));
            allShapes.add(new Shape(R.drawable.anim_charge_rl, getResourceString(R.string.line_rl), getResourceString(R.string.constant_shape_id_line_rl)));
            allShapes.add(new Shape(R.drawable.anim_charge_in, getResourceString(R.string.line_in), getResourceString(R.string.constant_shape_id_line_in)));
            allShapes.add(new Shape(R.drawable.anim_charge_out, getResourceString(R.string.line_out), getResourceString(R.string.constant_shape_id_line_out)));
            allShapes.add(new Shape(R.drawable.anim_cylon, getResourceString(R.string.constant_cylon), getResourceString(R.string.constant_shape_id_cylon)));
            allShapes.add(new Shape(R.drawable.anim_pulse, getResourceString(R.string.pulse), getResourceString(R.string.constant_shape_id_pulse)));
        }

        // Removals run from the highest index to the lowest, so earlier positions stay valid. The
        // icon at 4 goes first. Plain dots at 0 go next if chargingDots is false, which moves
        // charged dots to 0; that is why the last removal targets 0 in that case and 1 otherwise.
        // With all three flags false, the list starts at circle and has 21 entries.
        List<Shape> shapes = new ArrayList<>(allShapes);
        if (!showIcon) {
            shapes.remove(4);
        }
        if (!chargingDots) {
            shapes.remove(0);
        }
        if (!fullChargedDots) {
            shapes.remove(chargingDots? 1 : 0);
        }

        return shapes;
    }

    /**
     * Searches the unfiltered list in order, so the shared dots id resolves to the first dots
     * entry, not the charged variant. Returns null when no id matches.
     */
    public Shape getShape(String shapeId) {
        for (Shape shape : getShapes(true, true, true)) {
            if (shape.getShapeId().equals(shapeId)) {
                return shape;
            }
        }
        return null;
    }

    /**
     * Static and built lazily; every call returns the same mutable list of 23 codes in
     * alphabetical order. "in" and "iw" are the older codes that Java's Locale uses for Indonesian
     * and Hebrew.
     */
    public static List<String> getLanguageCodes() {
        if (languageCodes == null) {
            languageCodes = new ArrayList<>();
            languageCodes.add("ar");
            languageCodes.add("cs");
            languageCodes.add("de");
            languageCodes.add("el");
            languageCodes.add("en");
            languageCodes.add("es");
            languageCodes.add("fr");
            languageCodes.add("hr");
            languageCodes.add("hu");
            languageCodes.add("in");
            languageCodes.add("it");
            languageCodes.add("iw");
            languageCodes.add("ja");
            languageCodes.add("nl");
            languageCodes.add("pl");
            languageCodes.add("pt");
            languageCodes.add("ro");
            languageCodes.add("ru");
            languageCodes.add("sk");
            languageCodes.add("sr");
            languageCodes.add("sv");
            languageCodes.add("tr");
            languageCodes.add("zh");
        }
        return languageCodes;
    }

    /**
     * Clears LED_IS_STOPPED, then reads STOP_AFTER as a number of minutes. An empty or missing
     * value gives -1 and, like 0 or less, schedules nothing and leaves any earlier alarm in place.
     * The stored text has to parse as a decimal integer.
     */
    public void createStopAlarm(Context context) {
        putPrefBoolean(LED_IS_STOPPED, false);

        String stopAfter = getPrefString(STOP_AFTER, "");
        int param = stopAfter != null && !stopAfter.isEmpty() ? Integer.parseInt(stopAfter) : -1;

        if (param > 0) {
            Date date = new Date();
            // Converts minutes to milliseconds in long arithmetic, so large counts do not overflow
            // int. For example, 15 gives now + 15 * 60 * 1000, which is now + 900000 ms.
            date.setTime(System.currentTimeMillis() + (param * 60L * 1000L));

            // Request code 0 and an intent without extras give the same pending intent on every
            // call. Setting the alarm again therefore replaces the earlier one instead of adding a
            // second.
            PendingIntent stopLedIntent = PendingIntent.getBroadcast(context, 0, new Intent(STOP_LED_ACTION_STRING), PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Exact, allowed while the device is idle, and set with RTC_WAKEUP, so the device
                // wakes to deliver the stop broadcast at the wall-clock time.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTime(), stopLedIntent);
            }
        }
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. A drawable that
     * reports no intrinsic size returns -1, which createBitmap rejects, so the drawable needs a
     * positive width and height.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Cancels all four schedule alarms and sets each type's flag back to true. The intent here has
     * no extras, yet it still matches the pending intents made in checkSchedule(), because pending
     * intent matching compares the action and request code but not extras.
     */
    public void killSchedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(SCHEDULE_LED_ACTION_STRING);

        PendingIntent notificationPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_NOTIFICATION, intent, PendingIntent.FLAG_IMMUTABLE);
        // The flag is set before cancelling, so the type reads as enabled once its switch alarm is
        // gone.
        putPrefBoolean(SCHEDULE_NOTIFICATION_LED, true);
        alarmManager.cancel(notificationPI);

        PendingIntent chargingPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_CHARGING, intent, PendingIntent.FLAG_IMMUTABLE);
        putPrefBoolean(SCHEDULE_CHARGING_LED, true);
        alarmManager.cancel(chargingPI);

        PendingIntent chargedPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_FULLY_CHARGED, intent, PendingIntent.FLAG_IMMUTABLE);
        putPrefBoolean(SCHEDULE_FULLY_CHARGED_LED, true);
        alarmManager.cancel(chargedPI);

        PendingIntent lowBatteryPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_LOW_BATTERY, intent, PendingIntent.FLAG_IMMUTABLE);
        putPrefBoolean(SCHEDULE_LOW_BATTERY_LED, true);
        alarmManager.cancel(lowBatteryPI);
    }

    /**
     * Does its work on a new background thread, including the repository read. For each of the
     * four LED types it finds the earliest next trigger across all schedules, then either sets an
     * exact alarm for that time or cancels the type's alarm.
     */
    public void checkSchedule(final Context context) {
        new Thread(() -> {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }

            if (scheduleRepository == null) {
                scheduleRepository = new ScheduleRepository(context);
            }
            List<Schedule> schedules = scheduleRepository.getAllSchedulesTask();

            // Four slots in fixed order: 0 is notification, 1 charging, 2 fully charged and 3 low
            // battery. Index i of each schedule's getNextTriggers() feeds slot i.
            List<Pair<Calendar, Boolean>> nextTriggerList = new ArrayList<Pair<Calendar, Boolean>>() {{
                add(null);
                add(null);
                add(null);
                add(null);
            }};
            if (!schedules.isEmpty()) {
                for (Schedule schedule : schedules) {
                    List<Pair<Calendar, Boolean>> nextTriggers = schedule.getNextTriggers();
                    // Keeps the earliest trigger per slot, and a null entry leaves the slot
                    // unchanged. For example, if two schedules give slot 1 triggers at 8:00 and
                    // 7:30, the slot ends with 7:30.
                    for (int i = 0; i < nextTriggers.size(); i++) {
                        Pair<Calendar, Boolean> nextTrigger = nextTriggers.get(i);
                        if (nextTrigger == null) {
                            continue;
                        }
                        if (nextTriggerList.get(i) == null) {
                            nextTriggerList.set(i, nextTrigger);
                        } else {
                            // before() is strict, so on equal times the pair from the earlier
                            // schedule in the list stays.
                            if (nextTrigger.first.before(nextTriggerList.get(i).first)) {
                                nextTriggerList.set(i, nextTrigger);
                            }
                        }
                    }
                }
            }

            // One Intent is reused for all four types. Its extras are removed after each block, so
            // the next type starts with only its own type extra.
            Intent intent = new Intent(SCHEDULE_LED_ACTION_STRING);
            intent.putExtra(SCHEDULE_LED_TYPE, SCHEDULE_NOTIFICATION_LED);

            // First built without FLAG_UPDATE_CURRENT, only to have a matching handle for cancel()
            // in the branch with no trigger.
            PendingIntent notificationPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_NOTIFICATION, intent, PendingIntent.FLAG_IMMUTABLE);
            Pair<Calendar, Boolean> notificationPair = nextTriggerList.get(0);
            // No trigger for this type, so the flag is set to true and any pending alarm is
            // cancelled.
            if (notificationPair == null || notificationPair.first == null) {
                putPrefBoolean(SCHEDULE_NOTIFICATION_LED, true);
                alarmManager.cancel(notificationPI);
            } else {
                // Pair.second is stored as the LED type's current enabled flag. A pending intent
                // keeps a copy of its intent, so it is made again to carry the new extra.
                putPrefBoolean(SCHEDULE_NOTIFICATION_LED, notificationPair.second);
                // The alarm carries the opposite of the stored flag. A pair of (time, true) stores
                // true now and schedules a broadcast whose enabled extra is false.
                intent.putExtra(SCHEDULE_LED_ENABLED, !notificationPair.second);
                notificationPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_NOTIFICATION, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // The Calendar is turned into epoch milliseconds for an exact RTC_WAKEUP alarm.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notificationPair.first.getTime().getTime(), notificationPI);
            }
            intent.removeExtra(SCHEDULE_LED_TYPE);
            intent.removeExtra(SCHEDULE_LED_ENABLED);

            // Same steps as the notification block, using slot 1 and the charging request code.
            intent.putExtra(SCHEDULE_LED_TYPE, SCHEDULE_CHARGING_LED);
            PendingIntent chargingPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_CHARGING, intent, PendingIntent.FLAG_IMMUTABLE);
            Pair<Calendar, Boolean> chargingPair = nextTriggerList.get(1);
            if (chargingPair == null || chargingPair.first == null) {
                putPrefBoolean(SCHEDULE_CHARGING_LED, true);
                alarmManager.cancel(chargingPI);
            } else {
                putPrefBoolean(SCHEDULE_CHARGING_LED, chargingPair.second);
                intent.putExtra(SCHEDULE_LED_ENABLED, !chargingPair.second);
                chargingPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_CHARGING, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, chargingPair.first.getTime().getTime(), chargingPI);
            }
            intent.removeExtra(SCHEDULE_LED_TYPE);
            intent.removeExtra(SCHEDULE_LED_ENABLED);

            // Same steps again, using slot 2 and the fully charged request code.
            intent.putExtra(SCHEDULE_LED_TYPE, SCHEDULE_FULLY_CHARGED_LED);
            PendingIntent chargedPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_FULLY_CHARGED, intent, PendingIntent.FLAG_IMMUTABLE);
            Pair<Calendar, Boolean> chargedPair = nextTriggerList.get(2);
            if (chargedPair == null || chargedPair.first == null) {
                putPrefBoolean(SCHEDULE_FULLY_CHARGED_LED, true);
                alarmManager.cancel(chargedPI);
            } else {
                putPrefBoolean(SCHEDULE_FULLY_CHARGED_LED, chargedPair.second);
                intent.putExtra(SCHEDULE_LED_ENABLED, !chargedPair.second);
                chargedPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_FULLY_CHARGED, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, chargedPair.first.getTime().getTime(), chargedPI);
            }
            intent.removeExtra(SCHEDULE_LED_TYPE);
            intent.removeExtra(SCHEDULE_LED_ENABLED);

            // Same steps again, using slot 3 and the low battery request code.
            intent.putExtra(SCHEDULE_LED_TYPE, SCHEDULE_LOW_BATTERY_LED);
            PendingIntent lowBatteryPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_LOW_BATTERY, intent, PendingIntent.FLAG_IMMUTABLE);
            Pair<Calendar, Boolean> lowBatteryPair = nextTriggerList.get(3);
            if (lowBatteryPair == null || lowBatteryPair.first == null) {
                putPrefBoolean(SCHEDULE_LOW_BATTERY_LED, true);
                alarmManager.cancel(lowBatteryPI);
            } else {
                putPrefBoolean(SCHEDULE_LOW_BATTERY_LED, lowBatteryPair.second);
                intent.putExtra(SCHEDULE_LED_ENABLED, !lowBatteryPair.second);
                lowBatteryPI = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_REQUEST_CODE_LOW_BATTERY, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, lowBatteryPair.first.getTime().getTime(), lowBatteryPI);
            }

            // A final broadcast without SCHEDULE_LED_TYPE, sent from the worker thread after all
            // four alarms are set or cancelled. Receivers can tell it apart from the alarm
            // deliveries, which do carry that extra.
            context.sendBroadcast(new Intent(SCHEDULE_LED_ACTION_STRING));
        }).start();
    }

    /**
     * Picks preset geometry by model and screen width, then writes it through updateInteger()
     * under the keys of the chosen LED type. Each write is followed by a broadcast via
     * mainActivity when one is known. Any model other than 0 to 5 writes zeros for all five
     * values.
     */
    public void updateDefaultValues(int model, int width, LEDStylePreferenceFragmentType fragmentType, LEDShapePreference shapePreference) {
        int newWidth, newHeight, newLeft, newTop, newRadius;

        String constWidth, constHeight, constLeft, constTop, constRadius;
        // Preset LED geometry per device model and screen width
        switch (model) {
            case 0:
                newRadius = 0;
                // For models 0, 1, 2 and 5, any width other than 720 or 1080 takes the last
                // branch.
                if (width == 720) {
                    newWidth = 59;
                    newHeight = 59;
                    newLeft = 329;
                    newTop = 3;
                } else if (width == 1080) {
                    newWidth = 85;
                    newHeight = 85;
                    newLeft = 495;
                    newTop = 6;
                } else {
                    newWidth = 118;
                    newHeight = 118;
                    newLeft = 659;
                    newTop = 6;
                }
                // These round presets switch a rectangle shape to circle. Model 2 does the
                // reverse, and models 3 and 4 leave the shape alone.
                if (shapePreference != null && shapePreference.getValue().equals(RECTANGLE)) {
                    shapePreference.setValue(CIRCLE);
                }
                break;
            // For example, model 1 at width 1080 writes 125 by 125 at left 908, top 6, radius 0.
            case 1:
                newRadius = 0;
                if (width == 720) {
                    newWidth = 80;
                    newHeight = 80;
                    newLeft = 607;
                    newTop = 6;
                } else if (width == 1080) {
                    newWidth = 125;
                    newHeight = 125;
                    newLeft = 908;
                    newTop = 6;
                } else {
                    newWidth = 150;
                    newHeight = 150;
                    newLeft = 1219;
                    newTop = 17;
                }
                if (shapePreference != null && shapePreference.getValue().equals(RECTANGLE)) {
                    shapePreference.setValue(CIRCLE);
                }
                break;
            // The only model with a nonzero radius; at width 1080 it writes 225 by 107 with radius
            // 47.
            case 2:
                if (width == 720) {
                    newWidth = 144;
                    newHeight = 72;
                    newLeft = 547;
                    newTop = 8;
                    newRadius = 35;
                } else if (width == 1080) {
                    newWidth = 225;
                    newHeight = 107;
                    newLeft = 817;
                    newTop = 13;
                    newRadius = 47;
                } else {
                    newWidth = 310;
                    newHeight = 150;
                    newLeft = 1085;
                    newTop = 13;
                    newRadius = 75;
                }
                if (shapePreference != null && shapePreference.getValue().equals(CIRCLE)) {
                    shapePreference.setValue(RECTANGLE);
                }
                break;
            // Model 3 ignores the width and writes the same values for every screen.
            case 3:
                newWidth = 94;
                newHeight = 94;
                newLeft = 493;
                newTop = 7;
                newRadius = 0;
                break;
            // Model 4 distinguishes only width 1080 from all other widths, 720 included.
            case 4:
                newTop = 1;
                newRadius = 0;
                if (width == 1080) {
                    newWidth = 94;
                    newHeight = 94;
                    newLeft = 493;
                } else {
                    newWidth = 130;
                    newHeight = 130;
                    newLeft = 658;
                }
                break;
            // The top values here are negative. validateSettings() checks tops only against the
            // screen height, so these values survive validation.
            case 5:
                newRadius = 0;
                if (width == 720) {
                    newWidth = 80;
                    newHeight = 80;
                    newLeft = 320;
                    newTop = -20;
                } else if (width == 1080) {
                    newWidth = 125;
                    newHeight = 125;
                    newLeft = 478;
                    newTop = -31;
                } else {
                    newWidth = 150;
                    newHeight = 150;
                    newLeft = 645;
                    newTop = -37;
                }
                if (shapePreference != null && shapePreference.getValue().equals(RECTANGLE)) {
                    shapePreference.setValue(CIRCLE);
                }
                break;
            default:
                newWidth = 0;
                newHeight = 0;
                newLeft = 0;
                newTop = 0;
                newRadius = 0;
        }

        // Any other fragment type writes the plain DEFAULT_LED keys.
        switch (fragmentType) {
            case CHARGING:
                constWidth = DEFAULT_CHARGING_WIDTH;
                constHeight = DEFAULT_CHARGING_HEIGHT;
                constLeft = DEFAULT_CHARGING_LEFT;
                constTop = DEFAULT_CHARGING_TOP;
                constRadius = DEFAULT_CHARGING_RADIUS;
                break;
            case CHARGED:
                constWidth = DEFAULT_CHARGED_WIDTH;
                constHeight = DEFAULT_CHARGED_HEIGHT;
                constLeft = DEFAULT_CHARGED_LEFT;
                constTop = DEFAULT_CHARGED_TOP;
                constRadius = DEFAULT_CHARGED_RADIUS;
                break;
            case LOW_BATTERY:
                constWidth = DEFAULT_LOW_BATTERY_WIDTH;
                constHeight = DEFAULT_LOW_BATTERY_HEIGHT;
                constLeft = DEFAULT_LOW_BATTERY_LEFT;
                constTop = DEFAULT_LOW_BATTERY_TOP;
                constRadius = DEFAULT_LOW_BATTERY_RADIUS;
                break;
            case CUSTOM_CONTACT:
                constWidth = DEFAULT_CONTACT_WIDTH;
                constHeight = DEFAULT_CONTACT_HEIGHT;
                constLeft = DEFAULT_CONTACT_LEFT;
                constTop = DEFAULT_CONTACT_TOP;
                constRadius = DEFAULT_CONTACT_RADIUS;
                break;
            case CUSTOM_APP:
                constWidth = DEFAULT_CUSTOM_WIDTH;
                constHeight = DEFAULT_CUSTOM_HEIGHT;
                constLeft = DEFAULT_CUSTOM_LEFT;
                constTop = DEFAULT_CUSTOM_TOP;
                constRadius = DEFAULT_CUSTOM_RADIUS;
                break;
            default:
                constWidth = DEFAULT_LED_WIDTH;
                constHeight = DEFAULT_LED_HEIGHT;
                constLeft = DEFAULT_LED_LEFT;
                constTop = DEFAULT_LED_TOP;
                constRadius = DEFAULT_LED_RADIUS;
                break;
        }

        // Five separate writes, each with its own broadcast. With mainActivity null, the values
        // are stored but nothing is broadcast.
        updateInteger(constWidth, newWidth, mainActivity);
        updateInteger(constHeight, newHeight, mainActivity);
        updateInteger(constLeft, newLeft, mainActivity);
        updateInteger(constTop, newTop, mainActivity);
        updateInteger(constRadius, newRadius, mainActivity);
    }

    /**
     * Compares the real display size, oriented to portrait, with the size stored from the previous
     * call. When both dimensions changed, or the call comes from an import, it scales the stored
     * geometry of the baseline, charging, fully charged and low battery LEDs by the width and
     * height ratios.
     */
    public void newScreenRes(Context context, boolean recreate, boolean fromImport) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowManager == null) {
            return;
        }
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize reports the full display size including system decorations, so the whole
        // panel is compared.
        display.getRealSize(point);

        int currentWidth, currentHeight;
        currentWidth = point.x;
        currentHeight = point.y;
        // In landscape the axes are swapped, so width and height refer to the portrait axes.
        if (!orientationIsPortrait(context)) {
            currentWidth = point.y;
            currentHeight = point.x;
        }

        int screenWidth = getPrefInt(SCREEN_WIDTH, -1);
        int screenHeight = getPrefInt(SCREEN_HEIGHT, -1);
        // With no stored size the current one stands in, which makes both ratios 1.
        if (screenWidth == -1) {
            screenWidth = currentWidth;
        }
        if (screenHeight == -1) {
            screenHeight = currentHeight;
        }
        // The stored pair is also ordered so that width holds the smaller value.
        if (screenWidth > screenHeight) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }

        // The current size is saved before scaling, so a second call on the same screen finds no
        // change and does not scale again.
        putPrefInt(SCREEN_WIDTH, currentWidth);
        putPrefInt(SCREEN_HEIGHT, currentHeight);

        // Scaling needs both dimensions to differ. A change from 1080x2340 to 1440x3120 scales,
        // while a change in height alone does not. fromImport forces scaling, with ratios of 1 if
        // the sizes match.
        if (fromImport || (currentWidth != screenWidth && currentHeight != screenHeight)) {
            // For example, 1440 / 1080 is about 1.333, so a width of 85 becomes round(113.3) = 113
            // and a left of 495 becomes 660. Radius uses the width ratio as well.
            double widthRatio = currentWidth / (screenWidth * 1.0);
            double heightRatio = currentHeight / (screenHeight * 1.0);

            // Only these four LED types are read and rescaled; custom and contact geometry is left
            // as stored.
            int ledWidth = getPrefInt(WIDTH, WIDTH_DEFAULT);
            int ledHeight = getPrefInt(HEIGHT, HEIGHT_DEFAULT);
            int ledLeft = getPrefInt(LEFT, LEFT_DEFAULT);
            int ledTop = getPrefInt(TOP, TOP_DEFAULT);
            int ledRadius = getPrefInt(RADIUS, RADIUS_DEFAULT);
            int chargingWidth = getPrefInt(CHARGING_WIDTH, CHARGING_WIDTH_DEFAULT);
            int chargingHeight = getPrefInt(CHARGING_HEIGHT, CHARGING_HEIGHT_DEFAULT);
            int chargingLeft = getPrefInt(CHARGING_LEFT, CHARGING_LEFT_DEFAULT);
            int chargingTop = getPrefInt(CHARGING_TOP, CHARGING_TOP_DEFAULT);
            int chargingRadius = getPrefInt(CHARGING_RADIUS, CHARGING_RADIUS_DEFAULT);
            int chargedWidth = getPrefInt(CHARGED_WIDTH, CHARGED_WIDTH_DEFAULT);
            int chargedHeight = getPrefInt(CHARGED_HEIGHT, CHARGED_HEIGHT_DEFAULT);
            int chargedLeft = getPrefInt(CHARGED_LEFT, CHARGED_LEFT_DEFAULT);
            int chargedTop = getPrefInt(CHARGED_TOP, CHARGED_TOP_DEFAULT);
            int chargedRadius = getPrefInt(CHARGED_RADIUS, CHARGED_RADIUS_DEFAULT);
            int lowBatteryWidth = getPrefInt(LOW_BATTERY_WIDTH, LOW_BATTERY_WIDTH_DEFAULT);
            int lowBatteryHeight = getPrefInt(LOW_BATTERY_HEIGHT, LOW_BATTERY_HEIGHT_DEFAULT);
            int lowBatteryLeft = getPrefInt(LOW_BATTERY_LEFT, LOW_BATTERY_LEFT_DEFAULT);
            int lowBatteryTop = getPrefInt(LOW_BATTERY_TOP, LOW_BATTERY_TOP_DEFAULT);
            int lowBatteryRadius = getPrefInt(LOW_BATTERY_RADIUS, LOW_BATTERY_RADIUS_DEFAULT);

            int newLedWidth = (int) Math.round(ledWidth * widthRatio);
            int newLedHeight = (int) Math.round(ledHeight * heightRatio);
            int newLedLeft = (int) Math.round(ledLeft * widthRatio);
            int newLedTop = (int) Math.round(ledTop * heightRatio);
            int newLedRadius = (int) Math.round(ledRadius * widthRatio);
            int newChargingWidth = (int) Math.round(chargingWidth * widthRatio);
            int newChargingHeight = (int) Math.round(chargingHeight * heightRatio);
            int newChargingLeft = (int) Math.round(chargingLeft * widthRatio);
            int newChargingTop = (int) Math.round(chargingTop * heightRatio);
            int newChargingRadius = (int) Math.round(chargingRadius * widthRatio);
            int newChargedWidth = (int) Math.round(chargedWidth * widthRatio);
            int newChargedHeight = (int) Math.round(chargedHeight * heightRatio);
            int newChargedLeft = (int) Math.round(chargedLeft * widthRatio);
            int newChargedTop = (int) Math.round(chargedTop * heightRatio);
            int newChargedRadius = (int) Math.round(chargedRadius * widthRatio);
            int newLowBatteryWidth = (int) Math.round(lowBatteryWidth * widthRatio);
            int newLowBatteryHeight = (int) Math.round(lowBatteryHeight * heightRatio);
            int newLowBatteryLeft = (int) Math.round(lowBatteryLeft * widthRatio);
            int newLowBatteryTop = (int) Math.round(lowBatteryTop * heightRatio);
            int newLowBatteryRadius = (int) Math.round(lowBatteryRadius * widthRatio);

            putPrefInt(WIDTH, newLedWidth);
            putPrefInt(HEIGHT, newLedHeight);
            putPrefInt(LEFT, newLedLeft);
            putPrefInt(TOP, newLedTop);
            putPrefInt(RADIUS, newLedRadius);
            putPrefInt(CHARGING_WIDTH, newChargingWidth);
            putPrefInt(CHARGING_HEIGHT, newChargingHeight);
            putPrefInt(CHARGING_LEFT, newChargingLeft);
            putPrefInt(CHARGING_TOP, newChargingTop);
            putPrefInt(CHARGING_RADIUS, newChargingRadius);
            putPrefInt(CHARGED_WIDTH, newChargedWidth);
            putPrefInt(CHARGED_HEIGHT, newChargedHeight);
            putPrefInt(CHARGED_LEFT, newChargedLeft);
            putPrefInt(CHARGED_TOP, newChargedTop);
            putPrefInt(CHARGED_RADIUS, newChargedRadius);
            putPrefInt(LOW_BATTERY_WIDTH, newLowBatteryWidth);
            putPrefInt(LOW_BATTERY_HEIGHT, newLowBatteryHeight);
            putPrefInt(LOW_BATTERY_LEFT, newLowBatteryLeft);
            putPrefInt(LOW_BATTERY_TOP, newLowBatteryTop);
            putPrefInt(LOW_BATTERY_RADIUS, newLowBatteryRadius);

            // DENSITY_CHANGE is true for a screen change and false for an import. The broadcast is
            // sent after conversion and validation inside sendSettingsChanged().
            sendSettingsChanged(context, !fromImport);

            // recreate() runs only when the caller asks for it and a MainActivity is known.
            if (mainActivity != null && recreate) {
                mainActivity.recreate();
            }
        }
    }

    /**
     * Public entry point that sends DENSITY_CHANGE false on every call.
     */
    public void sendSettingsChanged(Context context) {
        sendSettingsChanged(context, false);
    }
    /**
     * Converts old value types, clamps values into range, then sends one property-change broadcast
     * with SETTINGS_IMPORTED true. Conversion runs first, so the clamping reads the current types.
     */
    private void sendSettingsChanged(Context context, boolean dpiChange) {
        convertPreferences();
        validateSettings(context);
        Intent intent = new Intent(PROPERTY_CHANGE_ACTION_STRING);
        intent.putExtra(SETTINGS_IMPORTED, true);
        intent.putExtra(DENSITY_CHANGE, dpiChange);
        context.sendBroadcast(intent);
    }

    /**
     * Clamps stored values into range for the baseline, low battery, charging and fully charged
     * LEDs. Every correction goes into one editor that is applied at the end, so reads made here
     * still see the old values. Returns without writing anything when no window manager can be
     * obtained.
     */
    public void validateSettings(Context context) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Premium comes from the donate helper when one exists, otherwise from the stored
        // acknowledgement flag with default false. Calling getDonateHelper() here may also create
        // the helper.
        boolean premium = getDonateHelper() == null ? getPrefBoolean(PREMIUM_ACKNOWLEDGED, false) : donateHelper.hasPremiumSimple();

        int screenWidth, screenHeight;

        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowManager == null) {
            return;
        }

        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);

        screenWidth = point.x;
        screenHeight = point.y;
        if (!orientationIsPortrait(context)) {
            screenWidth = point.y;
            screenHeight = point.x;
        }

        // Intervals are kept within 1 to 60, so 0 becomes 1 and 75 becomes 60.
        int ledShowInterval = getPrefInt(LED_SHOW_INTERVAL, LED_SHOW_INTERVAL_DEFAULT);
        if (ledShowInterval < 1) {
            editor.putInt(LED_SHOW_INTERVAL, 1);
        }
        if (ledShowInterval > 60) {
            editor.putInt(LED_SHOW_INTERVAL, 60);
        }

        int ledHideInterval = sharedPreferences.getInt(LED_HIDE_INTERVAL, LED_HIDE_INTERVAL_DEFAULT);
        if (ledHideInterval < 1) {
            editor.putInt(LED_HIDE_INTERVAL, 1);
        }
        if (ledHideInterval > 60) {
            editor.putInt(LED_HIDE_INTERVAL, 60);
        }

        // A width below 1 restores the default, and a width larger than the screen shrinks to the
        // screen width; for example, 1500 on a 1080-wide screen becomes 1080.
        int width = sharedPreferences.getInt(WIDTH, WIDTH_DEFAULT);
        if (width < 1) {
            editor.putInt(WIDTH, WIDTH_DEFAULT);
        }
        if (width > screenWidth) {
            editor.putInt(WIDTH, screenWidth);
        }

        int height = sharedPreferences.getInt(HEIGHT, HEIGHT_DEFAULT);
        if (height < 1) {
            editor.putInt(HEIGHT, HEIGHT_DEFAULT);
        }
        if (height > screenHeight) {
            editor.putInt(HEIGHT, screenHeight);
        }

        // A negative left becomes 0. A left past the last pixel column moves to half the width, so
        // 1200 on a 1080-wide screen becomes 540.
        int left = sharedPreferences.getInt(LEFT, LEFT_DEFAULT);
        if (left < 0) {
            editor.putInt(LEFT, 0);
        }
        if (left > screenWidth - 1) {
            editor.putInt(LEFT, screenWidth / 2);
        }

        // Tops are checked only against the bottom edge, so negative tops are kept.
        int top = sharedPreferences.getInt(TOP, TOP_DEFAULT);
        if (top > screenHeight - 1) {
            editor.putInt(TOP, screenHeight / 2);
        }

        // Without premium, only the circle and rectangle ids are allowed, and any other stored
        // shape is replaced with CIRCLE.
        String shape = sharedPreferences.getString(SHAPE, CIRCLE);
        if (!premium  && (!shape.equals(resources.getString(R.string.constant_shape_id_circle)) && !shape.equals(resources.getString(R.string.constant_shape_id_rectangle)))) {
            editor.putString(SHAPE, CIRCLE);
        }

        int radius = sharedPreferences.getInt(RADIUS, RADIUS_DEFAULT);
        if (radius < 0) {
            editor.putInt(RADIUS, 0);
        }

        // The low battery and charging intervals default to 1 here rather than to a resource
        // value.
        int lowBatteryShowInterval = sharedPreferences.getInt(LOW_BATTERY_SHOW_INTERVAL, 1);
        if (lowBatteryShowInterval < 1) {
            editor.putInt(LOW_BATTERY_SHOW_INTERVAL, 1);
        }
        if (lowBatteryShowInterval > 60) {
            editor.putInt(LOW_BATTERY_SHOW_INTERVAL, 60);
        }

        int lowBatteryHideInterval = sharedPreferences.getInt(LOW_BATTERY_HIDE_INTERVAL, 1);
        if (lowBatteryHideInterval < 1) {
            editor.putInt(LOW_BATTERY_HIDE_INTERVAL, 1);
        }
        if (lowBatteryHideInterval > 60) {
            editor.putInt(LOW_BATTERY_HIDE_INTERVAL, 60);
        }

        int lowBatteryWidth = sharedPreferences.getInt(LOW_BATTERY_WIDTH, LOW_BATTERY_WIDTH_DEFAULT);
        if (lowBatteryWidth < 1) {
            editor.putInt(LOW_BATTERY_WIDTH, LOW_BATTERY_WIDTH_DEFAULT);
        }
        if (lowBatteryWidth > screenWidth) {
            editor.putInt(LOW_BATTERY_WIDTH, screenWidth);
        }

        int lowBatteryHeight = sharedPreferences.getInt(LOW_BATTERY_HEIGHT, LOW_BATTERY_HEIGHT_DEFAULT);
        if (lowBatteryHeight < 1) {
            editor.putInt(LOW_BATTERY_HEIGHT, LOW_BATTERY_HEIGHT_DEFAULT);
        }
        if (lowBatteryHeight > screenHeight) {
            editor.putInt(LOW_BATTERY_HEIGHT, screenHeight);
        }

        int lowBatteryLeft = sharedPreferences.getInt(LOW_BATTERY_LEFT, LOW_BATTERY_LEFT_DEFAULT);
        if (lowBatteryLeft < 0) {
            editor.putInt(LOW_BATTERY_LEFT, 0);
        }
        if (lowBatteryLeft > screenWidth - 1) {
            editor.putInt(LOW_BATTERY_LEFT, screenWidth / 2);
        }

        int lowBatteryTop = sharedPreferences.getInt(LOW_BATTERY_TOP, LOW_BATTERY_TOP_DEFAULT);
        if (lowBatteryTop > screenHeight - 1) {
            editor.putInt(LOW_BATTERY_TOP, screenHeight / 2);
        }

        String lowBatteryShape = sharedPreferences.getString(LOW_BATTERY_SHAPE, CIRCLE);
        if (!premium  && (!lowBatteryShape.equals(resources.getString(R.string.constant_shape_id_circle)) && !lowBatteryShape.equals(resources.getString(R.string.constant_shape_id_rectangle)))) {
            editor.putString(LOW_BATTERY_SHAPE, CIRCLE);
        }

        int lowBatteryRadius = sharedPreferences.getInt(LOW_BATTERY_RADIUS, LOW_BATTERY_RADIUS_DEFAULT);
        if (lowBatteryRadius < 0) {
            editor.putInt(LOW_BATTERY_RADIUS, 0);
        }

        // A speed still stored as a float makes getInt throw ClassCastException. It is then read
        // as a float and scaled by 10, so 2.5 counts as 25. The range is 1 to 50, and a value
        // outside it is rewritten as an int.
        int chargingSpeed;
        try {
            chargingSpeed = sharedPreferences.getInt(CHARGING_SPEED, 1);
        } catch (ClassCastException e) {
            chargingSpeed = (int) (sharedPreferences.getFloat(CHARGING_SPEED, 1) * 10);
        }
        if (chargingSpeed < 1) {
            editor.putInt(CHARGING_SPEED, 1);
        }
        if (chargingSpeed > 50) {
            editor.putInt(CHARGING_SPEED, 50);
        }

        int chargingShowInterval = sharedPreferences.getInt(CHARGING_SHOW_INTERVAL, 1);
        if (chargingShowInterval < 1) {
            editor.putInt(CHARGING_SHOW_INTERVAL, 1);
        }
        if (chargingShowInterval > 60) {
            editor.putInt(CHARGING_SHOW_INTERVAL, 60);
        }

        int chargingHideInterval = sharedPreferences.getInt(CHARGING_HIDE_INTERVAL, 1);
        if (chargingHideInterval < 1) {
            editor.putInt(CHARGING_HIDE_INTERVAL, 1);
        }
        if (chargingHideInterval > 60) {
            editor.putInt(CHARGING_HIDE_INTERVAL, 60);
        }

        int chargingWidth = sharedPreferences.getInt(CHARGING_WIDTH, CHARGING_WIDTH_DEFAULT);
        if (chargingWidth < 1) {
            editor.putInt(CHARGING_WIDTH, CHARGING_WIDTH_DEFAULT);
        }
        if (chargingWidth > screenWidth) {
            editor.putInt(CHARGING_WIDTH, screenWidth);
        }

        int chargingHeight = sharedPreferences.getInt(CHARGING_HEIGHT, CHARGING_HEIGHT_DEFAULT);
        if (chargingHeight < 1) {
            editor.putInt(CHARGING_HEIGHT, CHARGING_HEIGHT_DEFAULT);
        }
        if (chargingHeight > screenHeight) {
            editor.putInt(CHARGING_HEIGHT, screenHeight);
        }

        int chargingLeft = sharedPreferences.getInt(CHARGING_LEFT, CHARGING_LEFT_DEFAULT);
        if (chargingLeft < 0) {
            editor.putInt(CHARGING_LEFT, 0);
        }
        // Past the last pixel column, charging left moves to mid-screen, as the other lefts do.
        if (chargingLeft > screenWidth - 1) {
            editor.putInt(CHARGING_LEFT, screenWidth / 2);
        }

        // A charging top past the last row is set to that row, screenHeight - 1; for example, 2400
        // on a 2340-high screen becomes 2339.
        int chargingTop = sharedPreferences.getInt(CHARGING_TOP, CHARGING_TOP_DEFAULT);
        if (chargingTop > screenHeight - 1) {
            editor.putInt(CHARGING_TOP, screenHeight - 1);
        }

        // Charging shapes default to DOTS, and a shape that is not allowed is reset to DOTS rather
        // than CIRCLE.
        String chargingShape = sharedPreferences.getString(CHARGING_SHAPE, DOTS);
        if (!premium  && (!chargingShape.equals(resources.getString(R.string.constant_shape_id_circle)) && !chargingShape.equals(resources.getString(R.string.constant_shape_id_rectangle)))) {
            editor.putString(CHARGING_SHAPE, DOTS);
        }

        int chargingRadius = sharedPreferences.getInt(CHARGING_RADIUS, CHARGING_RADIUS_DEFAULT);
        if (chargingRadius < 0) {
            editor.putInt(CHARGING_RADIUS, 0);
        }

        // Same float fallback and 1 to 50 range as the charging speed.
        int fullyChargedSpeed;
        try {
            fullyChargedSpeed = sharedPreferences.getInt(FULLY_CHARGED_SPEED, 1);
        } catch (ClassCastException e) {
            fullyChargedSpeed = (int) (sharedPreferences.getFloat(FULLY_CHARGED_SPEED, 1) * 10);
        }
        if (fullyChargedSpeed < 1) {
            editor.putInt(FULLY_CHARGED_SPEED, 1);
        }
        if (fullyChargedSpeed > 50) {
            editor.putInt(FULLY_CHARGED_SPEED, 50);
        }

        int chargedShowInterval = sharedPreferences.getInt(CHARGED_SHOW_INTERVAL, 1);
        if (chargedShowInterval < 1) {
            editor.putInt(CHARGED_SHOW_INTERVAL, 1);
        }
        if (chargedShowInterval > 60) {
            editor.putInt(CHARGED_SHOW_INTERVAL, 60);
        }

        int chargedHideInterval = sharedPreferences.getInt(CHARGED_HIDE_INTERVAL, 1);
        if (chargedHideInterval < 1) {
            editor.putInt(CHARGED_HIDE_INTERVAL, 1);
        }
        if (chargedHideInterval > 60) {
            editor.putInt(CHARGED_HIDE_INTERVAL, 60);
        }

        int chargedWidth = sharedPreferences.getInt(CHARGED_WIDTH, CHARGED_WIDTH_DEFAULT);
        if (chargedWidth < 1) {
            editor.putInt(CHARGED_WIDTH, CHARGED_WIDTH_DEFAULT);
        }
        if (chargedWidth > screenWidth) {
            editor.putInt(CHARGED_WIDTH, screenWidth);
        }

        int chargedHeight = sharedPreferences.getInt(CHARGED_HEIGHT, CHARGED_HEIGHT_DEFAULT);
        if (chargedHeight < 1) {
            editor.putInt(CHARGED_HEIGHT, CHARGED_HEIGHT_DEFAULT);
        }
        if (chargedHeight > screenHeight) {
            editor.putInt(CHARGED_HEIGHT, screenHeight);
        }

        int chargedLeft = sharedPreferences.getInt(CHARGED_LEFT, CHARGED_LEFT_DEFAULT);
        if (chargedLeft < 0) {
            editor.putInt(CHARGED_LEFT, 0);
        }
        if (chargedLeft > screenWidth - 1) {
            editor.putInt(CHARGED_LEFT, screenWidth / 2);
        }

        int chargedTop = sharedPreferences.getInt(CHARGED_TOP, CHARGED_TOP_DEFAULT);
        if (chargedTop > screenHeight - 1) {
            editor.putInt(CHARGED_TOP, screenHeight / 2);
        }

        // Like charging, the fully charged shape falls back to DOTS when it is not allowed.
        String chargedShape = sharedPreferences.getString(CHARGED_SHAPE, DOTS);
        if (!premium  && (!chargedShape.equals(resources.getString(R.string.constant_shape_id_circle)) && !chargedShape.equals(resources.getString(R.string.constant_shape_id_rectangle)))) {
            editor.putString(CHARGED_SHAPE, DOTS);
        }

        int chargedRadius = sharedPreferences.getInt(CHARGED_RADIUS, CHARGED_RADIUS_DEFAULT);
        if (chargedRadius < 0) {
            editor.putInt(CHARGED_RADIUS, 0);
        }

        // One apply() commits every correction together, after all the reads.
        editor.apply();
    }

    /**
     * Migrates four keys whose stored type differs from what the getters expect. Integer stop
     * values become their decimal strings. Float speeds become ints scaled by 10 and truncated, so
     * 1.25 becomes 12. A key is rewritten only when the old type is found, so running this again
     * changes nothing. A null preference file skips the whole step.
     */
    private void convertPreferences() {
        if (sharedPreferences != null) {
            Map<String, ?> map = sharedPreferences.getAll();
            Object stopLedWhenObj = map.get(STOP_LED_WHEN);
            Object stopAfterObj = map.get(STOP_AFTER);
            Object chargingSpeedObj = map.get(CHARGING_SPEED);
            Object fullyChargedSpeedObj = map.get(FULLY_CHARGED_SPEED);

            if (stopLedWhenObj instanceof Integer) {
                putPrefString(STOP_LED_WHEN, String.valueOf(stopLedWhenObj));
            }
            if (stopAfterObj instanceof Integer) {
                putPrefString(STOP_AFTER, String.valueOf(stopAfterObj));
            }
            if (chargingSpeedObj instanceof Float) {
                putPrefInt(CHARGING_SPEED, (int) (((float) chargingSpeedObj) * 10));
            }
            if (fullyChargedSpeedObj instanceof Float) {
                putPrefInt(FULLY_CHARGED_SPEED, (int) (((float) fullyChargedSpeedObj) * 10));
            }
        }
    }

    /**
     * Runs the lookup on an AsyncTask and blocks the caller on get() until it finishes. An
     * interruption, or a failure inside the task, returns null. Each call uses a new task, because
     * an AsyncTask instance can execute only once.
     */
    public AppInfo getAppInfo(Context context, String packageName) {
        try {
            if (appInfoRepository == null) {
                appInfoRepository = new AppInfoRepository(context);
            }
            return new DatabaseAsyncTask(appInfoRepository).execute(packageName).get();
        } catch (ExecutionException | InterruptedException e) {
        }
        return null;
    }

    /**
     * A static nested class, so it holds no reference to a Constants instance. It expects one
     * package name and passes the first argument to the repository.
     */
    private static class DatabaseAsyncTask extends AsyncTask<String, Void, AppInfo> {

        private AppInfoRepository appInfoRepository;

        DatabaseAsyncTask(AppInfoRepository appInfoRepository) {
            this.appInfoRepository = appInfoRepository;
        }

        @Override
        protected AppInfo doInBackground(String... strings) {
            return appInfoRepository.getAppInfoTask(strings[0]);
        }
    }

    /**
     * A single-method callback taking a boolean; like the other interfaces below, it can be
     * implemented with a lambda.
     */
    public interface ClickCallback {
        void performAction(boolean bool);
    }

    public interface QueryCallback {
        void performAction(String packageName);
    }

    public interface AnkerCallback {
        void performAction();
    }

    /**
     * Callback that receives a View to set later; like the others, it has one method, so a lambda
     * can implement it.
     */
    public interface SetDelayedViewCallback {
        void setDelayedView(View view);
    }
}
