/*
 * Runs an accessibility service that draws flashing overlay indicators: a notification LED, a
 * charging indicator, a fully-charged indicator, a low-battery indicator, and a shade view added
 * while the display is off. The inner broadcast receiver is the hub: setting changes,
 * notification-list refreshes, tile and schedule switches, and screen, power, battery and Do Not
 * Disturb events all end in the toggle methods. Those methods check cached settings and decide
 * whether each indicator may run. A running indicator is a Runnable on the main Handler that adds
 * or removes its view through the WindowManager and reposts itself after each interval.
 */
package com.galnolor.ledmeknow.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.NotificationObject;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.util.ThemeHelper;

import java.util.LinkedList;

/**
 * State lives in instance fields that are touched both from the receiver on the main thread and
 * from short worker threads the receiver starts, so every toggle re-checks its running flag before
 * starting anything and view changes are funnelled to the main looper by addViewToWindowManager,
 * removeView and the size helpers.
 */
public class LEDNotificationService extends AccessibilityService {

    private final String TAG = this.getClass().getSimpleName();
    private final boolean _DEBUG = false;
    /**
     * Cached Constants singleton, read through getConstants(), which re-creates it if this field
     * is still null.
     */
    private Constants constants;

    /**
     * One flag per indicator that currently wants the wake locks; releaseWakeLock frees the locks
     * only when all four are false, so one indicator stopping does not take the lock from another
     * that is still running.
     */
    private boolean wakeLockLED = false;
    private boolean wakeLockCharging = false;
    private boolean wakeLockCharged = false;
    private boolean wakeLockLowBattery = false;

    /**
     * Index into notificationObjects of the entry whose style the LED shows. -1 means the loop-all
     * walk has not started; the walk treats it as 0. setBaselineProperties(null) and a list
     * refresh set it to 0.
     */
    private int notificationIndex = -1;
    /**
     * A Handler built without a looper binds to the thread that creates the service, which for a
     * service is the main thread, so every indicator runnable runs there and removeCallbacks works
     * from any thread.
     */
    private final Handler serviceHandler = new Handler();
    /**
     * True while ledServiceRunnable is scheduled; toggleNotification refuses to start a second
     * loop while set, and the DND handler reads it to decide whether to restart the LED.
     */
    private boolean notificationRunnableRunning = false;
    /**
     * True once the shade view has been added; blocks a second add until toggleAODShade hides it
     * again.
     */
    private boolean aodShadeRunning = false;

    /**
     * Do Not Disturb state cached at connect and refreshed on interruption-filter broadcasts;
     * indicators whose DND option is set stay dark while it is true, except in preview.
     */
    private boolean dndIsOn;
    private WindowManager windowManager;
    private NotificationManager notificationManager;
    private AccessibilityServiceReceiver accessibilityServiceReceiver;
    /**
     * Root layouts that are added to and removed from the WindowManager; the ImageViews below sit
     * inside them and carry either a GradientDrawable background or an animated image.
     */
    private RelativeLayout notificationLEDView;
    private RelativeLayout chargingViewLayout;
    private RelativeLayout chargedViewLayout;
    private RelativeLayout lowBatteryViewLayout;
    private RelativeLayout aodShadeView;
    private ImageView ledView;
    private ImageView chargingView;
    private ImageView chargedView;
    private ImageView lowBatteryView;
    /**
     * Set when an image shape is loaded for the matching view; each shape update stops, resets and
     * clears callbacks on the old drawable before replacing it.
     */
    private AnimatedVectorDrawable ledViewAnimatedDrawable;
    private AnimatedVectorDrawable chargingViewAnimatedDrawable;
    private AnimatedVectorDrawable chargedViewAnimatedDrawable;
    private AnimatedVectorDrawable lowBatteryViewAnimatedDrawable;
    /**
     * One full-display overlay LayoutParams shared by every view added; each indicator is placed
     * inside that window by setX/setY on its child view, not by the window position.
     */
    private WindowManager.LayoutParams params;
    private ViewGroup.LayoutParams ledViewLayoutParams;
    private ViewGroup.LayoutParams chargingViewLayoutParams;
    private ViewGroup.LayoutParams chargedViewLayoutParams;
    private ViewGroup.LayoutParams lowBatteryViewLayoutParams;
    /**
     * Four copies of the same dots layout, each with its dot shifted sideways in
     * onServiceConnected, so the charging animation can add them one after another as separate
     * windows.
     */
    private RelativeLayout chargingDotsView1;
    private RelativeLayout chargingDotsView2;
    private RelativeLayout chargingDotsView3;
    private RelativeLayout chargingDotsView4;
    private RelativeLayout fullyChargedDotsView;
    private View chargingDot1;
    private View chargingDot2;
    private View chargingDot3;
    private View chargingDot4;
    /**
     * Steps chargingRunningState through the add-then-remove cycle of the four charging dot
     * windows.
     */
    private Runnable chargingDotsRunnable;
    private View fullyChargedDot1;
    private View fullyChargedDot2;
    private View fullyChargedDot3;
    private View fullyChargedDot4;
    private Runnable fullyChargedDotsRunnable;
    /**
     * Show/hide loops for the plain-shape or image variants of the three battery indicators, built
     * in createRunnables.
     */
    private Runnable chargingRunnable;
    private Runnable fullyChargedRunnable;
    private Runnable lowBatteryRunnable;
    /**
     * True while the matching runnable is scheduled; the toggles use them to avoid double-starting
     * and clear them when hiding.
     */
    private boolean chargingRunnableRunning = false;
    private boolean fullyChargedRunnableRunning = false;
    private boolean lowBatteryRunnableRunning = false;
    /**
     * Step of the charging-dots cycle: -1 when stopped, 0 to 3 add dots 1 to 4, 4 to 7 remove them
     * again; the runnable wraps 8 back to 0. toggleCharging uses -1 to know whether the dots are
     * running.
     */
    private int chargingRunningState = -1;
    /**
     * Built on the first fully-charged battery event that needs it and reused afterwards; only its
     * colour is refreshed before each post.
     */
    private Notification chargedNotification;

    /**
     * True while the settings screen shows a preview of the matching indicator; previews bypass
     * the enabled, tile, schedule, screen-on and DND checks in the toggles.
     */
    private boolean previewDisplaying;
    private boolean chargingPreviewDisplaying;
    private boolean fullyChargedPreviewDisplaying;
    private boolean lowBatteryPreviewDisplaying;

    /**
     * Reused drawables for plain circle and rectangle shapes, mutated in place for shape, corner
     * radius and colour; the dot shapes are shared by every dot of their set.
     */
    private final GradientDrawable ledShape = new GradientDrawable();
    private final GradientDrawable chargingShape = new GradientDrawable();
    private final GradientDrawable chargedShape = new GradientDrawable();
    private final GradientDrawable lowBatteryShape = new GradientDrawable();
    private final GradientDrawable chargingDotsShape = new GradientDrawable();
    private final GradientDrawable fullyChargedDotsShape = new GradientDrawable();

    private PowerManager powerManager;
    /**
     * Two wake locks created together by createWakeLock and always acquired and released together
     * by the acquire/release helpers.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager.WakeLock wakeLock2;

    /**
     * LED show/hide loop built in createRunnables and started by toggleNotification.
     */
    private Runnable ledServiceRunnable;

    /**
     * Cached copies of preferences loaded by updateProperties; the receiver patches single fields
     * as settings change, and the runnables and toggles read only these fields.
     */
    private boolean propertyEnabled;
    private boolean propertyHideAOD;
    private int propertyShowInterval;
    private int propertyHideInterval;
    private boolean propertyLoopAll;
    private int propertyWidth;
    private int propertyHeight;
    private int propertyLeft;
    private int propertyTop;
    private String propertyLEDShape;
    private int propertyRadius;
    private int propertyLEDColor;
    /**
     * Stroke width passed to the LED's animated drawable theme: -1 selects the global STROKE_WIDTH
     * theme, any other value is applied through the CUSTOM_STROKE_WIDTH theme.
     */
    private int baselineThemeValue;
    private boolean propertyBaselineDnd;
    private boolean propertyBaselineScreenOn;
    private boolean propertyChargingEnabled;
    private int propertyChargingSpeed;
    private int propertyChargingShowInterval;
    private int propertyChargingHideInterval;
    private int propertyChargingWidth;
    private int propertyChargingHeight;
    private int propertyChargingLeft;
    private int propertyChargingTop;
    private String propertyChargingShape;
    private int propertyChargingRadius;
    private int propertyChargingColor;
    private boolean propertyChargingDnd;
    private boolean propertyChargingScreenOn;
    private boolean propertyFullyChargedEnabled;
    private int propertyFullyChargedSpeed;
    private String propertyChargedShape;
    private int propertyChargedRadius;
    private int propertyFullyChargedColor;
    private boolean propertyChargedDnd;
    private boolean propertyChargedScreenOn;
    private int propertyChargedShowInterval;
    private int propertyChargedHideInterval;
    private int propertyChargedWidth;
    private int propertyChargedHeight;
    private int propertyChargedLeft;
    private int propertyChargedTop;
    private int propertyChargedPercentage;
    private boolean propertyLowBatteryEnabled;
    private int propertyLowBatteryShowInterval;
    private int propertyLowBatteryHideInterval;
    private int propertyLowBatteryWidth;
    private int propertyLowBatteryHeight;
    private int propertyLowBatteryLeft;
    private int propertyLowBatteryTop;
    private String propertyLowBatteryShape;
    private int propertyLowBatteryRadius;
    private int propertyLowBatteryColor;
    private int propertyLowBatteryPercentage;
    private boolean propertyLowBatteryDnd;
    private boolean propertyLowBatteryScreenOn;
    private boolean propertyTileEnabled;
    /**
     * Parsed stop-when setting: 1 moves current notification ids to the dismissed set on unlock
     * (USER_PRESENT), 2 does it on screen on; other values, including the default 0, do neither.
     */
    private int propertyStopLEDWhen;

    /**
     * Snapshot of the notifications the LED shows, copied from NLService.notificationObjects on
     * each refresh; code that reads or rewrites it in bulk synchronizes on the list itself.
     */
    public static final LinkedList<NotificationObject> notificationObjects = new LinkedList<>();

    /**
     * True while the matching view is in its visible phase; the animation-end callbacks re-attach
     * the view only while their flag is set.
     */
    private boolean ledDisplaying = false;
    private boolean chargingDisplaying = false;
    private boolean chargedDisplaying = false;
    private boolean lowBatteryDisplaying = false;

    /**
     * Runs when the system binds the service and sets everything up in an order that matters:
     * settings first, because the size and position helpers read them; then views and wake locks;
     * then the runnables; and the receiver last, because any broadcast it gets may call toggles
     * that need all of these.
     */
    @Override
    protected void onServiceConnected() {

        constants = Constants.instance(getApplicationContext());
        updateProperties();
		
		// Cached before any view exists so the first toggle calls already honour Do Not Disturb.
		dndIsOn = isDndOn();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point displaySize = new Point();
        // getRealSize reports the full physical display including system bar areas, so the overlay
        // window spans the whole panel.
        defaultDisplay.getRealSize(displaySize);
        int windowTypeOverlay = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        // The overlay never takes focus or touches, so it never intercepts input; the layout flags
        // let it extend over the areas the system bars normally reserve.
        int windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        int windowOpacity = PixelFormat.TRANSLUCENT;
        // Width and height are fixed to the display size measured here; the same params are reused
        // for every addView.
        params = new WindowManager.LayoutParams(displaySize.x, displaySize.y, windowTypeOverlay, windowFlags, windowOpacity);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        baselineThemeValue = -1;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so each root gets its window layout from params when it is
        // added.
        notificationLEDView = (RelativeLayout) inflater.inflate(R.layout.notification_led_view, null);
        aodShadeView = (RelativeLayout) inflater.inflate(R.layout.aod_shade_view, null);

        ledView = notificationLEDView.findViewById(R.id.ledView);
        // The child's own params are kept so the size helpers can write width and height into the
        // same object and set it back.
        ledViewLayoutParams = ledView.getLayoutParams();
        // Applies the cached LED width, height, left and top, which updateProperties loaded
        // through setBaselineProperties(null).
        updateLedSizeAndPosition();

        chargingViewLayout = (RelativeLayout) inflater.inflate(R.layout.charging_shape_view, null);
        chargingView = chargingViewLayout.findViewById(R.id.chargingView);
        chargingViewLayoutParams = chargingView.getLayoutParams();
        updateChargingSizeAndPosition();

        chargedViewLayout = (RelativeLayout) inflater.inflate(R.layout.fully_charged_view, null);
        chargedView = chargedViewLayout.findViewById(R.id.chargedView);
        chargedViewLayoutParams = chargedView.getLayoutParams();
        updateChargedSizeAndPosition();

        lowBatteryViewLayout = (RelativeLayout) inflater.inflate(R.layout.low_battery_view, null);
        lowBatteryView = lowBatteryViewLayout.findViewById(R.id.lowBatteryView);
        lowBatteryViewLayoutParams = lowBatteryView.getLayoutParams();
        updateLowBatterySizeAndPosition();

        chargingDotsView1 = (RelativeLayout) inflater.inflate(R.layout.charging_dots_view, null);
        chargingDotsView2 = (RelativeLayout) inflater.inflate(R.layout.charging_dots_view, null);
        chargingDotsView3 = (RelativeLayout) inflater.inflate(R.layout.charging_dots_view, null);
        chargingDotsView4 = (RelativeLayout) inflater.inflate(R.layout.charging_dots_view, null);
        fullyChargedDotsView = (RelativeLayout) inflater.inflate(R.layout.fully_charged_dots_view, null);

        // The wake locks are created before any toggle can call acquireWakeLock, though
        // acquireWakeLock also creates them lazily.
        createWakeLock();

        Resources resources = getConstants().getResources();
        // 10dp converted to pixels
        float margin = resources.getDisplayMetrics().density * 10f + 0.5f;
        chargingDot1 = chargingDotsView1.findViewById(R.id.chargingDot);
        chargingDot2 = chargingDotsView2.findViewById(R.id.chargingDot);
        chargingDot3 = chargingDotsView3.findViewById(R.id.chargingDot);
        chargingDot4 = chargingDotsView4.findViewById(R.id.chargingDot);
        // With density 2.0 the margin is 20.5 px, so the four dots sit at -61.5, -20.5, 20.5 and
        // 61.5 px: two margins apart and centred on zero.
        chargingDot1.setX(-margin * 3);
        chargingDot2.setX(-margin);
        chargingDot3.setX(margin);
        chargingDot4.setX(margin * 3);
        fullyChargedDot1 = fullyChargedDotsView.findViewById(R.id.chargedDot1);
        fullyChargedDot2 = fullyChargedDotsView.findViewById(R.id.chargedDot2);
        fullyChargedDot3 = fullyChargedDotsView.findViewById(R.id.chargedDot3);
        fullyChargedDot4 = fullyChargedDotsView.findViewById(R.id.chargedDot4);
        // Installs layout listeners that pin both dot rows to their configured top positions.
        updateChargingChargedTop(true);
        updateChargingChargedTop(false);

        // Must run after the views exist, since the runnables capture these fields when they run.
        createRunnables();

        // Guards against registering the receiver twice if the service is connected again on the
        // same instance.
        if (accessibilityServiceReceiver == null) {
            accessibilityServiceReceiver = new AccessibilityServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            IntentFilter deviceEventsFilter = new IntentFilter();
            // App-internal actions: settings, notification refreshes, tile, stop and schedule
            // requests.
            intentFilter.addAction(getConstants().PROPERTY_CHANGE_ACTION_STRING);
            intentFilter.addAction(getConstants().NOTIFICATION_SERVICE_ACTION_STRING);
            intentFilter.addAction(Constants.TILE_SERVICE_ACTION_STRING);
            intentFilter.addAction(getConstants().STOP_LED_ACTION_STRING);
            intentFilter.addAction(getConstants().SCHEDULE_LED_ACTION_STRING);
            // System events: configuration, screen, unlock, battery, power plug and
            // interruption-filter changes.
            deviceEventsFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            deviceEventsFilter.addAction(Intent.ACTION_SCREEN_OFF);
            deviceEventsFilter.addAction(Intent.ACTION_SCREEN_ON);
            deviceEventsFilter.addAction(Intent.ACTION_USER_PRESENT);
            deviceEventsFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            deviceEventsFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            deviceEventsFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            deviceEventsFilter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
            deviceEventsFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // App-internal actions are registered as not exported, so broadcasts from other apps
            // do not reach them.
            ContextCompat.registerReceiver(this, accessibilityServiceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            // ACTION_BATTERY_CHANGED is sticky, so registering for it delivers the current battery
            // state right away and the battery indicators are evaluated at startup.
            registerReceiver(accessibilityServiceReceiver, deviceEventsFilter);
        }
        // Lets Constants evaluate the LED schedule once the receiver is ready to receive its
        // broadcasts.
        getConstants().checkSchedule(getApplicationContext());
    }

    /**
     * No accessibility events are processed; the service is used for its overlay window type.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Returning false means the system will not call onRebind for a later bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // killService may run twice, here and again from onDestroy; each of its steps tolerates
        // that.
        killService();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        killService();
    }

    /**
     * Tears everything down. Each step sits in its own try block so one failure does not skip the
     * rest, and a second unregisterReceiver call throws IllegalArgumentException, which is caught.
     */
    private void killService() {
        // Stops the schedule set up by checkSchedule in onServiceConnected.
        getConstants().killSchedule(getApplicationContext());
        try {
            toggleAODShade(false);
        } catch (Exception e) {
        }
        try {
            toggleNotification(false, false);
        } catch (Exception e) {
        }
        try {
            toggleCharging(false, false, getApplicationContext());
        } catch (Exception e) {
        }
        try {
            toggleFullyCharged(false, false, getApplicationContext());
        } catch (Exception e) {
        }
        try {
            toggleLowBattery(false, false, getApplicationContext());
        } catch (Exception e) {
        }
        try {
            // Clears all four flags at once, so both wake locks are freed whatever was running.
            releaseWakeLock(true, true, true, true);
        } catch (Exception e) {
        }
        if (accessibilityServiceReceiver != null) {
            try {
                unregisterReceiver(accessibilityServiceReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Lazily re-creates the cached Constants instance if the field is still null when it is
     * needed.
     */
    private Constants getConstants() {
        if (constants == null) {
            constants = Constants.instance(getApplicationContext());
        }

        return constants;
    }

    /**
     * Reloads every cached setting from preferences. Colours have a migration path: if a colour
     * was stored as a string, getPrefInt throws ClassCastException, the string is parsed with
     * Color.parseColor, for example "#FF0000", the old entry is removed and the int is written
     * back, so later reads succeed directly.
     */
    private void updateProperties() {
        Constants constants = getConstants();
        propertyEnabled = constants.getPrefBoolean(constants.ENABLED, false);
        propertyHideAOD = constants.getPrefBoolean(constants.HIDEAOD, false);
        propertyLoopAll = constants.getPrefBoolean(constants.LOOPALL, false);
        // Stored as a string, so it is parsed to the int that the USER_PRESENT and SCREEN_ON
        // handlers compare against 1 and 2.
        propertyStopLEDWhen = Integer.parseInt(constants.getPrefString(constants.STOP_LED_WHEN, "0"));
        // Loads the LED's baseline fields and resets notificationIndex to 0.
        setBaselineProperties(null);
        propertyChargingScreenOn = constants.getPrefBoolean(constants.CHARGING_SCREEN_ON, false);
        propertyChargedScreenOn = constants.getPrefBoolean(constants.CHARGED_SCREEN_ON, false);
        propertyLowBatteryScreenOn = constants.getPrefBoolean(constants.LOW_BATTERY_SCREEN_ON, false);
        propertyChargingEnabled = constants.getPrefBoolean(constants.CHARGING_ENABLED, true);
        propertyChargingSpeed = constants.getPrefInt(constants.CHARGING_SPEED, 10);
        propertyChargingShowInterval = constants.getPrefInt(constants.CHARGING_SHOW_INTERVAL, 1);
        propertyChargingHideInterval = constants.getPrefInt(constants.CHARGING_HIDE_INTERVAL, 1);
        propertyChargingWidth = constants.getPrefInt(constants.CHARGING_WIDTH, 150);
        propertyChargingHeight = constants.getPrefInt(constants.CHARGING_HEIGHT, 150);
        propertyChargingLeft = constants.getPrefInt(constants.CHARGING_LEFT, 1219);
        propertyChargingTop = constants.getPrefInt(constants.CHARGING_TOP, 25);
        propertyChargingShape = constants.getPrefString(constants.CHARGING_SHAPE, constants.DOTS);
        propertyChargingRadius = constants.getPrefInt(constants.CHARGING_RADIUS, 0);
        propertyChargingDnd = constants.getPrefBoolean(constants.CHARGING_DND, false);
        try {
            propertyChargingColor = constants.getPrefInt(constants.CHARGING_COLOR, Color.RED);
        } catch (ClassCastException e) {
            String propertyColor = constants.getPrefString(constants.CHARGING_COLOR, null);
            // An empty or absent string falls back to the default red and is then written back as
            // an int.
            if (propertyColor == null || propertyColor.isEmpty()) {
                propertyChargingColor = Color.RED;
            } else {
                propertyChargingColor = Color.parseColor(propertyColor);
            }
            constants.removePref(constants.CHARGING_COLOR);
            constants.updateInteger(constants.CHARGING_COLOR, propertyChargingColor, getApplicationContext());
        }
        propertyFullyChargedEnabled = constants.getPrefBoolean(constants.FULLY_CHARGED_ENABLED, true);
        propertyFullyChargedSpeed = constants.getPrefInt(constants.FULLY_CHARGED_SPEED, 10);
        propertyChargedShowInterval = constants.getPrefInt(constants.CHARGED_SHOW_INTERVAL, 1);
        propertyChargedHideInterval = constants.getPrefInt(constants.CHARGED_HIDE_INTERVAL, 1);
        propertyChargedWidth = constants.getPrefInt(constants.CHARGED_WIDTH, 150);
        propertyChargedHeight = constants.getPrefInt(constants.CHARGED_HEIGHT, 150);
        propertyChargedLeft = constants.getPrefInt(constants.CHARGED_LEFT, 1219);
        propertyChargedTop = constants.getPrefInt(constants.CHARGED_TOP, 25);
        propertyChargedShape = constants.getPrefString(constants.CHARGED_SHAPE, constants.DOTS);
        propertyChargedPercentage = constants.getPrefInt(constants.CHARGED_PERCENTAGE, constants.CHARGED_VALUE_DEFAULT);
        propertyChargedRadius = constants.getPrefInt(constants.CHARGED_RADIUS, 0);
        propertyChargedDnd = constants.getPrefBoolean(constants.CHARGED_DND, false);
        try {
            propertyFullyChargedColor = constants.getPrefInt(constants.FULLY_CHARGED_COLOR, Color.GREEN);
        } catch (ClassCastException e) {
            String propertyColor = constants.getPrefString(constants.FULLY_CHARGED_COLOR, null);
            if (propertyColor == null || propertyColor.isEmpty()) {
                propertyFullyChargedColor = Color.GREEN;
            } else {
                propertyFullyChargedColor = Color.parseColor(propertyColor);
            }
            constants.removePref(constants.FULLY_CHARGED_COLOR);
            constants.updateInteger(constants.FULLY_CHARGED_COLOR, propertyFullyChargedColor, getApplicationContext());
        }
        propertyLowBatteryEnabled = constants.getPrefBoolean(constants.LOW_BATTERY_ENABLED, true);
        propertyLowBatteryShowInterval = constants.getPrefInt(constants.LOW_BATTERY_SHOW_INTERVAL, 1);
        propertyLowBatteryHideInterval = constants.getPrefInt(constants.LOW_BATTERY_HIDE_INTERVAL, 1);
        propertyLowBatteryWidth = constants.getPrefInt(constants.LOW_BATTERY_WIDTH, 150);
        propertyLowBatteryHeight = constants.getPrefInt(constants.LOW_BATTERY_HEIGHT, 150);
        propertyLowBatteryLeft = constants.getPrefInt(constants.LOW_BATTERY_LEFT, 1219);
        propertyLowBatteryTop = constants.getPrefInt(constants.LOW_BATTERY_TOP, 25);
        propertyLowBatteryShape = constants.getPrefString(constants.LOW_BATTERY_SHAPE, constants.DOTS);
        propertyLowBatteryPercentage = constants.getPrefInt(constants.LOW_BATTERY_PERCENTAGE, constants.LOW_BATTERY_VALUE_DEFAULT);
        propertyLowBatteryRadius = constants.getPrefInt(constants.LOW_BATTERY_RADIUS, 0);
        propertyLowBatteryDnd = constants.getPrefBoolean(constants.LOW_BATTERY_DND, false);
        try {
            propertyLowBatteryColor = constants.getPrefInt(constants.LOW_BATTERY_COLOR, Color.RED);
        } catch (ClassCastException e) {
            String propertyColor = constants.getPrefString(constants.LOW_BATTERY_COLOR, null);
            if (propertyColor == null || propertyColor.isEmpty()) {
                propertyLowBatteryColor = Color.RED;
            } else {
                propertyLowBatteryColor = Color.parseColor(propertyColor);
            }
            constants.removePref(constants.LOW_BATTERY_COLOR);
            constants.updateInteger(constants.LOW_BATTERY_COLOR, propertyLowBatteryColor, getApplicationContext());
        }
        // Unlike most keys, the tile key is a static constant on Constants.
        propertyTileEnabled = constants.getPrefBoolean(Constants.TILE_ENABLED, true);
    }

    /**
     * Loads the LED's look into the property fields. With a null argument it uses the baseline
     * preferences and only the colour of the first listed notification. With a notification that
     * has a contact style or app info, each field is taken from the contact style first, then the
     * app info, then the baseline preference. A notification with neither also gets baseline
     * values but keeps its own colour.
     */
    private void setBaselineProperties(NotificationObject notificationObject) {
        Constants constants = getConstants();
        Integer showInterval = null;
        Integer hideInterval = null;
        Integer strokeWidth = null;
        Integer width = null;
        Integer height = null;
        Integer left = null;
        Integer top = null;
        Integer radius = null;
        String shape = null;
        Boolean disableWithDND = null;
        Boolean screenOn = null;
        int color = 0;
        ContactStyle contactStyle = null;
        AppInfo appInfo = null;
        NotificationObject notification = notificationObject;
        boolean getBaseline = true;

        // A null argument restarts the LED at the head of the list.
        if (notificationObject == null) {
            this.notificationIndex = 0;

            // With an empty list, notification stays null and the colour comes from the
            // default-colour preference below.
            if (!notificationObjects.isEmpty()) {
                try {
                    // Only the colour is taken from this entry; all other fields still come from
                    // baseline preferences because getBaseline stays true.
                    notification = notificationObjects.get(this.notificationIndex);
                } catch (IndexOutOfBoundsException ignore) {
                    notification = notificationObject;
                }
            }
        } else {
            contactStyle = notification.getContactStyle();
            appInfo = notification.getAppInfo();
            // A notification without a contact style or app info falls back to the baseline path
            // but keeps its own colour.
            getBaseline = contactStyle == null && appInfo == null;
        }

        if (getBaseline) {
            propertyShowInterval = constants.getPrefInt(constants.LED_SHOW_INTERVAL, constants.LED_SHOW_INTERVAL_DEFAULT);
            propertyHideInterval = constants.getPrefInt(constants.LED_HIDE_INTERVAL, constants.LED_HIDE_INTERVAL_DEFAULT);
            propertyWidth = constants.getPrefInt(constants.WIDTH, constants.WIDTH_DEFAULT);
            propertyHeight = constants.getPrefInt(constants.HEIGHT, constants.HEIGHT_DEFAULT);
            propertyLeft = constants.getPrefInt(constants.LEFT, constants.LEFT_DEFAULT);
            propertyTop = constants.getPrefInt(constants.TOP, constants.TOP_DEFAULT);
            propertyLEDShape = constants.getPrefString(constants.SHAPE, constants.CIRCLE);
            propertyRadius = constants.getPrefInt(constants.RADIUS, constants.RADIUS_DEFAULT);
            propertyBaselineDnd = constants.getPrefBoolean(constants.BASELINE_DND, false);
            propertyBaselineScreenOn = constants.getPrefBoolean(constants.BASELINE_SCREEN_ON, false);
            baselineThemeValue = -1;
            // Per-notification colour wins over the default colour whenever there is a
            // notification.
            if (notification != null) {
                propertyLEDColor = notification.getNotifColor();
            } else {
                // Cyan is the fallback if the preference is absent, or stored as an empty string,
                // or not yet migrated.
                int newColor = Color.CYAN;
                try {
                    newColor = constants.getPrefInt(constants.DEFAULTCOLOR, newColor);
                } catch (ClassCastException e) {
                    String propertyColor = constants.getPrefString(constants.DEFAULTCOLOR, null);
                    if (propertyColor != null && !propertyColor.isEmpty()) {
                        newColor = Color.parseColor(propertyColor);
                    }
                    constants.removePref(constants.DEFAULTCOLOR);
                    constants.updateInteger(constants.DEFAULTCOLOR, newColor, getApplicationContext());
                }
                propertyLEDColor = newColor;
            }
        } else {
            // Contact-style values are taken first; any that come back null are left for the app
            // info or preferences to fill.
            if (contactStyle != null) {
                showInterval = contactStyle.getShowFor();
                hideInterval = contactStyle.getHideFor();
                strokeWidth = contactStyle.getStrokeWidth();
                width = contactStyle.getWidth();
                height = contactStyle.getHeight();
                left = contactStyle.getLeft();
                top = contactStyle.getTop();
                radius = contactStyle.getRadius();
                shape = contactStyle.getShape();
                disableWithDND = contactStyle.isDisableWithDND();
                screenOn = contactStyle.isScreenOn();
                color = contactStyle.getColor();
            }
            // Fills only the fields the contact style left null: app value first, then the
            // baseline preference.
            if (appInfo != null) {
                if (showInterval == null) {
                    showInterval = appInfo.getShowFor();
                    if (showInterval == null) {
                        showInterval = constants.getPrefInt(constants.LED_SHOW_INTERVAL, constants.LED_SHOW_INTERVAL_DEFAULT);
                    }
                }
                if (hideInterval == null) {
                    hideInterval = appInfo.getHideFor();
                    if (hideInterval == null) {
                        hideInterval = constants.getPrefInt(constants.LED_HIDE_INTERVAL, constants.LED_HIDE_INTERVAL_DEFAULT);
                    }
                }
                if (strokeWidth == null) {
                    strokeWidth = appInfo.getStrokeWidth();
                    if (strokeWidth == null) {
                        // -1 tells updateLedShapeAndColor to use the global stroke width theme.
                        strokeWidth = -1;
                    }
                }
                if (width == null) {
                    width = appInfo.getWidth();
                    if (width == null) {
                        width = constants.getPrefInt(constants.WIDTH, constants.WIDTH_DEFAULT);
                    }
                }
                if (height == null) {
                    height = appInfo.getHeight();
                    if (height == null) {
                        height = constants.getPrefInt(constants.HEIGHT, constants.HEIGHT_DEFAULT);
                    }
                }
                if (left == null) {
                    left = appInfo.getLeft();
                    if (left == null) {
                        left = constants.getPrefInt(constants.LEFT, constants.LEFT_DEFAULT);
                    }
                }
                if (top == null) {
                    top = appInfo.getTop();
                    if (top == null) {
                        top = constants.getPrefInt(constants.TOP, constants.TOP_DEFAULT);
                    }
                }
                if (radius == null) {
                    radius = appInfo.getRadius();
                    if (radius == null) {
                        radius = constants.getPrefInt(constants.RADIUS, constants.RADIUS_DEFAULT);
                    }
                }
                if (shape == null) {
                    shape = appInfo.getShape();
                    if (shape == null) {
                        shape = constants.getPrefString(constants.SHAPE, constants.CIRCLE);
                    }
                }
                if (disableWithDND == null) {
                    disableWithDND = appInfo.isDisableWithDND();
                    if (disableWithDND == null) {
                        disableWithDND = constants.getPrefBoolean(constants.BASELINE_DND, false);
                    }
                }
                if (screenOn == null) {
                    screenOn = appInfo.isScreenOn();
                    if (screenOn == null) {
                        screenOn = constants.getPrefBoolean(constants.BASELINE_SCREEN_ON, false);
                    }
                }
            }
            // A contact colour of 0 counts as unset. Example: contact colour 0 with notification
            // colour 0xFF00FF00 gives 0xFF00FF00; a nonzero contact colour is kept as is.
            if (color == 0) {
                color = notification.getNotifColor();
            }
            // These fallbacks matter when only a contact style exists: its null fields were never
            // filled by the app block, so they take the baseline preferences here.
            propertyShowInterval = showInterval != null ? showInterval : constants.getPrefInt(constants.LED_SHOW_INTERVAL, constants.LED_SHOW_INTERVAL_DEFAULT);
            propertyHideInterval = hideInterval != null ? hideInterval : constants.getPrefInt(constants.LED_HIDE_INTERVAL, constants.LED_HIDE_INTERVAL_DEFAULT);
            // A null stroke width (contact style only, with none set) also becomes -1, the global
            // theme.
            baselineThemeValue = strokeWidth != null ? strokeWidth : -1;
            propertyWidth = width != null ? width : constants.getPrefInt(constants.WIDTH, constants.WIDTH_DEFAULT);
            propertyHeight = height != null ? height : constants.getPrefInt(constants.HEIGHT, constants.HEIGHT_DEFAULT);
            propertyLeft = left != null ? left : constants.getPrefInt(constants.LEFT, constants.LEFT_DEFAULT);
            propertyTop = top != null ? top : constants.getPrefInt(constants.TOP, constants.TOP_DEFAULT);
            propertyRadius = radius != null ? radius : constants.getPrefInt(constants.RADIUS, constants.RADIUS_DEFAULT);
            propertyLEDShape = shape != null ? shape : constants.getPrefString(constants.SHAPE, constants.CIRCLE);
            propertyBaselineDnd = disableWithDND != null ? disableWithDND : constants.getPrefBoolean(constants.BASELINE_DND, false);
            propertyBaselineScreenOn = screenOn != null ? screenOn : constants.getPrefBoolean(constants.BASELINE_SCREEN_ON, false);
            propertyLEDColor = color;
        }
    }

    /**
     * Loads the contact-preview (true) or custom-preview (false) look used by the settings
     * previews. Each field reads its contact or custom preference, whose default is the matching
     * baseline preference, whose own default is the built-in constant.
     */
    private void setBaselinePropertiesCustom(boolean contact) {

        Constants constants = getConstants();
        if (contact) {
            propertyShowInterval = constants.getPrefInt(constants.CONTACT_SHOW_INTERVAL, constants.getPrefInt(constants.LED_SHOW_INTERVAL, constants.LED_SHOW_INTERVAL_DEFAULT));
            propertyHideInterval = constants.getPrefInt(constants.CONTACT_HIDE_INTERVAL, constants.getPrefInt(constants.LED_HIDE_INTERVAL, constants.LED_HIDE_INTERVAL_DEFAULT));
            propertyWidth = constants.getPrefInt(constants.CONTACT_WIDTH, constants.getPrefInt(constants.WIDTH, constants.WIDTH_DEFAULT));
            propertyHeight = constants.getPrefInt(constants.CONTACT_HEIGHT, constants.getPrefInt(constants.HEIGHT, constants.HEIGHT_DEFAULT));
            propertyLeft = constants.getPrefInt(constants.CONTACT_LEFT, constants.getPrefInt(constants.LEFT, constants.LEFT_DEFAULT));
            propertyTop = constants.getPrefInt(constants.CONTACT_TOP, constants.getPrefInt(constants.TOP, constants.TOP_DEFAULT));
            propertyLEDShape = constants.getPrefString(constants.CONTACT_SHAPE, constants.getPrefString(constants.SHAPE, constants.CIRCLE));
            propertyRadius = constants.getPrefInt(constants.CONTACT_RADIUS, constants.getPrefInt(constants.RADIUS, constants.RADIUS_DEFAULT));
            propertyBaselineDnd = constants.getPrefBoolean(constants.CONTACT_DND, constants.getPrefBoolean(constants.BASELINE_DND, false));
            propertyBaselineScreenOn = constants.getPrefBoolean(constants.CONTACT_SCREEN_ON, constants.getPrefBoolean(constants.BASELINE_SCREEN_ON, false));
            // Unlike the notification path, the stroke width always gets a number here; a stored
            // -1 would still select the global theme later.
            baselineThemeValue = constants.getPrefInt(constants.CONTACT_STROKE_WIDTH, constants.getPrefInt(constants.STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT));
            int newColor = constants.getPrefInt(constants.DEFAULTCOLOR, Color.CYAN);
            propertyLEDColor = constants.getPrefInt(constants.CONTACT_COLOR, newColor);
            // A stored contact colour of 0 counts as unset and falls back to the default colour,
            // cyan if that is absent.
            propertyLEDColor = (propertyLEDColor != 0) ? propertyLEDColor : newColor;
        } else {
            propertyShowInterval = constants.getPrefInt(constants.CUSTOM_SHOW_INTERVAL, constants.getPrefInt(constants.LED_SHOW_INTERVAL, constants.LED_SHOW_INTERVAL_DEFAULT));
            propertyHideInterval = constants.getPrefInt(constants.CUSTOM_HIDE_INTERVAL, constants.getPrefInt(constants.LED_HIDE_INTERVAL, constants.LED_HIDE_INTERVAL_DEFAULT));
            propertyWidth = constants.getPrefInt(constants.CUSTOM_WIDTH, constants.getPrefInt(constants.WIDTH, constants.WIDTH_DEFAULT));
            propertyHeight = constants.getPrefInt(constants.CUSTOM_HEIGHT, constants.getPrefInt(constants.HEIGHT, constants.HEIGHT_DEFAULT));
            propertyLeft = constants.getPrefInt(constants.CUSTOM_LEFT, constants.getPrefInt(constants.LEFT, constants.LEFT_DEFAULT));
            propertyTop = constants.getPrefInt(constants.CUSTOM_TOP, constants.getPrefInt(constants.TOP, constants.TOP_DEFAULT));
            propertyLEDShape = constants.getPrefString(constants.CUSTOM_SHAPE, constants.getPrefString(constants.SHAPE, constants.CIRCLE));
            propertyRadius = constants.getPrefInt(constants.CUSTOM_RADIUS, constants.getPrefInt(constants.RADIUS, constants.RADIUS_DEFAULT));
            propertyBaselineDnd = constants.getPrefBoolean(constants.CUSTOM_DND, constants.getPrefBoolean(constants.BASELINE_DND, false));
            propertyBaselineScreenOn = constants.getPrefBoolean(constants.CUSTOM_SCREEN_ON, constants.getPrefBoolean(constants.BASELINE_SCREEN_ON, false));
            baselineThemeValue = constants.getPrefInt(constants.CUSTOM_STROKE_WIDTH, constants.getPrefInt(constants.STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT));
            int newColor = constants.getPrefInt(constants.DEFAULTCOLOR, Color.CYAN);
            propertyLEDColor = constants.getPrefInt(constants.CUSTOM_COLOR, newColor);
            // A stored custom colour of 0 counts as unset and falls back to the default colour.
            propertyLEDColor = (propertyLEDColor != 0) ? propertyLEDColor : newColor;
        }
    }

    /**
     * Adds or removes the shade view. The shade is removed when hiding is asked, or when the
     * device is interactive, or the display reports STATE_ON, or the UI mode is car, so it only
     * appears on a dark, non-car display. It is added only if the hide-AOD setting is on.
     */
    private void toggleAODShade(boolean show) {

        if (!show || powerManager.isInteractive()
                || windowManager.getDefaultDisplay().getState() == Display.STATE_ON
                || ((UiModeManager) getSystemService(UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {

            this.aodShadeRunning = false;
            removeView(this.aodShadeView, "aodShadeView");
        } else if (this.propertyHideAOD) {

            // Checks both the flag and the parent, so repeated show calls from many broadcasts do
            // not add the view twice.
            if (!this.aodShadeRunning && this.aodShadeView.getParent() == null) {
                addViewToWindowManager(this.aodShadeView);
                this.aodShadeRunning = true;
            }

            // Runs even when the shade was already attached, so every show call keeps it above
            // sibling views and redrawn.
            this.aodShadeView.bringToFront();
            this.aodShadeView.invalidate();
        }
    }

    /**
     * Starts or stops the LED loop. Outside preview it hides when the LED is stopped, disabled,
     * switched off by the tile or schedule, or when the screen is interactive and either screen-on
     * display is off or the app's own screen is running. Example: screen on with
     * propertyBaselineScreenOn false gives a hide even when show is true.
     */
    private void toggleNotification(boolean show, boolean previewMode) {

        boolean interactive = this.powerManager.isInteractive();
        boolean isStopped = getConstants().getPrefBoolean(getConstants().LED_IS_STOPPED, false);
        if (!show || (!previewMode && (isStopped
                || !this.propertyEnabled
                || !this.propertyTileEnabled
                || !getConstants().getPrefBoolean(getConstants().SCHEDULE_NOTIFICATION_LED, true)
                || (interactive && (!this.propertyBaselineScreenOn
                || getConstants().getPrefBoolean(getConstants().APP_RUNNING, false)))))) {

            // Callbacks are cleared first so an animation that ends during teardown cannot
            // re-attach the view.
            if (this.ledViewAnimatedDrawable != null) {
                try {
                    this.ledViewAnimatedDrawable.clearAnimationCallbacks();
                } catch (Exception ignore) {
                }
            }
            // Clears only the LED's flag; the locks stay held if a battery indicator still wants
            // them.
            releaseWakeLock(true, false, false, false);
            this.notificationRunnableRunning = false;

            if (this.ledServiceRunnable != null) {
                // Cancels the pending tick so the loop stops; a tick already running on a worker
                // thread may still add the view once.
                this.serviceHandler.removeCallbacks(this.ledServiceRunnable);
            }
            // Removal is a no-op when the view is not attached, since removeView swallows the
            // exception.
            removeView(this.notificationLEDView, "notificationLEDView");
        } else if (!this.notificationRunnableRunning && (previewMode || !this.propertyBaselineDnd || !this.dndIsOn)) {

            // Reached only when no loop is running and DND allows it (preview, DND option off, or
            // DND off); with the screen dark, the wake lock keeps the loop ticking.
            if (!interactive) {
                acquireWakeLock(true, false, false, false);
            }
            // Applies the currently loaded shape, colour and size before the first tick shows the
            // view.
            updateLedShapeAndColor();
            this.notificationRunnableRunning = true;

            if (this.ledViewAnimatedDrawable != null) {
                try {
                    this.ledViewAnimatedDrawable.start();
                } catch (Exception ignore) {
                }
            }
            // -1 makes the loop-all walk start with entry 0 on the first tick.
            this.notificationIndex = -1;
            // The first tick runs after 100 ms and finds the view detached, so the LED shows
            // first.
            this.serviceHandler.postDelayed(this.ledServiceRunnable, 100);
        }
    }

    /**
     * Starts or stops the charging indicator with the same hide rules as the LED, except that
     * there is no stopped flag. The dots shape runs a separate state machine that adds and removes
     * four dot windows. Other shapes use chargingRunnable with show and hide intervals.
     */
    private void toggleCharging(boolean show, boolean previewMode, Context context) {

        boolean interactive = this.powerManager.isInteractive();
        if (!show || (!previewMode && (!this.propertyChargingEnabled
                || !this.propertyTileEnabled
                || !getConstants().getPrefBoolean(getConstants().SCHEDULE_CHARGING_LED, true)
                || (interactive && (!this.propertyChargingScreenOn
                || getConstants().getPrefBoolean(getConstants().APP_RUNNING, false)))))) {

            if (this.chargingViewAnimatedDrawable != null) {
                this.chargingViewAnimatedDrawable.clearAnimationCallbacks();
            }
            releaseWakeLock(false, true, false, false);
            this.chargingRunnableRunning = false;
            // chargingRunningState other than -1 means the dots are running, so their runnable is
            // cancelled and all four dot windows removed, whichever are attached.
            if (this.chargingRunningState != -1) {
                this.chargingRunningState = -1;
                if (this.chargingDotsRunnable != null) {
                    this.serviceHandler.removeCallbacks(this.chargingDotsRunnable);
                }
                removeView(this.chargingDotsView1, "chargingDotsView1");
                removeView(this.chargingDotsView2, "chargingDotsView2");
                removeView(this.chargingDotsView3, "chargingDotsView3");
                removeView(this.chargingDotsView4, "chargingDotsView4");
            }
            if (this.chargingRunnable != null) {
                this.serviceHandler.removeCallbacks(this.chargingRunnable);
            }
            removeView(this.chargingViewLayout, "chargingViewLayout");
        } else if ((!getConstants().getPrefBoolean(getConstants().CHARGING_LANDSCAPE, true) || getConstants().orientationIsPortrait(context))) {
            if (this.propertyChargingShape.equals(getConstants().DOTS)) {

                // -1 is the idle state; setting it to 0 before posting makes the first step add
                // dot 1.
                if (this.chargingRunningState == -1 && (previewMode || !this.propertyChargingDnd || !this.dndIsOn)) {
                    updateChargingStyle();
                    this.chargingRunningState = 0;
                    if (!interactive) {
                        acquireWakeLock(false, true, false, false);
                    }
                    // The dots start immediately, with no 100 ms delay.
                    this.serviceHandler.postDelayed(this.chargingDotsRunnable, 0);
                }
            } else if (!this.chargingRunnableRunning && (previewMode || !this.propertyChargingDnd || !this.dndIsOn)) {
                // Refreshes shape, colour and size before the first tick of the shape loop.
                updateChargingShapeAndColor();
                if (!interactive) {
                    acquireWakeLock(false, true, false, false);
                }
                this.chargingRunnableRunning = true;

                if (this.chargingViewAnimatedDrawable != null) {
                    try {
                        this.chargingViewAnimatedDrawable.start();
                    } catch (Exception ignore) {
                    }
                }
                this.serviceHandler.postDelayed(chargingRunnable, 100);
            }
        }
    }

    /**
     * Starts or stops the fully-charged indicator. The dots shape toggles one dots window on and
     * off, and other shapes use fullyChargedRunnable. Hiding cancels both runnables and removes
     * both views, so a change of shape while running leaves nothing behind.
     */
    private void toggleFullyCharged(boolean show, boolean previewMode, Context context) {

        boolean interactive = this.powerManager.isInteractive();
        if (!show || (!previewMode && (!this.propertyFullyChargedEnabled
                || !this.propertyTileEnabled
                || !getConstants().getPrefBoolean(getConstants().SCHEDULE_FULLY_CHARGED_LED, true)
                || (interactive && (!this.propertyChargedScreenOn
                || getConstants().getPrefBoolean(getConstants().APP_RUNNING, false)))))) {

            if (this.chargedViewAnimatedDrawable != null) {
                this.chargedViewAnimatedDrawable.clearAnimationCallbacks();
            }
            releaseWakeLock(false, false, true, false);
            this.fullyChargedRunnableRunning = false;
            if (this.fullyChargedDotsRunnable != null) {
                this.serviceHandler.removeCallbacks(this.fullyChargedDotsRunnable);
            }
            if (this.fullyChargedRunnable != null) {
                this.serviceHandler.removeCallbacks(this.fullyChargedRunnable);
            }
            removeView(this.chargedViewLayout, "chargedViewLayout");
            removeView(this.fullyChargedDotsView, "fullyChargedDotsView");
        } else if (!this.fullyChargedRunnableRunning && (previewMode || !this.propertyChargedDnd || !this.dndIsOn) && (!getConstants().getPrefBoolean(getConstants().CHARGED_LANDSCAPE, true) || getConstants().orientationIsPortrait(context))) {
            if (this.propertyChargedShape.equals(getConstants().DOTS)) {

                // Colours the four dots before the dots runnable first adds their window.
                updateFullyChargedStyle();
                this.fullyChargedRunnableRunning = true;
                if (!interactive) {
                    acquireWakeLock(false, false, true, false);
                }
                this.serviceHandler.postDelayed(fullyChargedDotsRunnable, 0);
            } else {
                updateChargedShapeAndColor();
                if (!interactive) {
                    acquireWakeLock(false, false, true, false);
                }
                this.fullyChargedRunnableRunning = true;

                if (this.chargedViewAnimatedDrawable != null) {
                    try {
                        this.chargedViewAnimatedDrawable.start();
                    } catch (Exception ignore) {
                    }
                }
                this.serviceHandler.postDelayed(fullyChargedRunnable, 100);
            }
        }
    }

    /**
     * Starts or stops the low-battery indicator. Besides the usual hide rules, it hides when the
     * "disable while charging" setting is on and the device is plugged in and still charging below
     * the charged threshold, and that rule also applies in preview. There is no dots variant:
     * every shape goes through lowBatteryRunnable.
     */
    private void toggleLowBattery(boolean show, boolean previewMode, Context context) {

        boolean interactive = this.powerManager.isInteractive();
        boolean lowBatteryDisableCharging = getConstants().getPrefBoolean(getConstants().LOW_BATTERY_DISABLE_CHARGING, false);
        if (!show || (lowBatteryDisableCharging
                && isPluggedIn()
                && batteryCharging())
                || (!previewMode && (!this.propertyLowBatteryEnabled
                || !this.propertyTileEnabled
                || !getConstants().getPrefBoolean(getConstants().SCHEDULE_LOW_BATTERY_LED, true)
                || (interactive && (!this.propertyLowBatteryScreenOn
                || getConstants().getPrefBoolean(getConstants().APP_RUNNING, false)))))) {

            if (this.lowBatteryViewAnimatedDrawable != null) {
                this.lowBatteryViewAnimatedDrawable.clearAnimationCallbacks();
            }
            releaseWakeLock(false, false, false, true);
            this.lowBatteryRunnableRunning = false;
            if (this.lowBatteryRunnable != null) {
                this.serviceHandler.removeCallbacks(this.lowBatteryRunnable);
            }
            removeView(this.lowBatteryViewLayout, "lowBatteryViewLayout");
        } else if (!this.lowBatteryRunnableRunning && (previewMode || !this.propertyLowBatteryDnd || !this.dndIsOn) && (!getConstants().getPrefBoolean(getConstants().LOW_BATTERY_LANDSCAPE, true) || getConstants().orientationIsPortrait(context))) {
            updateLowBatteryShapeAndColor();
            if (!interactive) {
                acquireWakeLock(false, false, false, true);
            }
            this.lowBatteryRunnableRunning = true;

            if (this.lowBatteryViewAnimatedDrawable != null) {
                try {
                    this.lowBatteryViewAnimatedDrawable.start();
                } catch (Exception ignore) {
                }
            }
            this.serviceHandler.postDelayed(lowBatteryRunnable, 100);
        }
    }

    /**
     * Attaches a view as an overlay window with the shared params, running on the main thread or
     * posting there. Runtime errors from addView, such as adding an already attached view, are
     * swallowed, so callers can call it without checking the view's state.
     */
    private void addViewToWindowManager(final View view) {

        // Does nothing before onServiceConnected has set the window manager and params.
        if (this.windowManager == null || view == null || this.params == null) {
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.isCurrentThread()) {
            try {
                this.windowManager.addView(view, this.params);
                // Brings the root to the front within its own window after attaching.
                view.bringToFront();
            } catch (RuntimeException ignored) {
            }
        } else {
            // Worker threads started by the receiver end up here, so the add is posted to the main
            // looper and runs later, not before this method returns.
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.addView(view, params);
                        view.bringToFront();
                    } catch (RuntimeException ignored) {
                    }
                }
            });
        }
    }

    /**
     * Applies the LED's shape and colour from the property fields. Any shape other than circle,
     * rectangle or icon is an animated vector image, tinted with a colour filter and themed by
     * stroke width. Circle and rectangle paint the shared GradientDrawable as background, and icon
     * shows the app tile image in preview or the current notification's icon. Size and position
     * are applied last.
     */
    private void updateLedShapeAndColor() {

        boolean imageShape = !this.propertyLEDShape.equals(getConstants().CIRCLE)
                && !this.propertyLEDShape.equals(getConstants().RECTANGLE)
                && !this.propertyLEDShape.equals(getConstants().ICON);
        // Clears any rotation left on the view by an earlier shape.
        this.ledView.setRotation(0f);

        if (imageShape) {
            this.ledView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The previous animation is hidden, stopped, reset and stripped of callbacks, so its
            // end callback cannot re-add the view after the swap.
            if (this.ledViewAnimatedDrawable != null) {
                try {
                    this.ledViewAnimatedDrawable.setVisible(false, true);
                    this.ledViewAnimatedDrawable.stop();
                    this.ledViewAnimatedDrawable.reset();
                    this.ledViewAnimatedDrawable.clearAnimationCallbacks();
                } catch (Exception ignore) {
                }
            }
            try {
                // getDrawableInt maps the shape id to a drawable resource; a shape with no
                // resource throws NotFoundException.
                this.ledView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), getConstants().getDrawableInt(this.propertyLEDShape, this.ledView)));
                this.ledView.setBackground(null);
            } catch (Resources.NotFoundException e) {

                // Shows a message naming the failing style and then rethrows, so the caller sees
                // the error too.
                Toast.makeText(getApplicationContext(), "Error using style: " + this.propertyLEDShape + ", please contact developer", Toast.LENGTH_LONG).show();
                throw e;
            }
            this.ledView.setColorFilter(this.propertyLEDColor);
            // The cast assumes every image shape resource is an animated vector drawable.
            this.ledViewAnimatedDrawable = (AnimatedVectorDrawable) this.ledView.getDrawable();
            // -1 selects the global stroke-width theme; any other value comes from a contact, app
            // or custom style.
            if (this.baselineThemeValue == -1) {
                this.ledViewAnimatedDrawable.applyTheme(getConstants().getTheme(getConstants().STROKE_WIDTH, -1));
            } else {
                this.ledViewAnimatedDrawable.applyTheme(getConstants().getTheme(getConstants().CUSTOM_STROKE_WIDTH, this.baselineThemeValue));
            }
            // Starts hidden; visibility and animation start later, when the loop shows the view.
            this.ledViewAnimatedDrawable.setVisible(false, true);

            // On each animation end: if the LED is in its visible phase, the view is detached and
            // attached again, then the animation restarts from the beginning so it loops until the
            // hide phase stops it.
            Animatable2.AnimationCallback ledViewAnimationCallback = new Animatable2.AnimationCallback() {

                @Override
                public void onAnimationEnd(Drawable drawable) {

                    super.onAnimationEnd(drawable);
                    if (ledDisplaying) {
                        removeView(notificationLEDView, "notificationLEDView");
                        addViewToWindowManager(notificationLEDView);
                    }

                    try {
                        ledViewAnimatedDrawable.reset();
                        ledViewAnimatedDrawable.start();
                    } catch (Exception ignore) {
                    }
                }
            };

            this.ledViewAnimatedDrawable.registerAnimationCallback(ledViewAnimationCallback);
        } else {
            // Plain shapes are drawn by the background drawable, so the image is cleared and
            // centring is used.
            this.ledView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.ledView.setImageDrawable(null);
            boolean icon = false;

            // These branches compare against string resources, not the CIRCLE and RECTANGLE
            // constants used by the check above.
            if (this.propertyLEDShape.equals(getConstants().getResourceString(R.string.constant_shape_id_circle))) {
                this.ledShape.setShape(GradientDrawable.OVAL);
            } else if (this.propertyLEDShape.equals(getConstants().getResourceString(R.string.constant_shape_id_rectangle))) {
                this.ledShape.setShape(GradientDrawable.RECTANGLE);
                // Corner radius applies only to the rectangle; the oval ignores it.
                this.ledShape.setCornerRadius(this.propertyRadius);
            } else if (this.propertyLEDShape.equals(getConstants().getResourceString(R.string.constant_shape_id_icon))) {
                icon = true;
            }

            if (icon) {
                this.ledView.setBackground(null);
                this.ledView.setColorFilter(this.propertyLEDColor);

                // In preview there is no real notification, so the app's tile image stands in.
                if (this.previewDisplaying) {
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ledmeknowtile, null);
                    this.ledView.setImageDrawable(drawable);
                } else if (!notificationObjects.isEmpty()) {
                    NotificationObject notificationObject = null;
                    try {
                        // An index of -1 or past the end throws and is ignored, leaving the image
                        // empty.
                        notificationObject = notificationObjects.get(notificationIndex);
                    } catch (IndexOutOfBoundsException ignore) {
                    }

                    if (notificationObject != null) {
                        Icon notificationObjectIcon = notificationObject.getIcon();
                        if (notificationObjectIcon != null) {
                            try {
                                // loadDrawable can fail for icons from other packages; failures
                                // leave the previous image in place.
                                Drawable drawable = notificationObjectIcon.loadDrawable(getApplicationContext());
                                this.ledView.setImageDrawable(drawable);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            } else {
                // Circle and rectangle are painted by colour on the shared shape; the colour
                // filter set by an icon or image shape is not cleared here.
                this.ledShape.setColor(this.propertyLEDColor);
                this.ledView.setBackground(this.ledShape);
            }
        }
        updateLedSizeAndPosition();
    }

    /**
     * Same as updateLedShapeAndColor for the charging view, without the icon case. Anything other
     * than circle or rectangle, including DOTS, would be loaded as an image, which is why callers
     * skip this method for DOTS. Image shapes always use the charging stroke-width theme.
     */
    private void updateChargingShapeAndColor() {

        boolean imageShape = !this.propertyChargingShape.equals(getConstants().CIRCLE)
                && !this.propertyChargingShape.equals(getConstants().RECTANGLE);

        this.chargingView.setRotation(0f);
        if (imageShape) {
            this.chargingView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (this.chargingViewAnimatedDrawable != null) {
                try {
                    this.chargingViewAnimatedDrawable.setVisible(false, true);
                    this.chargingViewAnimatedDrawable.stop();
                    this.chargingViewAnimatedDrawable.reset();
                    this.chargingViewAnimatedDrawable.clearAnimationCallbacks();
                } catch (Exception ignore) {
                }
            }
            this.chargingView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), getConstants().getDrawableInt(this.propertyChargingShape, this.chargingView)));
            this.chargingView.setBackground(null);
            try {
                this.chargingView.setColorFilter(this.propertyChargingColor);
            } catch (IllegalArgumentException ignore) {
            }
            this.chargingViewAnimatedDrawable = (AnimatedVectorDrawable) this.chargingView.getDrawable();
            this.chargingViewAnimatedDrawable.applyTheme(getConstants().getTheme(getConstants().CHARGING_STROKE_WIDTH, -1));
            this.chargingViewAnimatedDrawable.setVisible(false, true);

            // While the charging view is in its visible phase, each animation end re-attaches it
            // and restarts the animation from the start.
            Animatable2.AnimationCallback chargingViewAnimationCallback = new Animatable2.AnimationCallback() {

                @Override
                public void onAnimationEnd(Drawable drawable) {

                    super.onAnimationEnd(drawable);
                    if (chargingDisplaying) {
                        removeView(chargingViewLayout, "chargingViewLayout");
                        addViewToWindowManager(chargingViewLayout);
                    }

                    try {
                        chargingViewAnimatedDrawable.reset();
                        chargingViewAnimatedDrawable.start();
                    } catch (Exception ignore) {
                    }
                }
            };

            this.chargingViewAnimatedDrawable.registerAnimationCallback(chargingViewAnimationCallback);
        } else {
            this.chargingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.chargingView.setImageDrawable(null);

            if (this.propertyChargingShape.equals(getConstants().getResourceString(R.string.constant_shape_id_circle))) {
                this.chargingShape.setShape(GradientDrawable.OVAL);
            } else if (this.propertyChargingShape.equals(getConstants().getResourceString(R.string.constant_shape_id_rectangle))) {
                this.chargingShape.setShape(GradientDrawable.RECTANGLE);
                // The radius applies only to the rectangle shape.
                this.chargingShape.setCornerRadius(this.propertyChargingRadius);
            }
            try {
                this.chargingShape.setColor(this.propertyChargingColor);
            } catch (IllegalArgumentException ignore) {
            }
            this.chargingView.setBackground(this.chargingShape);
        }
        updateChargingSizeAndPosition();
    }

    /**
     * Fully-charged counterpart of updateChargingShapeAndColor, using the charged colour, radius
     * and stroke-width theme; callers skip it when the shape is DOTS.
     */
    private void updateChargedShapeAndColor() {

        boolean imageShape = !this.propertyChargedShape.equals(getConstants().CIRCLE)
                && !this.propertyChargedShape.equals(getConstants().RECTANGLE);

        this.chargedView.setRotation(0f);
        if (imageShape) {
            this.chargedView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (this.chargedViewAnimatedDrawable != null) {
                try {
                    this.chargedViewAnimatedDrawable.setVisible(false, true);
                    this.chargedViewAnimatedDrawable.stop();
                    this.chargedViewAnimatedDrawable.reset();
                    this.chargedViewAnimatedDrawable.clearAnimationCallbacks();
                } catch (Exception ignore) {
                }
            }
            this.chargedView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), getConstants().getDrawableInt(this.propertyChargedShape, this.chargedView)));
            this.chargedView.setBackground(null);
            try {
                this.chargedView.setColorFilter(this.propertyFullyChargedColor);
            } catch (IllegalArgumentException ignore) {
            }
            this.chargedViewAnimatedDrawable = (AnimatedVectorDrawable) this.chargedView.getDrawable();
            this.chargedViewAnimatedDrawable.applyTheme(getConstants().getTheme(getConstants().CHARGED_STROKE_WIDTH, -1));
            this.chargedViewAnimatedDrawable.setVisible(false, true);

            // Restarts the charged animation on each end and re-attaches the view only while it is
            // in its visible phase.
            Animatable2.AnimationCallback chargedViewAnimationCallback = new Animatable2.AnimationCallback() {

                @Override
                public void onAnimationEnd(Drawable drawable) {

                    super.onAnimationEnd(drawable);
                    if (chargedDisplaying) {
                        removeView(chargedViewLayout, "chargedViewLayout");
                        addViewToWindowManager(chargedViewLayout);
                    }

                    try {
                        chargedViewAnimatedDrawable.reset();
                        chargedViewAnimatedDrawable.start();
                    } catch (Exception ignore) {
                    }
                }
            };

            this.chargedViewAnimatedDrawable.registerAnimationCallback(chargedViewAnimationCallback);
        } else {
            this.chargedView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.chargedView.setImageDrawable(null);

            if (this.propertyChargedShape.equals(getConstants().getResourceString(R.string.constant_shape_id_circle))) {
                this.chargedShape.setShape(GradientDrawable.OVAL);
            } else if (this.propertyChargedShape.equals(getConstants().getResourceString(R.string.constant_shape_id_rectangle))) {
                this.chargedShape.setShape(GradientDrawable.RECTANGLE);
                this.chargedShape.setCornerRadius(this.propertyChargedRadius);
            }
            try {
                this.chargedShape.setColor(this.propertyFullyChargedColor);
            } catch (IllegalArgumentException ignore) {
            }
            this.chargedView.setBackground(this.chargedShape);
        }
        updateChargedSizeAndPosition();
    }

    /**
     * Low-battery counterpart of updateChargingShapeAndColor. It has no DOTS variant, so a DOTS
     * value would reach the image branch and be looked up by getDrawableInt like any other image
     * shape.
     */
    private void updateLowBatteryShapeAndColor() {

        boolean imageShape = !this.propertyLowBatteryShape.equals(getConstants().CIRCLE)
                && !this.propertyLowBatteryShape.equals(getConstants().RECTANGLE);

        this.lowBatteryView.setRotation(0f);
        if (imageShape) {
            this.lowBatteryView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (this.lowBatteryViewAnimatedDrawable != null) {
                try {
                    this.lowBatteryViewAnimatedDrawable.setVisible(false, true);
                    this.lowBatteryViewAnimatedDrawable.stop();
                    this.lowBatteryViewAnimatedDrawable.reset();
                    this.lowBatteryViewAnimatedDrawable.clearAnimationCallbacks();
                } catch (Exception ignore) {
                }
            }
            this.lowBatteryView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), getConstants().getDrawableInt(this.propertyLowBatteryShape, this.lowBatteryView)));
            this.lowBatteryView.setBackground(null);
            try {
                this.lowBatteryView.setColorFilter(this.propertyLowBatteryColor);
            } catch (IllegalArgumentException ignore) {
            }
            this.lowBatteryViewAnimatedDrawable = (AnimatedVectorDrawable) this.lowBatteryView.getDrawable();
            this.lowBatteryViewAnimatedDrawable.applyTheme(getConstants().getTheme(getConstants().LOW_BATTERY_STROKE_WIDTH, -1));
            this.lowBatteryViewAnimatedDrawable.setVisible(false, true);

            // Same loop-and-reattach behaviour as the other indicators, gated by
            // lowBatteryDisplaying.
            Animatable2.AnimationCallback lowBatteryViewAnimationCallback = new Animatable2.AnimationCallback() {

                @Override
                public void onAnimationEnd(Drawable drawable) {

                    super.onAnimationEnd(drawable);
                    if (lowBatteryDisplaying) {
                        removeView(lowBatteryViewLayout, "lowBatteryViewLayout");
                        addViewToWindowManager(lowBatteryViewLayout);
                    }

                    try {
                        lowBatteryViewAnimatedDrawable.reset();
                        lowBatteryViewAnimatedDrawable.start();
                    } catch (Exception ignore) {
                    }
                }
            };

            this.lowBatteryViewAnimatedDrawable.registerAnimationCallback(lowBatteryViewAnimationCallback);
        } else {
            this.lowBatteryView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.lowBatteryView.setImageDrawable(null);

            if (this.propertyLowBatteryShape.equals(getConstants().getResourceString(R.string.constant_shape_id_circle))) {
                this.lowBatteryShape.setShape(GradientDrawable.OVAL);
            } else if (this.propertyLowBatteryShape.equals(getConstants().getResourceString(R.string.constant_shape_id_rectangle))) {
                this.lowBatteryShape.setShape(GradientDrawable.RECTANGLE);
                this.lowBatteryShape.setCornerRadius(this.propertyLowBatteryRadius);
            }
            try {
                this.lowBatteryShape.setColor(this.propertyLowBatteryColor);
            } catch (IllegalArgumentException ignore) {
            }
            this.lowBatteryView.setBackground(this.lowBatteryShape);
        }
        updateLowBatterySizeAndPosition();
    }

    /**
     * Runs the size and position update on the main thread, posting it there when called from a
     * worker thread; in the posted case only token and state errors are swallowed.
     */
    private void updateLedSizeAndPosition() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.isCurrentThread()) {
            updateLedSizeAndPositionUIThread();
        } else {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateLedSizeAndPositionUIThread();
                    } catch (WindowManager.BadTokenException | IllegalStateException ignore) {
                    }
                }
            });
        }
    }

    /**
     * Sets width and height at once, but the X and Y offsets wait for the next layout pass, since
     * a layout run after setLayoutParams would place the child again. The listener removes itself
     * after one call, so later layouts keep the offsets unless this method runs again.
     */
    private void updateLedSizeAndPositionUIThread() {

        ledViewLayoutParams.width = this.propertyWidth;
        ledViewLayoutParams.height = this.propertyHeight;
        ledView.setLayoutParams(ledViewLayoutParams);
        ledView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                ledView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Left and top are pixel offsets inside the full-display overlay window.
                ledView.setX(propertyLeft);
                ledView.setY(propertyTop);
            }
        });
    }

    /**
     * Main-thread dispatcher for the charging view's size and position, same pattern as the LED.
     */
    private void updateChargingSizeAndPosition() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.isCurrentThread()) {
            updateChargingSizeAndPositionUIThread();
        } else {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateChargingSizeAndPositionUIThread();
                    } catch (WindowManager.BadTokenException | IllegalStateException ignore) {
                    }
                }
            });
        }
    }

    /**
     * Sets size now and the offset on the next layout pass, with a listener that removes itself
     * after the first call.
     */
    private void updateChargingSizeAndPositionUIThread() {

        chargingViewLayoutParams.width = this.propertyChargingWidth;
        chargingViewLayoutParams.height = this.propertyChargingHeight;
        chargingView.setLayoutParams(chargingViewLayoutParams);
        chargingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                chargingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                chargingView.setX(propertyChargingLeft);
                chargingView.setY(propertyChargingTop);
            }
        });
    }

    /**
     * Main-thread dispatcher for the fully-charged view's size and position.
     */
    private void updateChargedSizeAndPosition() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.isCurrentThread()) {
            updateChargedSizeAndPositionUIThread();
        } else {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateChargedSizeAndPositionUIThread();
                    } catch (WindowManager.BadTokenException | IllegalStateException ignore) {
                    }
                }
            });
        }
    }

    /**
     * Sets size now and position at the next layout pass, for the charged image or shape view.
     */
    private void updateChargedSizeAndPositionUIThread() {

        chargedViewLayoutParams.width = this.propertyChargedWidth;
        chargedViewLayoutParams.height = this.propertyChargedHeight;
        chargedView.setLayoutParams(chargedViewLayoutParams);
        chargedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                chargedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                chargedView.setX(propertyChargedLeft);
                chargedView.setY(propertyChargedTop);
            }
        });
    }

    /**
     * Main-thread dispatcher for the low-battery view's size and position.
     */
    private void updateLowBatterySizeAndPosition() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.isCurrentThread()) {
            updateLowBatterySizeAndPositionUIThread();
        } else {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateLowBatterySizeAndPositionUIThread();
                    } catch (WindowManager.BadTokenException | IllegalStateException ignore) {
                    }
                }
            });
        }
    }

    /**
     * Sets size now and position at the next layout pass, for the low-battery view.
     */
    private void updateLowBatterySizeAndPositionUIThread() {

        lowBatteryViewLayoutParams.width = this.propertyLowBatteryWidth;
        lowBatteryViewLayoutParams.height = this.propertyLowBatteryHeight;
        lowBatteryView.setLayoutParams(lowBatteryViewLayoutParams);
        lowBatteryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                lowBatteryView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                lowBatteryView.setX(propertyLowBatteryLeft);
                lowBatteryView.setY(propertyLowBatteryTop);
            }
        });
    }

    /**
     * All four dots share one GradientDrawable, so one colour change repaints every dot.
     */
    private void updateChargingStyle() {

        this.chargingDotsShape.setShape(GradientDrawable.OVAL);
        this.chargingDotsShape.setColor(this.propertyChargingColor);
        this.chargingDot1.setBackground(this.chargingDotsShape);
        this.chargingDot2.setBackground(this.chargingDotsShape);
        this.chargingDot3.setBackground(this.chargingDotsShape);
        this.chargingDot4.setBackground(this.chargingDotsShape);
    }

    /**
     * The fully-charged dots also share one drawable, coloured with the fully-charged colour.
     */
    private void updateFullyChargedStyle() {

        this.fullyChargedDotsShape.setShape(GradientDrawable.OVAL);
        this.fullyChargedDotsShape.setColor(this.propertyFullyChargedColor);
        this.fullyChargedDot1.setBackground(this.fullyChargedDotsShape);
        this.fullyChargedDot2.setBackground(this.fullyChargedDotsShape);
        this.fullyChargedDot3.setBackground(this.fullyChargedDotsShape);
        this.fullyChargedDot4.setBackground(this.fullyChargedDotsShape);
    }

    /**
     * Pins the dot rows to the configured top: true for the four charging dot windows, false for
     * the fully-charged dots window. A running preview is stopped first and restarted afterwards,
     * so the dots come back at the new height.
     */
    private void updateChargingChargedTop(boolean charging) {
        if (charging) {
            boolean previewIsRunning = this.chargingPreviewDisplaying;
            if (previewIsRunning) {
                toggleChargingPreview(false);
            }
            // These listeners are never removed, so each one re-applies the current top on every
            // layout pass, and each call of this method adds another set.
            this.chargingDotsView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    chargingDotsView1.setY(propertyChargingTop);
                }
            });
            this.chargingDotsView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    chargingDotsView2.setY(propertyChargingTop);
                }
            });
            this.chargingDotsView3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    chargingDotsView3.setY(propertyChargingTop);
                }
            });
            this.chargingDotsView4.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    chargingDotsView4.setY(propertyChargingTop);
                }
            });
            if (previewIsRunning) {
                toggleChargingPreview(true);
            }
        } else {
            boolean previewIsRunning = this.fullyChargedPreviewDisplaying;
            if (previewIsRunning) {
                toggleFullyChargedPreview(false);
            }
            this.fullyChargedDotsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    fullyChargedDotsView.setY(propertyChargedTop);
                }
            });
            if (previewIsRunning) {
                toggleFullyChargedPreview(true);
            }
        }
    }

    /**
     * Detaches a view from the WindowManager on the main thread, posting there when needed;
     * detaching a view that is not attached throws IllegalArgumentException, which is ignored, so
     * callers never need to check first.
     */
    private void removeView(final View view, final String viewName) {

        if (this.windowManager == null || view == null) {
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.isCurrentThread()) {
            try {
                // removeViewImmediate detaches synchronously, so on the main thread getParent()
                // reads null right after.
                this.windowManager.removeViewImmediate(view);
            } catch (IllegalArgumentException | NullPointerException ignore) {
            }
        } else {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeViewImmediate(view);
                    } catch (IllegalArgumentException | NullPointerException ignore) {
                    }
                }
            });
        }
    }

    /**
     * Receives every registered broadcast on the main thread and routes it to the toggle methods;
     * long re-evaluations are pushed to short worker threads.
     */
    class AccessibilityServiceReceiver extends BroadcastReceiver {

        /**
         * The settings action is an if-else chain, so each intent is handled by the first extra it
         * carries; an intent with several settings only applies one.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction != null) {
                Constants constants = getConstants();
                String stopLEDWhen;
                String shape;
                if (intentAction.equals(constants.PROPERTY_CHANGE_ACTION_STRING)) {
                    if (intent.hasExtra(constants.ENABLED)) {
                        // Only the cached flag changes; the LED follows on its next toggle call.
                        propertyEnabled = intent.getBooleanExtra(constants.ENABLED, false);
                    } else if (intent.hasExtra(constants.HIDEAOD)) {
                        propertyHideAOD = intent.getBooleanExtra(constants.HIDEAOD, false);
                    } else if (intent.hasExtra(constants.APP_RUNNING)) {

                        boolean pluggedIn = isPluggedIn();
                        boolean batteryCharging = batteryCharging();
                        toggleCharging(pluggedIn && batteryCharging, false, context);
                        toggleFullyCharged(pluggedIn && !batteryCharging, false, context);

                        int percentage = getBatteryPercentage();

                        // A percentage of -1 counts as unknown and never shows the warning;
                        // otherwise e.g. 15 with a threshold of 20 shows it.
                        toggleLowBattery(percentage > -1 && percentage <= propertyLowBatteryPercentage, false, context);

                        getNotifications(true);
                    } else if (intent.hasExtra(constants.LED_SHOW_INTERVAL)) {
                        // The preview is stopped and started again so the new value takes effect;
                        // the show path reapplies shape, colour and size.
                        propertyShowInterval = intent.getIntExtra(constants.LED_SHOW_INTERVAL, propertyShowInterval);
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.LED_HIDE_INTERVAL)) {
                        propertyHideInterval = intent.getIntExtra(constants.LED_HIDE_INTERVAL, propertyHideInterval);
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.STROKE_WIDTH)) {
                        // Goes back to the global stroke width; the new value is read from the
                        // theme when the shape is next applied.
                        baselineThemeValue = -1;
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.WIDTH)) {
                        propertyWidth = intent.getIntExtra(constants.WIDTH, propertyWidth);
                        // Size and position are applied at once, whether or not a preview is
                        // showing.
                        updateLedSizeAndPosition();
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.HEIGHT)) {
                        propertyHeight = intent.getIntExtra(constants.HEIGHT, propertyHeight);
                        updateLedSizeAndPosition();
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.LEFT)) {
                        propertyLeft = intent.getIntExtra(constants.LEFT, propertyLeft);
                        updateLedSizeAndPosition();
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.TOP)) {
                        propertyTop = intent.getIntExtra(constants.TOP, propertyTop);
                        updateLedSizeAndPosition();
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.SHAPE)) {
                        shape = intent.getStringExtra(constants.SHAPE);
                        // A null or empty shape keeps the current one.
                        propertyLEDShape = (shape == null || shape.equals("")) ? propertyLEDShape : shape;
                        updateLedShapeAndColor();
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.RADIUS)) {
                        // A missing value resets the radius to 0.
                        propertyRadius = intent.getIntExtra(constants.RADIUS, 0);
                        updateLedShapeAndColor();
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.PREVIEW)) {
                        togglePreview(intent.getBooleanExtra(constants.PREVIEW, false));
                    } else if (intent.hasExtra(constants.LOOPALL)) {
                        propertyLoopAll = intent.getBooleanExtra(constants.LOOPALL, false);
                        // Restarts or stops the LED depending on whether there are notifications;
                        // a running loop is left as is.
                        toggleNotification(!notificationObjects.isEmpty(), false);
                    } else if (intent.hasExtra(constants.DEFAULTCOLOR)) {
                        // Sets the colour now; outside preview the loop keeps running, and the new
                        // colour shows the next time the shape is applied.
                        propertyLEDColor = intent.getIntExtra(constants.DEFAULTCOLOR, Color.CYAN);
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        } else {
                            toggleNotification(!notificationObjects.isEmpty(), false);
                        }
                    } else if (intent.hasExtra(constants.BASELINE_DND)) {
                        propertyBaselineDnd = intent.getBooleanExtra(constants.BASELINE_DND, false);
                        toggleNotification(!notificationObjects.isEmpty(), false);
                    } else if (intent.hasExtra(constants.STOP_LED_WHEN)) {
                        // The stop-when value may arrive as an int or a string. getIntExtra
                        // returns -1 for a string extra and getStringExtra returns null for an int
                        // extra, so an int 2 gives 2 and a string "2" is parsed to 2.
                        stopLEDWhen = "";
                        int stopLEDWhenInt = -1;
                        try {
                            stopLEDWhenInt = intent.getIntExtra(constants.STOP_LED_WHEN, -1);
                        } catch (ClassCastException ignore) {
                        }
                        String stopLEDWhenString = intent.getStringExtra(constants.STOP_LED_WHEN);
                        if (stopLEDWhenInt == -1 && stopLEDWhenString != null && !stopLEDWhenString.isEmpty()) {
                            stopLEDWhen = stopLEDWhenString;
                        }

                        propertyStopLEDWhen = stopLEDWhen.equals("") ? stopLEDWhenInt : Integer.parseInt(stopLEDWhen);
                    } else if (intent.hasExtra(constants.CHARGING_ENABLED)) {
                        propertyChargingEnabled = intent.getBooleanExtra(constants.CHARGING_ENABLED, true);
                    } else if (intent.hasExtra(constants.CHARGING_SPEED)) {
                        propertyChargingSpeed = intent.getIntExtra(constants.CHARGING_SPEED, 10);
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGING_SHOW_INTERVAL)) {
                        propertyChargingShowInterval = intent.getIntExtra(constants.CHARGING_SHOW_INTERVAL, propertyChargingShowInterval);
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGING_HIDE_INTERVAL)) {
                        propertyChargingHideInterval = intent.getIntExtra(constants.CHARGING_HIDE_INTERVAL, propertyChargingHideInterval);
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGING_WIDTH)) {
                        propertyChargingWidth = intent.getIntExtra(constants.CHARGING_WIDTH, propertyChargingWidth);
                        updateChargingSizeAndPosition();
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGING_HEIGHT)) {
                        propertyChargingHeight = intent.getIntExtra(constants.CHARGING_HEIGHT, propertyChargingHeight);
                        updateChargingSizeAndPosition();
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGING_LEFT)) {
                        propertyChargingLeft = intent.getIntExtra(constants.CHARGING_LEFT, propertyChargingLeft);
                        updateChargingSizeAndPosition();
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGING_TOP)) {
                        propertyChargingTop = intent.getIntExtra(constants.CHARGING_TOP, propertyChargingTop);
                        // The helper also restarts a running charging preview.
                        updateChargingChargedTop(true);
                    } else if (intent.hasExtra(constants.CHARGING_SHAPE)) {
                        shape = intent.getStringExtra(constants.CHARGING_SHAPE);
                        propertyChargingShape = (shape == null || shape.equals("")) ? propertyChargingShape : shape;
                        // The DOTS shape has no image or shape view to refresh; its dots are
                        // coloured when they start.
                        if (!propertyChargingShape.equals(constants.DOTS)) {
                            updateChargingShapeAndColor();
                        }
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGING_RADIUS)) {
                        propertyChargingRadius = intent.getIntExtra(constants.CHARGING_RADIUS, 0);
                        if (!propertyChargingShape.equals(constants.DOTS)) {
                            updateChargingShapeAndColor();
                        }
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGING_PREVIEW)) {
                        toggleChargingPreview(intent.getBooleanExtra(constants.CHARGING_PREVIEW, false));
                    } else if (intent.hasExtra(constants.CHARGING_COLOR)) {
                        propertyChargingColor = intent.getIntExtra(constants.CHARGING_COLOR, Color.RED);
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGING_DND)) {
                        propertyChargingDnd = intent.getBooleanExtra(constants.CHARGING_DND, false);
                        // Re-evaluates charging at once, so the new DND option takes effect while
                        // charging.
                        toggleCharging(isPluggedIn() && batteryCharging(), false, context);
                    } else if (intent.hasExtra(constants.CHARGING_SCREEN_ON)) {
                        propertyChargingScreenOn = intent.getBooleanExtra(constants.CHARGING_SCREEN_ON, false);
                    } else if (intent.hasExtra(constants.FULLY_CHARGED_ENABLED)) {
                        propertyFullyChargedEnabled = intent.getBooleanExtra(constants.FULLY_CHARGED_ENABLED, true);
                    } else if (intent.hasExtra(constants.FULLY_CHARGED_SPEED)) {
                        propertyFullyChargedSpeed = intent.getIntExtra(constants.FULLY_CHARGED_SPEED, 10);
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGED_SHOW_INTERVAL)) {
                        propertyChargedShowInterval = intent.getIntExtra(constants.CHARGED_SHOW_INTERVAL, propertyChargedShowInterval);
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGED_HIDE_INTERVAL)) {
                        propertyChargedHideInterval = intent.getIntExtra(constants.CHARGED_HIDE_INTERVAL, propertyChargedHideInterval);
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGED_WIDTH)) {
                        propertyChargedWidth = intent.getIntExtra(constants.CHARGED_WIDTH, propertyChargedWidth);
                        updateChargedSizeAndPosition();
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGED_HEIGHT)) {
                        propertyChargedHeight = intent.getIntExtra(constants.CHARGED_HEIGHT, propertyChargedHeight);
                        updateChargedSizeAndPosition();
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGED_LEFT)) {
                        propertyChargedLeft = intent.getIntExtra(constants.CHARGED_LEFT, propertyChargedLeft);
                        updateChargedSizeAndPosition();
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGED_TOP)) {
                        propertyChargedTop = intent.getIntExtra(constants.CHARGED_TOP, propertyChargedTop);
                        updateChargingChargedTop(false);
                    } else if (intent.hasExtra(constants.CHARGED_SHAPE)) {
                        shape = intent.getStringExtra(constants.CHARGED_SHAPE);
                        propertyChargedShape = (shape == null || shape.equals("")) ? propertyChargedShape : shape;
                        if (!propertyChargedShape.equals(constants.DOTS)) {
                            updateChargedShapeAndColor();
                        }
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGED_RADIUS)) {
                        propertyChargedRadius = intent.getIntExtra(constants.CHARGED_RADIUS, 0);
                        if (!propertyChargedShape.equals(constants.DOTS)) {
                            updateChargedShapeAndColor();
                        }
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                    } else if (intent.hasExtra(constants.FULLY_CHARGED_PREVIEW)) {
                        toggleFullyChargedPreview(intent.getBooleanExtra(constants.FULLY_CHARGED_PREVIEW, false));
                    } else if (intent.hasExtra(constants.FULLY_CHARGED_COLOR)) {
                        propertyFullyChargedColor = intent.getIntExtra(constants.FULLY_CHARGED_COLOR, Color.GREEN);
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                    } else if (intent.hasExtra(constants.CHARGED_PERCENTAGE)) {
                        // The charged threshold decides batteryCharging(), so both indicators are
                        // re-evaluated; crossing the new threshold can swap charging for fully
                        // charged.
                        propertyChargedPercentage = intent.getIntExtra(constants.CHARGED_PERCENTAGE, constants.CHARGED_VALUE_DEFAULT);
                        toggleCharging(isPluggedIn() && batteryCharging(), false, context);
                        toggleFullyCharged(isPluggedIn() && !batteryCharging(), false, context);
                    } else if (intent.hasExtra(constants.CHARGED_DND)) {
                        propertyChargedDnd = intent.getBooleanExtra(constants.CHARGED_DND, false);
                        toggleFullyCharged(isPluggedIn() && !batteryCharging(), false, context);
                    } else if (intent.hasExtra(constants.CHARGED_SCREEN_ON)) {
                        propertyChargedScreenOn = intent.getBooleanExtra(constants.CHARGED_SCREEN_ON, false);
                    } else if (intent.hasExtra(constants.LOW_BATTERY_ENABLED)) {
                        propertyLowBatteryEnabled = intent.getBooleanExtra(constants.LOW_BATTERY_ENABLED, true);
                    } else if (intent.hasExtra(constants.LOW_BATTERY_SHOW_INTERVAL)) {
                        propertyLowBatteryShowInterval = intent.getIntExtra(constants.LOW_BATTERY_SHOW_INTERVAL, propertyLowBatteryShowInterval);
                        if (lowBatteryPreviewDisplaying) {
                            toggleLowBatteryPreview(false);
                            toggleLowBatteryPreview(true);
                        }
                    } else if (intent.hasExtra(constants.LOW_BATTERY_HIDE_INTERVAL)) {
                        propertyLowBatteryHideInterval = intent.getIntExtra(constants.LOW_BATTERY_HIDE_INTERVAL, propertyLowBatteryHideInterval);
                        if (lowBatteryPreviewDisplaying) {
                            toggleLowBatteryPreview(false);
                            toggleLowBatteryPreview(true);
                        }
                    } else if (intent.hasExtra(constants.LOW_BATTERY_WIDTH)) {
                        propertyLowBatteryWidth = intent.getIntExtra(constants.LOW_BATTERY_WIDTH, propertyLowBatteryWidth);
                        updateLowBatterySizeAndPosition();
                        if (lowBatteryPreviewDisplaying) {
                            toggleLowBatteryPreview(false);
                            toggleLowBatteryPreview(true);
                        }
                    } else if (intent.hasExtra(constants.LOW_BATTERY_HEIGHT)) {
                        propertyLowBatteryHeight = intent.getIntExtra(constants.LOW_BATTERY_HEIGHT, propertyLowBatteryHeight);
                        updateLowBatterySizeAndPosition();
                        if (lowBatteryPreviewDisplaying) {
                            toggleLowBatteryPreview(false);
                            toggleLowBatteryPreview(true);
                        }
                    } else if (intent.hasExtra(constants.LOW_BATTERY_LEFT)) {
                        propertyLowBatteryLeft = intent.getIntExtra(constants.LOW_BATTERY_LEFT, propertyLowBatteryLeft);
                        updateLowBatterySizeAndPosition();
                        if (lowBatteryPreviewDisplaying) {
                            toggleLowBatteryPreview(false);
                            toggleLowBatteryPreview(true);
                        }
                    } else if (intent.hasExtra(constants.LOW_BATTERY_TOP)) {
                        propertyLowBatteryTop = intent.getIntExtra(constants.LOW_BATTERY_TOP, propertyLowBatteryTop);
                        // Only the position is updated; a running low-battery preview is not
                        // restarted.
                        updateLowBatterySizeAndPosition();
                    } else if (intent.hasExtra(constants.LOW_BATTERY_SHAPE)) {
                        shape = intent.getStringExtra(constants.LOW_BATTERY_SHAPE);
                        propertyLowBatteryShape = (shape == null || shape.equals("")) ? propertyLowBatteryShape : shape;
                        updateLowBatteryShapeAndColor();
                        if (lowBatteryPreviewDisplaying) {
                            toggleLowBatteryPreview(false);
                            toggleLowBatteryPreview(true);
                        }
                    } else if (intent.hasExtra(constants.LOW_BATTERY_RADIUS)) {
                        propertyLowBatteryRadius = intent.getIntExtra(constants.LOW_BATTERY_RADIUS, 0);
                        updateLowBatteryShapeAndColor();
                        if (lowBatteryPreviewDisplaying) {
                            toggleLowBatteryPreview(false);
                            toggleLowBatteryPreview(true);
                        }
                    } else if (intent.hasExtra(constants.LOW_BATTERY_PREVIEW)) {
                        toggleLowBatteryPreview(intent.getBooleanExtra(constants.LOW_BATTERY_PREVIEW, false));
                    } else if (intent.hasExtra(constants.LOW_BATTERY_COLOR)) {
                        propertyLowBatteryColor = intent.getIntExtra(constants.LOW_BATTERY_COLOR, Color.RED);
                        if (lowBatteryPreviewDisplaying) {
                            toggleLowBatteryPreview(false);
                            toggleLowBatteryPreview(true);
                        }
                    } else if (intent.hasExtra(constants.LOW_BATTERY_PERCENTAGE)) {
                        // Defaults to 30 when the extra is missing; re-evaluates the warning at
                        // once against the new threshold.
                        propertyLowBatteryPercentage = intent.getIntExtra(constants.LOW_BATTERY_PERCENTAGE, 30);
                        int percentage = getBatteryPercentage();
                        toggleLowBattery(percentage > -1 && percentage <= propertyLowBatteryPercentage, false, context);
                    } else if (intent.hasExtra(constants.LOW_BATTERY_DND)) {
                        propertyLowBatteryDnd = intent.getBooleanExtra(constants.LOW_BATTERY_DND, false);
                        int percentage = getBatteryPercentage();
                        toggleLowBattery(percentage > -1 && percentage <= propertyLowBatteryPercentage, false, context);
                    } else if (intent.hasExtra(constants.LOW_BATTERY_SCREEN_ON)) {
                        propertyLowBatteryScreenOn = intent.getBooleanExtra(constants.LOW_BATTERY_SCREEN_ON, false);
                    } else if (intent.hasExtra(constants.SETTINGS_IMPORTED)) {

                        // Reloads every cached setting and restarts whichever previews are
                        // running, so they show the imported values. A density change also asks
                        // for the notification list again.
                        boolean densityChanged = intent.getBooleanExtra(constants.DENSITY_CHANGE, false);
                        updateProperties();
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                        if (chargingPreviewDisplaying) {
                            toggleChargingPreview(false);
                            toggleChargingPreview(true);
                        }
                        if (fullyChargedPreviewDisplaying) {
                            toggleFullyChargedPreview(false);
                            toggleFullyChargedPreview(true);
                        }
                        if (lowBatteryPreviewDisplaying) {
                            toggleLowBatteryPreview(false);
                            toggleLowBatteryPreview(true);
                        }
                        if (densityChanged) {
                            getNotifications(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_PREVIEW)) {
                        // A contact preview loads the contact look into the LED fields; ending it
                        // restores the baseline look before the preview is hidden.
                        boolean contactPreview = intent.getBooleanExtra(constants.CONTACT_PREVIEW, false);
                        if (contactPreview) {
                            setBaselinePropertiesCustom(true);
                        } else {
                            setBaselineProperties(null);
                        }
                        togglePreview(contactPreview);
                    } else if (intent.hasExtra(constants.CONTACT_SHOW_INTERVAL)) {
                        // The contact and custom keys below re-read their value from preferences,
                        // not from the extra, each with the baseline preference as fallback.
                        propertyShowInterval = constants.getPrefInt(constants.CONTACT_SHOW_INTERVAL, constants.getPrefInt(constants.LED_SHOW_INTERVAL, constants.LED_SHOW_INTERVAL_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_HIDE_INTERVAL)) {
                        propertyHideInterval = constants.getPrefInt(constants.CONTACT_HIDE_INTERVAL, constants.getPrefInt(constants.LED_HIDE_INTERVAL, constants.LED_HIDE_INTERVAL_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_STROKE_WIDTH)) {
                        baselineThemeValue = constants.getPrefInt(constants.CONTACT_STROKE_WIDTH, constants.getPrefInt(constants.STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_WIDTH)) {
                        propertyWidth = constants.getPrefInt(constants.CONTACT_WIDTH, constants.getPrefInt(constants.WIDTH, constants.WIDTH_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_HEIGHT)) {
                        propertyHeight = constants.getPrefInt(constants.CONTACT_HEIGHT, constants.getPrefInt(constants.HEIGHT, constants.HEIGHT_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_LEFT)) {
                        propertyLeft = constants.getPrefInt(constants.CONTACT_LEFT, constants.getPrefInt(constants.LEFT, constants.LEFT_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_TOP)) {
                        propertyTop = constants.getPrefInt(constants.CONTACT_TOP, constants.getPrefInt(constants.TOP, constants.TOP_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_RADIUS)) {
                        propertyRadius = constants.getPrefInt(constants.CONTACT_RADIUS, constants.getPrefInt(constants.RADIUS, constants.RADIUS_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_SHAPE)) {
                        propertyLEDShape = constants.getPrefString(constants.CONTACT_SHAPE, constants.getPrefString(constants.SHAPE, constants.CIRCLE));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CONTACT_COLOR)) {
                        int newColor = constants.getPrefInt(constants.DEFAULTCOLOR, Color.CYAN);
                        propertyLEDColor = constants.getPrefInt(constants.CONTACT_COLOR, newColor);
                        propertyLEDColor = (propertyLEDColor != 0) ? propertyLEDColor : newColor;
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.OVERRIDE_COLOR)) {
                        // Requests the notification list again so the new colour override shows;
                        // no stop alarm is created.
                        getNotifications(false);
                    } else if (intent.hasExtra(constants.CUSTOM_PREVIEW)) {
                        // Same as the contact preview, but with the custom look.
                        boolean customPreview = intent.getBooleanExtra(constants.CUSTOM_PREVIEW, false);
                        if (customPreview) {
                            setBaselinePropertiesCustom(false);
                        } else {
                            setBaselineProperties(null);
                        }
                        togglePreview(customPreview);
                    } else if (intent.hasExtra(constants.CUSTOM_SHOW_INTERVAL)) {
                        propertyShowInterval = constants.getPrefInt(constants.CUSTOM_SHOW_INTERVAL, constants.getPrefInt(constants.LED_SHOW_INTERVAL, constants.LED_SHOW_INTERVAL_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CUSTOM_HIDE_INTERVAL)) {
                        propertyHideInterval = constants.getPrefInt(constants.CUSTOM_HIDE_INTERVAL, constants.getPrefInt(constants.LED_HIDE_INTERVAL, constants.LED_HIDE_INTERVAL_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CUSTOM_STROKE_WIDTH)) {
                        baselineThemeValue = constants.getPrefInt(constants.CUSTOM_STROKE_WIDTH, constants.getPrefInt(constants.STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CUSTOM_WIDTH)) {
                        propertyWidth = constants.getPrefInt(constants.CUSTOM_WIDTH, constants.getPrefInt(constants.WIDTH, constants.WIDTH_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CUSTOM_HEIGHT)) {
                        propertyHeight = constants.getPrefInt(constants.CUSTOM_HEIGHT, constants.getPrefInt(constants.HEIGHT, constants.HEIGHT_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CUSTOM_LEFT)) {
                        propertyLeft = constants.getPrefInt(constants.CUSTOM_LEFT, constants.getPrefInt(constants.LEFT, constants.LEFT_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CUSTOM_TOP)) {
                        propertyTop = constants.getPrefInt(constants.CUSTOM_TOP, constants.getPrefInt(constants.TOP, constants.TOP_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CUSTOM_RADIUS)) {
                        propertyRadius = constants.getPrefInt(constants.CUSTOM_RADIUS, constants.getPrefInt(constants.RADIUS, constants.RADIUS_DEFAULT));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CUSTOM_SHAPE)) {
                        propertyLEDShape = constants.getPrefString(constants.CUSTOM_SHAPE, constants.getPrefString(constants.SHAPE, constants.CIRCLE));
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    } else if (intent.hasExtra(constants.CUSTOM_COLOR)) {
                        int newColor = constants.getPrefInt(constants.DEFAULTCOLOR, Color.CYAN);
                        propertyLEDColor = constants.getPrefInt(constants.CUSTOM_COLOR, newColor);
                        propertyLEDColor = (propertyLEDColor != 0) ? propertyLEDColor : newColor;
                        if (previewDisplaying) {
                            togglePreview(false);
                            togglePreview(true);
                        }
                    }
                } else if (intentAction.equals(constants.NOTIFICATION_SERVICE_ACTION_STRING)) {
                    // Replaces the LED's snapshot with the listener's current list and restarts
                    // the LED with the style of the chosen notification. Ignored while a preview
                    // is showing, so the preview keeps its look.
                    if (intent.hasExtra(constants.NOTIFICATIONS_UPDATED)) {
                        if (previewDisplaying) {
                            return;
                        }
                        // The shade is re-evaluated first; it is only added if the display is
                        // dark.
                        toggleAODShade(true);
                        // The LED is stopped first, because the show path below does nothing while
                        // a loop is running.
                        toggleNotification(false, false);
                        notificationIndex = 0;
                        // The LED's worker thread reads this list, and the listener's refresh
                        // fills its own; each is changed under its lock.
                        synchronized (notificationObjects) {
                            notificationObjects.clear();
                            try {
                                synchronized (NLService.notificationObjects) {
                                    // Both locks are held while copying, so neither list changes
                                    // during the copy.
                                    notificationObjects.addAll(NLService.notificationObjects);
                                }
                            } catch (ArrayIndexOutOfBoundsException ignore) {
                            }
                        }
                        if (!notificationObjects.isEmpty()) {
                            // With the screen on, the first notification whose style allows
                            // screen-on display is chosen, since the screen-on rule can differ per
                            // notification.
                            if (powerManager.isInteractive()) {
                                // Reloaded here because an earlier per-notification style may have
                                // overwritten the cached value.
                                propertyBaselineScreenOn = constants.getPrefBoolean(constants.BASELINE_SCREEN_ON, false);

                                boolean setBaseline = true;
                                for (NotificationObject notificationObject : notificationObjects) {
                                    if (notificationObject == null) {
                                        continue;
                                    }

                                    ContactStyle contactStyle = notificationObject.getContactStyle();
                                    AppInfo appInfo = notificationObject.getAppInfo();

                                    if (appInfo != null || contactStyle != null) {
                                        Boolean screenOn = null;

                                        if (contactStyle != null) {
                                            screenOn = contactStyle.isScreenOn();
                                        }
                                        if (screenOn == null) {
                                            if (appInfo != null) {
                                                try {
                                                    screenOn = appInfo.isScreenOn();
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }
                                        // A styled notification with no screen-on setting is
                                        // skipped when the baseline does not allow screen-on
                                        // display.
                                        if (screenOn == null && !propertyBaselineScreenOn) {
                                            continue;
                                        }
                                        // The style is applied even before the final check, so a
                                        // notification with screen-on false still leaves its look
                                        // loaded if nothing later matches.
                                        setBaselineProperties(notificationObject);
                                        updateLedShapeAndColor();
                                        if (screenOn != null && !screenOn) {
                                            continue;
                                        }
                                        setBaseline = false;
                                        break;
                                    }
                                    // An unstyled notification stops the search when the baseline
                                    // allows screen-on, and the baseline look is then applied
                                    // below.
                                    if (propertyBaselineScreenOn) {
                                        break;
                                    }
                                }
                                // No styled notification was found (or the search stopped on an
                                // unstyled one), so the baseline look and the first notification's
                                // colour are used.
                                if (setBaseline) {
                                    setBaselineProperties(null);
                                    updateLedShapeAndColor();
                                }
                            } else {
                                try {
                                    // With the screen off, the first notification's look is used,
                                    // since notificationIndex was set to 0 above.
                                    setBaselineProperties(notificationObjects.get(notificationIndex));
                                } catch (IndexOutOfBoundsException ignore) {
                                    setBaselineProperties(null);
                                }
                                updateLedShapeAndColor();
                            }
                        }
                        // Shows the LED if anything is listed; toggleNotification still applies
                        // the screen, DND and enabled checks.
                        toggleNotification(!notificationObjects.isEmpty(), false);
                    }
                } else if (intentAction.equals(Constants.TILE_SERVICE_ACTION_STRING)) {
                    if (intent.hasExtra(Constants.TILE_ENABLED)) {
                        // The tile turns every indicator off and back on, so it is handled on a
                        // worker thread to keep the main thread free.
                        toggleAODShade(true);
                        propertyTileEnabled = intent.getBooleanExtra(Constants.TILE_ENABLED, true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                togglePreview(false);
                                toggleChargingPreview(false);
                                toggleFullyChargedPreview(false);
                                toggleNotification(false, false);
                                toggleCharging(false, false, context);
                                toggleFullyCharged(false, false, context);
                                toggleLowBattery(false, false, context);
                                // When re-enabled, all indicators are re-evaluated, the schedule
                                // is checked and the notification list is requested again; when
                                // disabled, the schedule is stopped as well.
                                if (propertyTileEnabled) {
                                    boolean pluggedIn = isPluggedIn();
                                    boolean batteryCharging = batteryCharging();
                                    toggleCharging(pluggedIn && batteryCharging, false, context);
                                    toggleFullyCharged(pluggedIn && !batteryCharging, false, context);

                                    int percentage = getBatteryPercentage();

                                    toggleLowBattery(percentage > -1 && percentage <= propertyLowBatteryPercentage, false, context);

                                    constants.checkSchedule(context);

                                    getNotifications(true);
                                } else {
                                    constants.killSchedule(context);
                                }
                            }
                        }).start();
                    }
                } else if (intentAction.equals(constants.STOP_LED_ACTION_STRING)) {

                    // Stored in preferences, so later toggles keep the LED dark until something
                    // clears the flag.
                    constants.updateBoolean(constants.LED_IS_STOPPED, true, context);
                    toggleNotification(false, false);
                } else if (intentAction.equals(constants.SCHEDULE_LED_ACTION_STRING)) {
                    // Everything is stopped, the schedule flag named by the extra is stored, and
                    // all indicators are started again according to the new flag, on a worker
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            togglePreview(false);
                            toggleChargingPreview(false);
                            toggleFullyChargedPreview(false);
                            toggleNotification(false, false);
                            toggleCharging(false, false, context);
                            toggleFullyCharged(false, false, context);
                            toggleLowBattery(false, false, context);

                            boolean updatePrefs = false;
                            String type;

                            // A missing or empty type changes no preference and skips the schedule
                            // check at the end.
                            if (intent.hasExtra(constants.SCHEDULE_LED_TYPE)) {
                                type = intent.getStringExtra(constants.SCHEDULE_LED_TYPE);
                                if (type != null && !type.isEmpty()) {
                                    updatePrefs = true;
                                    boolean enabled = intent.getBooleanExtra(constants.SCHEDULE_LED_ENABLED, true);
                                    if (type.equals(constants.SCHEDULE_NOTIFICATION_LED)) {
                                        constants.updateBoolean(constants.SCHEDULE_NOTIFICATION_LED, enabled, context);
                                    } else if (type.equals(constants.SCHEDULE_CHARGING_LED)) {
                                        constants.updateBoolean(constants.SCHEDULE_CHARGING_LED, enabled, context);
                                    } else if (type.equals(constants.SCHEDULE_FULLY_CHARGED_LED)) {
                                        constants.updateBoolean(constants.SCHEDULE_FULLY_CHARGED_LED, enabled, context);
                                    } else if (type.equals(constants.SCHEDULE_LOW_BATTERY_LED)) {
                                        constants.updateBoolean(constants.SCHEDULE_LOW_BATTERY_LED, enabled, context);
                                    }
                                }
                            }

                            boolean pluggedIn = isPluggedIn();
                            boolean batteryCharging = batteryCharging();
                            toggleCharging(pluggedIn && batteryCharging, false, context);
                            toggleFullyCharged(pluggedIn && !batteryCharging, false, context);

                            int percentage = getBatteryPercentage();
                            toggleLowBattery(percentage > -1 && percentage <= propertyLowBatteryPercentage, false, context);

                            getNotifications(true);

                            // The schedule is checked again only after a flag changed.
                            if (updatePrefs) {
                                constants.checkSchedule(context);
                            }
                        }
                    }).start();
                } else if (intentAction.equals(Intent.ACTION_BATTERY_CHANGED)
                        || intentAction.equals(Intent.ACTION_POWER_CONNECTED)
                        || intentAction.equals(Intent.ACTION_POWER_DISCONNECTED)
                        || intentAction.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {

                    // Battery, plug and configuration events re-evaluate the shade and every
                    // battery indicator; a running preview of an indicator is left alone.
                    toggleAODShade(true);
                    // A configuration change such as rotation stops the battery indicators first,
                    // because a running indicator is not restarted by a show call and the
                    // orientation is only checked on start.
                    if (intentAction.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                        toggleCharging(false, false, context);
                        toggleFullyCharged(false, false, context);
                        toggleLowBattery(false, false, context);
                    }
                    boolean pluggedIn = isPluggedIn();
                    boolean batteryCharging = batteryCharging();
                    if (!chargingPreviewDisplaying) {
                        toggleCharging(pluggedIn && batteryCharging, false, context);
                    }
                    if (!fullyChargedPreviewDisplaying) {
                        boolean fullyCharged = pluggedIn && !batteryCharging;
                        toggleFullyCharged(fullyCharged, false, context);

                        // The charged notification is posted only on battery-level broadcasts,
                        // only when the charged-notification setting is on, and only while the
                        // app's own screen is not running.
                        if (intentAction.equals(Intent.ACTION_BATTERY_CHANGED)
                                && fullyCharged
                                && getConstants().getPrefBoolean(getConstants().CHARGED_NOTIFICATION, false)
                                && !getConstants().getPrefBoolean(getConstants().APP_RUNNING, false)) {

                            try {
                                if (notificationManager == null) {
                                    notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                                }
                                // Creating a channel that already exists does not add a second
                                // one, so this runs on every qualifying event.
                                NotificationChannel channel = new NotificationChannel("led_me_know_charged",
                                        "LED Me Know Charged",
                                        NotificationManager.IMPORTANCE_DEFAULT);
                                channel.enableLights(true);
                                channel.setLightColor(ThemeHelper.getThemeColor(getConstants().getResources(), ThemeHelper.ColorType.PRIMARY));
                                channel.enableVibration(true);
                                channel.setShowBadge(true);
                                if (notificationManager != null) {
                                    notificationManager.createNotificationChannel(channel);
                                }

                                // Built once; its text includes the charged threshold from when it
                                // was built, through String.format.
                                if (chargedNotification == null) {
                                    Drawable drawableIcon = ContextCompat.getDrawable(context, R.drawable.ledmeknow_notification);
                                    Bitmap largeIcon = null;
                                    if (drawableIcon != null) {
                                        largeIcon = ((BitmapDrawable) drawableIcon).getBitmap();
                                    }
                                    Intent chargedIntent = new Intent(getConstants().CHARGED_NOTIF_INTENT);
                                    // The content intent sends the same CHARGED_NOTIF_INTENT
                                    // broadcast that is sent below while the level is under the
                                    // threshold.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, chargedIntent, PendingIntent.FLAG_IMMUTABLE);
                                    chargedNotification = new NotificationCompat.Builder(context, "led_me_know_charged")
                                            .setContentTitle(getConstants().getResourceString(R.string.charged_notification_title))
                                            .setContentText(String.format(getConstants().getResourceString(R.string.charged_notification_content), propertyChargedPercentage))
                                            .setSmallIcon(R.drawable.ledmeknow_notification)
                                            .setLargeIcon(largeIcon)
                                            .setColor(ThemeHelper.getThemeColor(getConstants().getResources(), ThemeHelper.ColorType.PRIMARY))
                                            .setChannelId("led_me_know_charged")
                                            .setContentIntent(pendingIntent)
                                            .build();
                                }
                                if (notificationManager != null) {
                                    boolean createNotification = true;
                                    // Posted only when no active notification with the charged id
                                    // exists, so repeated battery broadcasts do not alert again.
                                    for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
                                        if (statusBarNotification.getPackageName().equals(context.getPackageName())
                                                && statusBarNotification.getId() == getConstants().CHARGED_NOTIF_ID) {
                                            createNotification = false;
                                            break;
                                        }
                                    }
                                    if (createNotification) {

                                        // The theme colour is read again on each post, so a theme
                                        // change since the notification was built still shows.
                                        chargedNotification.color = ThemeHelper.getThemeColor(getConstants().getResources(), ThemeHelper.ColorType.PRIMARY);
                                        notificationManager.notify(getConstants().CHARGED_NOTIF_ID, chargedNotification);
                                    }
                                }
                            } catch (NullPointerException ignore) {
                            }
                        }
                    }
                    int percentage = getBatteryPercentage();
                    if (!lowBatteryPreviewDisplaying) {
                        toggleLowBattery(percentage > -1 && percentage <= propertyLowBatteryPercentage, false, context);
                    }
                    // While the level is below the charged threshold, CHARGED_NOTIF_INTENT is
                    // broadcast on every battery, plug or configuration event. Example: threshold
                    // 90, level 85 sends it; at 90 it is not sent.
                    if (percentage < propertyChargedPercentage) {

                        Intent chargedIntent = new Intent(getConstants().CHARGED_NOTIF_INTENT);
                        sendBroadcast(chargedIntent);
                    }
                } else if (intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
                    // The shade is added at once on the main thread; the heavier stop-and-restart
                    // of all indicators runs on a worker thread.
                    toggleAODShade(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            togglePreview(false);
                            toggleChargingPreview(false);
                            toggleFullyChargedPreview(false);
                            toggleNotification(false, false);
                            toggleCharging(false, false, context);
                            toggleFullyCharged(false, false, context);
                            toggleLowBattery(false, false, context);

                            boolean pluggedIn = isPluggedIn();
                            boolean batteryCharging = batteryCharging();
                            toggleCharging(pluggedIn && batteryCharging, false, context);
                            toggleFullyCharged(pluggedIn && !batteryCharging, false, context);

                            int percentage = getBatteryPercentage();

                            toggleLowBattery(percentage > -1 && percentage <= propertyLowBatteryPercentage, false, context);

                            // Asks for the notification list without a stop alarm; the refresh
                            // broadcast that follows restarts the LED.
                            getNotifications(false);
                        }
                    }).start();
                } else if (intentAction.equals(Intent.ACTION_USER_PRESENT)) {
                    // With stop-when set to 1, unlocking moves the current notification ids to the
                    // dismissed set, under the listener list's lock, and asks for the list again.
                    if (propertyStopLEDWhen == 1) {
                        synchronized (NLService.notificationObjects) {
                            NLService.dismissedUIDs.addAll(NLService.currentUIDs);
                            NLService.currentUIDs.clear();
                        }
                        getNotifications(false);
                    }
                } else if (intentAction.equals(Intent.ACTION_SCREEN_ON)) {
                    // Tries at most five removals while the shade is still attached.
                    for (int i = 0; (aodShadeView.getParent() != null && i < 5); i++) {
                        toggleAODShade(false);
                    }
                    // Clears every flag, so both wake locks are freed as soon as the screen turns
                    // on.
                    releaseWakeLock(true, true, true, true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // With stop-when set to 2, turning the screen on marks the current
                            // notifications as dismissed.
                            if (propertyStopLEDWhen == 2) {
                                synchronized (NLService.notificationObjects) {
                                    NLService.dismissedUIDs.addAll(NLService.currentUIDs);
                                    NLService.currentUIDs.clear();
                                }
                            }
                            // Everything is stopped, then battery indicators are re-evaluated for
                            // the screen-on rules; the LED returns via the refresh that
                            // getNotifications asks for.
                            toggleNotification(false, false);
                            toggleCharging(false, false, context);
                            toggleFullyCharged(false, false, context);
                            toggleLowBattery(false, false, context);
                            getNotifications(false);

                            boolean pluggedIn = isPluggedIn();
                            boolean batteryCharging = batteryCharging();
                            toggleCharging(pluggedIn && batteryCharging, false, context);
                            toggleFullyCharged(pluggedIn && !batteryCharging, false, context);

                            int percentage = getBatteryPercentage();
                            toggleLowBattery(percentage > -1 && percentage <= propertyLowBatteryPercentage, false, context);
                        }
                    }).start();
                } else if (intentAction.equals(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)) {
                    // Acts only when the DND state really changed; other interruption-filter
                    // changes leave the indicators alone.
                    boolean savedDndIsOn = dndIsOn;
                    dndIsOn = isDndOn();
                    if (savedDndIsOn != dndIsOn) {
                        toggleAODShade(true);
                        // The LED is restored if it was running before, or if notifications
                        // wait that DND kept dark.
                        boolean ledServiceRunnableRunning = notificationRunnableRunning;
                        // Each indicator is stopped and started again, since the show paths do
                        // nothing while a loop runs and the DND check only gates starting.
                        toggleNotification(false, false);
                        if (ledServiceRunnableRunning || !notificationObjects.isEmpty()) {
                            toggleNotification(true, false);
                        }
                        boolean pluggedIn = isPluggedIn();
                        boolean batteryCharging = batteryCharging();
                        toggleCharging(false, false, context);
                        toggleCharging(pluggedIn && batteryCharging, false, context);

                        toggleFullyCharged(false, false, context);
                        toggleFullyCharged(pluggedIn && !batteryCharging, false, context);
                        int percentage = getBatteryPercentage();

                        toggleLowBattery(false, false, context);
                        toggleLowBattery(percentage > -1 && percentage <= propertyLowBatteryPercentage, false, context);
                    }
                }
            }
        }
    }

    /**
     * True only if the battery reports CHARGING and the level is still below the charged
     * threshold. Example: threshold 90 and 89% gives true; at 90% it is false, so callers switch
     * to fully charged while the device is still plugged in.
     */
    private boolean batteryCharging() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast just returns the last
        // battery intent; a null intent gives status 0 and so false.
        Intent intent = getApplicationContext().registerReceiver(null, iFilter);
        int status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : 0;
        int percentage = getBatteryPercentage();
        return status == BatteryManager.BATTERY_STATUS_CHARGING && percentage < propertyChargedPercentage;
    }

    /**
     * True for AC, USB or wireless power; any other or missing value gives false.
     */
    private boolean isPluggedIn() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent intent = getApplicationContext().registerReceiver(null, iFilter);
        int plugged = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : 0;
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    /**
     * Shows or hides the LED preview only on a change of state; toggleNotification in preview mode
     * skips the enabled, schedule, screen and DND checks.
     */
    private void togglePreview(boolean showPreview) {
        if (showPreview) {
            if (!this.previewDisplaying) {

                this.previewDisplaying = true;
                toggleNotification(true, true);
            }
        } else if (this.previewDisplaying) {

            this.previewDisplaying = false;
            toggleNotification(false, true);
        }
    }

    /**
     * Unlike togglePreview, the hide call runs even when no preview is showing, so it also stops a
     * charging indicator started outside preview.
     */
    private void toggleChargingPreview(boolean showPreview) {
        if (showPreview) {
            if (!this.chargingPreviewDisplaying) {
                this.chargingPreviewDisplaying = true;
                toggleCharging(true, true, getApplicationContext());
            }
        } else {
            this.chargingPreviewDisplaying = false;
            toggleCharging(false, true, getApplicationContext());
        }
    }

    /**
     * As with charging, hiding always calls toggleFullyCharged(false), whatever the preview state.
     */
    private void toggleFullyChargedPreview(boolean showPreview) {
        if (showPreview) {
            if (!this.fullyChargedPreviewDisplaying) {
                this.fullyChargedPreviewDisplaying = true;
                toggleFullyCharged(true, true, getApplicationContext());
            }
        } else {
            this.fullyChargedPreviewDisplaying = false;
            toggleFullyCharged(false, true, getApplicationContext());
        }
    }

    /**
     * Hiding always calls toggleLowBattery(false), whatever the preview state.
     */
    private void toggleLowBatteryPreview(boolean showPreview) {
        if (showPreview) {
            if (!this.lowBatteryPreviewDisplaying) {
                this.lowBatteryPreviewDisplaying = true;
                toggleLowBattery(true, true, getApplicationContext());
            }
        } else {
            this.lowBatteryPreviewDisplaying = false;
            toggleLowBattery(false, true, getApplicationContext());
        }
    }

    /**
     * Reads the sticky battery intent and scales the level to a percentage. Example: level 45 with
     * scale 100 gives 45; level 150 with scale 200 gives 75.
     */
    private int getBatteryPercentage() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent intent = getApplicationContext().registerReceiver(null, iFilter);
        int level = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        return (int) ((float) level / (float) scale * 100.0f);
    }

    /**
     * Reads the global zen_mode setting; if it is missing, DND counts as off.
     */
    private boolean isDndOn() {
        boolean isDndOn = false;
        try {
            // zen_mode 0 means Do Not Disturb is off
            isDndOn = Settings.Global.getInt(this.getContentResolver(), "zen_mode") != 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isDndOn;
    }

    /**
     * Broadcasts a request for the notification list, with a flag for whether a stop alarm should
     * be created; the answer comes back as a NOTIFICATIONS_UPDATED broadcast handled above.
     */
    private void getNotifications(boolean stopAlarm) {

        Intent notificationServiceIntent = new Intent(this.constants.NOTIFICATION_SERVICE_ACTION_STRING);
        notificationServiceIntent.putExtra(this.getConstants().GET_NOTIFICATIONS, true);
        notificationServiceIntent.putExtra(this.getConstants().CREATE_STOP_ALARM, stopAlarm);
        sendBroadcast(notificationServiceIntent);
    }

    /**
     * Builds the repeating show/hide runnables for every indicator. Each run checks whether its
     * view is attached, shows or hides it, and reposts itself after the matching interval in
     * seconds, so the loop runs until its toggle calls removeCallbacks.
     */
    private void createRunnables() {

        // LED loop. When the view is detached it shows it for propertyShowInterval seconds,
        // advancing to the next allowed notification first in loop-all mode. When attached it
        // hides it for propertyHideInterval seconds.
        this.ledServiceRunnable = new Runnable() {

            @Override
            public void run() {

                boolean interactive = powerManager.isInteractive();
                int interval = propertyHideInterval;
                // The attach state decides the phase, so the loop alternates show and hide without
                // a separate flag.
                if (notificationLEDView.getParent() == null) {
                    interval = propertyShowInterval;
                    // The loop-all walk and the add run on a worker thread; the add itself is
                    // posted to the main looper by addViewToWindowManager.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            ledDisplaying = true;
                            if (!previewDisplaying) {
                                // Walking needs at least two notifications; with one, the look
                                // loaded at refresh stays.
                                if (propertyLoopAll) {
                                    synchronized (notificationObjects) {
                                        if (notificationObjects.size() > 1) {
                                            // -1 after a fresh start counts as 0, and the
                                            // pre-increment below then begins the walk at entry 0.
                                            int firstIndex = (notificationIndex == -1) ? 0 : notificationIndex;
                                            boolean displayable = true;
                                            boolean checkedAll = false;
                                            // Advance to the next notification allowed in the current screen and DND state
                                            do {
                                                notificationIndex++;
                                                // displayable is reset for each new candidate except
                                                // when the index lands back on the starting entry
                                                // without wrapping.
                                                if (notificationIndex != firstIndex) {
                                                    displayable = true;
                                                }
                                                // Wraps past the last entry. Example: with three
                                                // entries at index 2 the next step gives 3, which
                                                // becomes 0.
                                                if (notificationIndex == notificationObjects.size()) {
                                                    notificationIndex = 0;
                                                }

                                                NotificationObject notificationObject = null;
                                                try {
                                                    notificationObject = notificationObjects.get(notificationIndex);
                                                } catch (IndexOutOfBoundsException | NullPointerException ignore) {

                                                }

                                                ContactStyle contactStyle = null;
                                                AppInfo appInfo = null;
                                                if (notificationObject != null) {
                                                    contactStyle = notificationObject.getContactStyle();
                                                    appInfo = notificationObject.getAppInfo();
                                                }

                                                // With the screen on, an unstyled notification
                                                // follows the baseline screen-on setting; a styled
                                                // one uses the contact setting, then the app
                                                // setting, then the baseline.
                                                if (interactive) {
                                                    Boolean screenOn = null;
                                                    if (appInfo == null && contactStyle == null) {
                                                        screenOn = getConstants().getPrefBoolean(getConstants().BASELINE_SCREEN_ON, false);
                                                    } else {
                                                        if (contactStyle != null) {
                                                            screenOn = contactStyle.isScreenOn();
                                                        }
                                                        if (screenOn == null && appInfo != null) {
                                                            screenOn = appInfo.isScreenOn();
                                                            if (screenOn == null) {
                                                                screenOn = getConstants().getPrefBoolean(getConstants().BASELINE_SCREEN_ON, false);
                                                            }
                                                        }
                                                    }
                                                    // A null result, possible when only a contact style
                                                    // exists and has no screen-on setting, also counts
                                                    // as not allowed.
                                                    if (screenOn == null || !screenOn) {
                                                        displayable = false;
                                                    }
                                                }
                                                // With DND on, the notification is skipped if its
                                                // contact, app or baseline setting turns it off
                                                // under DND; a null setting counts as allowed.
                                                if (dndIsOn) {
                                                    Boolean disableWithDND = null;
                                                    if (appInfo == null && contactStyle == null) {
                                                        disableWithDND = getConstants().getPrefBoolean(getConstants().BASELINE_DND, false);
                                                    } else {
                                                        if (contactStyle != null) {
                                                            disableWithDND = contactStyle.isDisableWithDND();
                                                        }
                                                        if (disableWithDND == null && appInfo != null) {
                                                            disableWithDND = appInfo.isDisableWithDND();
                                                        }
                                                    }
                                                    if (disableWithDND != null && disableWithDND) {
                                                        displayable = false;
                                                    }
                                                }
                                                // The walk ends either on an allowed entry or on
                                                // reaching the starting entry with displayable still
                                                // false; in the second case nothing can be shown.
                                                if (!displayable && firstIndex == notificationIndex) {
                                                    checkedAll = true;
                                                }
                                            } while (!displayable && !checkedAll);
                                            if (checkedAll) {
                                                // toggleNotification cancels the loop and removes
                                                // the view; returning skips the add below.
                                                toggleNotification(false, false);
                                                return;
                                            }
                                            // The list may have shrunk since the walk; an
                                            // out-of-range index falls back to entry 0 or to the
                                            // baseline look.
                                            try {
                                                setBaselineProperties(notificationObjects.get(notificationIndex));
                                            } catch (IndexOutOfBoundsException ignore) {

                                                notificationIndex = 0;

                                                if (notificationObjects.isEmpty()) {
                                                    setBaselineProperties(null);
                                                } else {
                                                    try {
                                                        setBaselineProperties(notificationObjects.get(notificationIndex));
                                                    } catch (IndexOutOfBoundsException ignore2) {
                                                    }
                                                }
                                            }
                                            // Applies the new notification's look before the view
                                            // is added.
                                            updateLedShapeAndColor();
                                        }
                                    }
                                }
                            }

                            // Restarts the animation from its first frame for each show phase.
                            if (ledViewAnimatedDrawable != null) {
                                try {
                                    ledViewAnimatedDrawable.reset();
                                    ledViewAnimatedDrawable.start();
                                } catch (Exception ignore) {
                                }
                            }
                            addViewToWindowManager(notificationLEDView);
                        }
                    }).start();
                } else {

                    // Hiding stops and rewinds the animation, so the next show starts from the
                    // first frame.
                    if (ledViewAnimatedDrawable != null) {
                        try {
                            ledViewAnimatedDrawable.setVisible(false, true);
                            ledViewAnimatedDrawable.stop();
                            ledViewAnimatedDrawable.reset();
                        } catch (Exception ignore) {
                        }
                    }

                    // Cleared before removal so the animation-end callback does not re-add the
                    // view.
                    ledDisplaying = false;
                    removeView(notificationLEDView, "notificationLEDView");

                    // With the screen on, this indicator's lock flag is cleared and set again: the
                    // locks drop only if no other indicator holds them, and are then acquired
                    // again.
                    if (interactive) {
                        releaseWakeLock(true, false, false, false);
                        acquireWakeLock(true, false, false, false);
                    }
                }
                // Example: show 1 and hide 3 give one second on and three seconds off.
                serviceHandler.postDelayed(this, (interval * 1000L));
            }
        };

        // Charging loop for non-dots shapes, alternating show and hide with the charging
        // intervals.
        this.chargingRunnable = new Runnable() {

            @Override
            public void run() {

                boolean interactive = powerManager.isInteractive();
                int interval = propertyChargingHideInterval;

                if (chargingViewLayout.getParent() == null) {

                    chargingDisplaying = true;

                    if (chargingViewAnimatedDrawable != null) {
                        try {
                            chargingViewAnimatedDrawable.reset();
                            chargingViewAnimatedDrawable.start();
                        } catch (Exception ignore) {
                        }
                    }
                    int color = Color.RED;
                    try {
                        color = propertyChargingColor;
                    } catch (IllegalArgumentException ignore) {
                    }
                    // Circle and rectangle are repainted through the shared shape; image shapes
                    // get the colour as a filter with no background.
                    if (propertyChargingShape.equals(getConstants().CIRCLE) || propertyChargingShape.equals(getConstants().RECTANGLE)) {
                        chargingShape.setColor(color);
                        chargingView.setBackground(chargingShape);
                    } else {
                        chargingView.setBackground(null);
                        chargingView.setColorFilter(color);
                    }
                    addViewToWindowManager(chargingViewLayout);
                    interval = propertyChargingShowInterval;
                } else {

                    if (chargingViewAnimatedDrawable != null) {
                        try {
                            chargingViewAnimatedDrawable.setVisible(false, true);
                            chargingViewAnimatedDrawable.stop();
                            chargingViewAnimatedDrawable.reset();
                        } catch (Exception ignore) {
                        }
                    }
                    chargingDisplaying = false;
                    removeView(chargingViewLayout, "chargingViewLayout");

                    if (interactive) {
                        releaseWakeLock(false, true, false, false);
                        acquireWakeLock(false, true, false, false);
                    }
                }
                // The interval is in seconds; the hide interval is used unless this tick showed
                // the view.
                serviceHandler.postDelayed(this, (interval * 1000L));
            }
        };

        // Fully-charged loop for non-dots shapes, same pattern as the charging loop.
        this.fullyChargedRunnable = new Runnable() {

            @Override
            public void run() {

                boolean interactive = powerManager.isInteractive();
                int interval = propertyChargedHideInterval;

                if (chargedViewLayout.getParent() == null) {

                    chargedDisplaying = true;

                    if (chargedViewAnimatedDrawable != null) {
                        try {
                            chargedViewAnimatedDrawable.reset();
                            chargedViewAnimatedDrawable.start();
                        } catch (Exception ignore) {
                        }
                    }
                    // During a preview the background and colour set by updateChargedShapeAndColor
                    // are left untouched.
                    if (!fullyChargedPreviewDisplaying) {
                        chargedShape.setColor(propertyFullyChargedColor);
                        if (propertyChargedShape.equals(getConstants().CIRCLE) || propertyChargedShape.equals(getConstants().RECTANGLE)) {
                            chargedView.setBackground(chargedShape);
                        } else {
                            chargedView.setBackground(null);
                        }
                    }
                    addViewToWindowManager(chargedViewLayout);
                    interval = propertyChargedShowInterval;
                } else {

                    if (chargedViewAnimatedDrawable != null) {
                        try {
                            chargedViewAnimatedDrawable.setVisible(false, true);
                            chargedViewAnimatedDrawable.stop();
                            chargedViewAnimatedDrawable.reset();
                        } catch (Exception ignore) {
                        }
                    }
                    chargedDisplaying = false;
                    removeView(chargedViewLayout, "chargedViewLayout");

                    if (interactive) {
                        releaseWakeLock(false, false, true, false);
                        acquireWakeLock(false, false, true, false);
                    }
                }
                serviceHandler.postDelayed(this, (interval * 1000L));
            }
        };

        // Low-battery loop, same pattern; it covers every low-battery shape.
        this.lowBatteryRunnable = new Runnable() {

            @Override
            public void run() {

                boolean interactive = powerManager.isInteractive();
                int interval = propertyLowBatteryHideInterval;

                if (lowBatteryViewLayout.getParent() == null) {

                    lowBatteryDisplaying = true;

                    if (lowBatteryViewAnimatedDrawable != null) {
                        try {
                            lowBatteryViewAnimatedDrawable.reset();
                            lowBatteryViewAnimatedDrawable.start();
                        } catch (Exception ignore) {
                        }
                    }
                    // During a preview the styling from updateLowBatteryShapeAndColor is kept.
                    if (!lowBatteryPreviewDisplaying) {
                        lowBatteryShape.setColor(propertyLowBatteryColor);
                        if (propertyLowBatteryShape.equals(getConstants().CIRCLE) || propertyLowBatteryShape.equals(getConstants().RECTANGLE)) {
                            lowBatteryView.setBackground(lowBatteryShape);
                        } else {
                            lowBatteryView.setBackground(null);
                        }
                    }
                    addViewToWindowManager(lowBatteryViewLayout);
                    interval = propertyLowBatteryShowInterval;
                } else {

                    if (lowBatteryViewAnimatedDrawable != null) {
                        try {
                            lowBatteryViewAnimatedDrawable.setVisible(false, true);
                            lowBatteryViewAnimatedDrawable.stop();
                            lowBatteryViewAnimatedDrawable.reset();
                        } catch (Exception ignore) {
                        }
                    }
                    lowBatteryDisplaying = false;
                    removeView(lowBatteryViewLayout, "lowBatteryViewLayout");

                    if (interactive) {
                        releaseWakeLock(false, false, false, true);
                        acquireWakeLock(false, false, false, true);
                    }
                }
                serviceHandler.postDelayed(this, (interval * 1000L));
            }
        };

        // Charging-dots animation in eight steps: states 0 to 3 add dot windows 1 to 4 one per
        // tick, 4 to 7 remove them in the same order, then the cycle repeats.
        chargingDotsRunnable = new Runnable() {

            @Override
            public void run() {

                boolean interactive = powerManager.isInteractive();
                RelativeLayout chargingDotsView = null;

                if (chargingRunningState == 0) {

                    chargingDotsView = chargingDotsView1;
                } else if (chargingRunningState == 1) {

                    chargingDotsView = chargingDotsView2;
                } else if (chargingRunningState == 2) {

                    chargingDotsView = chargingDotsView3;
                } else if (chargingRunningState == 3) {

                    chargingDotsView = chargingDotsView4;
                } else if (chargingRunningState == 4) {

                    removeView(chargingDotsView1, "chargingDotsView1");
                } else if (chargingRunningState == 5) {

                    removeView(chargingDotsView2, "chargingDotsView2");
                } else if (chargingRunningState == 6) {

                    removeView(chargingDotsView3, "chargingDotsView3");
                } else if (chargingRunningState == 7) {

                    removeView(chargingDotsView4, "chargingDotsView4");
                    // After the last dot is removed, with the screen on, the charging lock flag is
                    // cleared and set again, as in the other loops.
                    if (interactive) {
                        releaseWakeLock(false, true, false, false);
                        acquireWakeLock(false, true, false, false);
                    }
                }
                if (chargingDotsView != null) {
                    addViewToWindowManager(chargingDotsView);
                }
                // Example: state 7 becomes 8 and wraps to 0, so the next tick adds dot 1 again.
                chargingRunningState = (chargingRunningState + 1);
                chargingRunningState = (chargingRunningState == 8) ? 0 : chargingRunningState;
                // Speed is tenths of a second per step: speed 10 gives 1000 ms, speed 3 gives 300
                // ms.
                serviceHandler.postDelayed(this, (int) (((float) propertyChargingSpeed / 10.0f) * 1000));
            }
        };

        // Fully-charged dots blink their single window on and off each tick, at a rate taken from
        // the fully-charged speed.
        fullyChargedDotsRunnable = new Runnable() {

            @Override
            public void run() {

                boolean interactive = powerManager.isInteractive();
                if (fullyChargedDotsView.getParent() == null) {

                    addViewToWindowManager(fullyChargedDotsView);
                } else {
                    removeView(fullyChargedDotsView, "fullyChargedDotsView");
                    if (interactive) {
                        releaseWakeLock(false, false, true, false);
                        acquireWakeLock(false, false, true, false);
                    }
                }
                // Same tenths-of-a-second rule: speed 5 gives a 500 ms step.
                serviceHandler.postDelayed(this, (int) (((float) propertyFullyChargedSpeed / 10.0f) * 1000));
            }
        };
    }

    /**
     * Creates each wake lock once; later calls keep the existing objects.
     */
    private void createWakeLock() {

        if (this.wakeLock == null) {

            // A partial lock that also turns the screen on when acquired; it is acquired without a
            // timeout and held until releaseWakeLock frees it.
            this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "LEDMeKnow::LEDWakelockTag");
        }
        if (this.wakeLock2 == null) {

            // Raw flag value, combines hidden framework wake lock flags
            this.wakeLock2 = this.powerManager.newWakeLock(1073741952, "LEDMeKnow::LEDWakelock2Tag");
        }
    }

    /**
     * Sets the flag of each indicator passed as true and acquires both locks if they are not held.
     * The locks are not counted: one release frees them, which is why releaseWakeLock checks all
     * four flags first.
     */
    private void acquireWakeLock(boolean ledOn, boolean chargingOn, boolean chargedOn, boolean lowBattery) {

        if (ledOn) {
            this.wakeLockLED = true;
        }
        if (chargingOn) {
            this.wakeLockCharging = true;
        }
        if (chargedOn) {
            this.wakeLockCharged = true;
        }
        if (lowBattery) {
            this.wakeLockLowBattery = true;
        }
        // Ensures the locks exist even if this runs before onServiceConnected created them.
        createWakeLock();
        if (this.wakeLock != null && !this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
        if (this.wakeLock2 != null && !this.wakeLock2.isHeld()) {
            this.wakeLock2.acquire();
        }
    }

    /**
     * Clears the flags passed as true and frees both locks only when no indicator still wants
     * them.
     */
    private void releaseWakeLock(boolean ledOff, boolean chargingOff, boolean chargedOff, boolean lowBattery) {

        if (ledOff) {
            this.wakeLockLED = false;
        }
        if (chargingOff) {
            this.wakeLockCharging = false;
        }
        if (chargedOff) {
            this.wakeLockCharged = false;
        }
        if (lowBattery) {
            this.wakeLockLowBattery = false;
        }
        // Example: if the LED and charging flags are set, releasing the LED leaves charging set,
        // so both locks stay held.
        if (!this.wakeLockLED && !this.wakeLockCharging && !this.wakeLockCharged && !this.wakeLockLowBattery) {
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                try {
                    this.wakeLock.release();
                } catch (Exception ignore) {
                }
            }
            if (this.wakeLock2 != null && this.wakeLock2.isHeld()) {
                try {
                    this.wakeLock2.release();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
