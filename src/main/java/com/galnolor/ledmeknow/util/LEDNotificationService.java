/*
 * Draws overlay windows while the screen is off: a blinking notification dot, an optional shade
 * that hides the always-on display, and dot animations for charging and fully charged.
 * onServiceConnected loads the stored settings into fields, inflates every view once, builds
 * self-rescheduling Runnables and registers one broadcast receiver. That receiver drives
 * everything else: setting broadcasts update fields or toggle previews, screen-off takes a partial
 * wake lock, starts the shade and battery animations and asks for the latest notification color,
 * the color reply starts or stops the blinking, and screen-on removes it all. The toggles and
 * Runnables share one Handler and a set of running flags, and each start path checks its flag so a
 * Runnable is not posted twice.
 */
package com.galnolor.ledmeknow.util;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.galnolor.ledmeknow.R;

/**
 * Accessibility service used for its overlay window type; it does no work on accessibility events
 * and reacts only to broadcasts.
 */
public class LEDNotificationService extends AccessibilityService {
    private String TAG = this.getClass().getSimpleName();

    private WindowManager windowManager;
    /**
     * The same LayoutParams object that ledView already holds, changed in place and set back by
     * updateLedSizeAndPosition.
     */
    private ViewGroup.LayoutParams ledViewLayoutParams;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Shared by every addView call: a full-screen accessibility overlay that never takes focus or
     * touches, so input reaches the apps underneath.
     */
    private WindowManager.LayoutParams params;

    private RelativeLayout notificationLEDView;
    private RelativeLayout aodShadeView;
    /**
     * While the shade runs, this view is removed and added again every second by
     * invisibleDisplayRunnable.
     */
    private RelativeLayout invisibleDisplay;
    private View ledView;

    /**
     * Four copies of one layout, each added as its own window, so the dots can appear and
     * disappear one at a time.
     */
    private RelativeLayout chargingView1;
    private RelativeLayout chargingView2;
    private RelativeLayout chargingView3;
    private RelativeLayout chargingView4;

    private View chargingDot1;
    private View chargingDot2;
    private View chargingDot3;
    private View chargingDot4;

    /**
     * One window holding all four fully charged dots, so they blink together as one unit.
     */
    private RelativeLayout fullyChargedView;

    private View fullyChargedDot1;
    private View fullyChargedDot2;
    private View fullyChargedDot3;
    private View fullyChargedDot4;

    private AccessibilityServiceReceiver accessibilityServiceReceiver;
    /**
     * Each Runnable is posted to this Handler and stopped with removeCallbacks on it. The service
     * is constructed on the main thread, so the Runnables run on the same thread as the receiver.
     */
    private final Handler serviceHandler = new Handler();
    private Runnable ledServiceRunnable;
    private Runnable invisibleDisplayRunnable;
    private Runnable chargingRunnable;
    private Runnable fullyChargedRunnable;

    // Shared Preference values
    final private String propertyChangeActionString = "com.galnolor.ledmeknow.PROPERTY_CHANGE";
    /**
     * Used for the color replies this service receives and for the color request it sends on
     * screen-off.
     */
    final private String notificationServiceActionString = "com.galnolor.ledmeknow.NOTIFICATION_SERVICE";
    /**
     * Starts true so the first SCREEN_OFF is handled; later SCREEN_OFF broadcasts are ignored
     * until SCREEN_ON sets it back.
     */
    private boolean screenOn = true;
    private boolean propertyEnabled;
    private boolean propertyHideAOD;
    private boolean propertyChargingEnabled;
    private boolean propertyFullyChargedEnabled;
    /**
     * Both intervals are in seconds and are multiplied by 1000 when posted, so 2 and 3 give 2000
     * ms visible and 3000 ms hidden.
     */
    private int propertyShowInterval;
    private int propertyHideInterval;
    private int propertyWidth;
    private int propertyHeight;
    private int propertyLeft;
    private int propertyTop;
    private String propertyShape;
    private int propertyRadius;
    private String propertyDefaultColor;
    private String propertyColor;
    private String propertyStrokeColor;
    private int propertyStrokeWidth;
    private String propertyChargingColor;
    private String propertyFullyChargedColor;
    /**
     * Seconds per animation step, turned into milliseconds when posted: 1.0f gives 1000 ms and
     * 0.5f gives 500 ms.
     */
    private float propertyChargingSpeed;
    private float propertyFullyChargedSpeed;

    // States
    private boolean previewDisplaying;
    /**
     * While a preview flag is set, battery broadcasts leave that animation alone, so the preview
     * isn't stopped by the real battery state.
     */
    private boolean chargingPreviewDisplaying;
    private boolean fullyChargedPreviewDisplaying;
    private boolean notificationRunnableRunning = false;
    private boolean aodShadeRunning = false;
    private boolean fullyChargedRunning = false;
    /**
     * -1 means the charging animation is stopped; 0 to 7 is the next step chargingRunnable will
     * perform.
     */
    private int chargingRunningState = -1;

    // Remember the drawables
    private GradientDrawable ledShape = new GradientDrawable();
    private GradientDrawable chargingShape = new GradientDrawable();
    private GradientDrawable fullyChargedShape = new GradientDrawable();

    /**
     * Runs once the system binds the service. The settings must be read and the views and
     * Runnables built here before any broadcast arrives, because every toggle uses them.
     */
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    @Override
    protected void onServiceConnected() {
        // The second argument of each getter is used only when nothing has been stored yet under
        // that key.
        SharedPreferences sharedPreferences = getSharedPreferences("com.galnolor.ledmeknow", MODE_PRIVATE);
        propertyEnabled = sharedPreferences.getBoolean("enabled", false);
        propertyHideAOD = sharedPreferences.getBoolean("hideaod", false);
        propertyChargingEnabled = sharedPreferences.getBoolean("charging_enabled", true);
        propertyFullyChargedEnabled = sharedPreferences.getBoolean("fully_charged_enabled", true);
        propertyShowInterval = sharedPreferences.getInt("led_show_interval", 2);
        propertyHideInterval = sharedPreferences.getInt("led_hide_interval", 3);
        propertyWidth = sharedPreferences.getInt("width", 150);
        propertyHeight = sharedPreferences.getInt("height", 150);
        propertyLeft = sharedPreferences.getInt("left", 1219);
        propertyTop = sharedPreferences.getInt("top", 17);
        propertyShape = sharedPreferences.getString("shape", "circle");
        propertyRadius = sharedPreferences.getInt("radius", 0);
        // Integer.toHexString(Color.BLUE) gives "ff0000ff" with no '#'. updateLedShapeAndColor
        // adds the '#' before parsing.
        propertyDefaultColor = sharedPreferences.getString("defaultcolor", Integer.toHexString(Color.BLUE));
        propertyColor = sharedPreferences.getString("color", propertyDefaultColor);
        propertyStrokeColor = sharedPreferences.getString("strokecolor", Integer.toHexString(Color.TRANSPARENT));
        propertyStrokeWidth = sharedPreferences.getInt("strokewidth", 0);
        propertyChargingColor = sharedPreferences.getString("charging_color", "#FF0000");
        propertyFullyChargedColor = sharedPreferences.getString("fully_charged_color", "#00FF00");
        propertyChargingSpeed = sharedPreferences.getFloat("charging_speed", 1.0f);
        propertyFullyChargedSpeed = sharedPreferences.getFloat("fully_charged_speed", 1.0f);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // Main params for the windows
        params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the layout root gets no parent layout params; each window
        // takes its layout from params when it is added.
        notificationLEDView = (RelativeLayout) li.inflate(R.layout.notification_led_view, null);

        aodShadeView = (RelativeLayout) li.inflate(R.layout.aod_shade_view, null);
        invisibleDisplay = (RelativeLayout) li.inflate(R.layout.invisible_display, null);

        // LED view
        ledView = notificationLEDView.findViewById(R.id.ledView);
        ledViewLayoutParams = ledView.getLayoutParams();
        // ledView is not attached yet, so the X and Y set by this call wait for the view's first
        // layout after it is added to a window.
        updateLedSizeAndPosition();

        // Charging Views
        chargingView1 = (RelativeLayout) li.inflate(R.layout.charging_view, null);
        chargingView2 = (RelativeLayout) li.inflate(R.layout.charging_view, null);
        chargingView3 = (RelativeLayout) li.inflate(R.layout.charging_view, null);
        chargingView4 = (RelativeLayout) li.inflate(R.layout.charging_view, null);
        fullyChargedView = (RelativeLayout) li.inflate(R.layout.fully_charged_view, null);

        // 10dp in pixels plus 0.5. With a density of 3.0 this is 30.5 px, so the four dots sit at
        // -91.5, -30.5, 30.5 and 91.5 px, 61 px apart.
        float margin = 0.5f + (10f * getApplicationContext().getResources().getDisplayMetrics().density); // 10dp multiplied by device density

        chargingDot1 = chargingView1.findViewById(R.id.chargingDot);
        chargingDot2 = chargingView2.findViewById(R.id.chargingDot);
        chargingDot3 = chargingView3.findViewById(R.id.chargingDot);
        chargingDot4 = chargingView4.findViewById(R.id.chargingDot);

        // Let's set each charging view a little offset
        chargingDot1.setX(-margin * 3);
        chargingDot2.setX(-margin);
        chargingDot3.setX(margin);
        chargingDot4.setX(margin * 3);

        fullyChargedDot1 = fullyChargedView.findViewById(R.id.chargedDot1);
        fullyChargedDot2 = fullyChargedView.findViewById(R.id.chargedDot2);
        fullyChargedDot3 = fullyChargedView.findViewById(R.id.chargedDot3);
        fullyChargedDot4 = fullyChargedView.findViewById(R.id.chargedDot4);

        // Runnables
        ledServiceRunnable = new Runnable() {
            @Override
            public void run() {
                int showHideInterval = propertyHideInterval;
                // A view only has a window token while it is attached to a window, so this tells
                // whether the LED is currently shown.
                boolean notificationViewAdded = (notificationLEDView.getWindowToken() != null);
                if (!notificationViewAdded) {
                    // Add
                    addViewToWindowManager(notificationLEDView);

                    showHideInterval = propertyShowInterval;
                } else {
                    // Remove
                    try {
                        // removeViewImmediate throws IllegalArgumentException for a view that is
                        // not attached. It is caught so the loop keeps rescheduling.
                        windowManager.removeViewImmediate(notificationLEDView);
                    } catch (IllegalArgumentException ignored) {
                        Log.d(TAG, "Couldn't remove notificationLEDView");
                    }
                }

                // Call this runnable again after a delay
                serviceHandler.postDelayed(this, showHideInterval * 1000);
            }
        };

        // Runs an 8-step cycle: dots 1 to 4 appear one per step, then disappear in the same order.
        // At speed 1.0 the first dot shows at once, all four are visible after 3 s, and the row is
        // empty again after 7 s before the cycle repeats.
        chargingRunnable = new Runnable() {
            @Override
            public void run() {
                // States 0-3 add the dots one by one, states 4-7 remove them again

                RelativeLayout viewToAdd = null;

                if (chargingRunningState == 0) {
                    viewToAdd = chargingView1;
                } else if (chargingRunningState == 1) {
                    viewToAdd = chargingView2;
                } else if (chargingRunningState == 2) {
                    viewToAdd = chargingView3;
                } else if (chargingRunningState == 3) {
                    viewToAdd = chargingView4;
                }  else if (chargingRunningState == 4) {
                    // Remove
                    try {
                        windowManager.removeViewImmediate(chargingView1);
                    } catch (IllegalArgumentException ignored) {
                        Log.d(TAG, "Couldn't remove chargingView1");
                    }
                } else if (chargingRunningState == 5) {
                    // Remove
                    try {
                        windowManager.removeViewImmediate(chargingView2);
                    } catch (IllegalArgumentException ignored) {
                        Log.d(TAG, "Couldn't remove chargingView2");
                    }
                } else if (chargingRunningState == 6) {
                    // Remove
                    try {
                        windowManager.removeViewImmediate(chargingView3);
                    } catch (IllegalArgumentException ignored) {
                        Log.d(TAG, "Couldn't remove chargingView3");
                    }
                } else if (chargingRunningState == 7) {
                    // Remove
                    try {
                        windowManager.removeViewImmediate(chargingView4);
                    } catch (IllegalArgumentException ignored) {
                        Log.d(TAG, "Couldn't remove chargingView4");
                    }
                }

                // Only states 0 to 3 set viewToAdd; the removal states leave it null.
                if (viewToAdd != null && windowManager != null) {
                    addViewToWindowManager(viewToAdd);
                }

                chargingRunningState++;
                // Wraps 8 back to 0, so the state stays within 0 to 7 while running and -1 stays
                // reserved for stopped.
                chargingRunningState = chargingRunningState == 8 ? 0 : chargingRunningState;

                // Call this runnable again after a delay
                serviceHandler.postDelayed(this, (int)(propertyChargingSpeed * 1000));
            }
        };

        // Blinks the whole fully charged group. Each run toggles whether the view is attached and
        // posts again after the fully charged speed, so at 1.0 the dots are on 1 s and off 1 s.
        fullyChargedRunnable = new Runnable() {
            @Override
            public void run() {
                boolean notificationViewAdded = (fullyChargedView.getWindowToken() != null);
                if (!notificationViewAdded) {
                    // Add
                    addViewToWindowManager(fullyChargedView);

                } else {
                    // Remove
                    try {
                        windowManager.removeViewImmediate(fullyChargedView);
                    } catch (IllegalArgumentException ignored) {
                        Log.d(TAG, "Couldn't remove fullyChargedView");
                    }
                }

                // Call this runnable again after a delay
                serviceHandler.postDelayed(this, (int)(propertyFullyChargedSpeed * 1000));
            }
        };

        // Detaches and reattaches invisibleDisplay once per second while the shade runs. Both
        // calls share one try, so when the removal throws, the add is skipped for that tick and
        // the view stays detached until a later removal succeeds.
        invisibleDisplayRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeViewImmediate(invisibleDisplay);
                    addViewToWindowManager(invisibleDisplay);
                } catch (IllegalArgumentException ignored) {
                    Log.d(TAG, "Couldn't remove invisibleDisplay");
                }

                // Call this runnable again after a delay
                serviceHandler.postDelayed(this, 1000);
            }
        };

        // Receivers
        if (accessibilityServiceReceiver == null) {
            accessibilityServiceReceiver = new AccessibilityServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(propertyChangeActionString);
            intentFilter.addAction(notificationServiceActionString);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            // SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime like this one.
            // BATTERY_CHANGED is sticky, so the current battery state is delivered right after
            // registration.
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // RECEIVER_NOT_EXPORTED accepts this app's own broadcasts and system broadcasts, but
            // not broadcasts from other apps; before Android 13 it takes the app's own receiver
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(accessibilityServiceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(this, accessibilityServiceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    /**
     * Starts or stops the LED blinking that follows the latest notification color. Starting does
     * nothing when the feature is disabled or the blinking is already running. It adds the LED at
     * once and posts ledServiceRunnable after the show interval, so the first run removes it.
     * Stopping always clears the flag, cancels the Runnable and removes the view, whatever its
     * current state.
     */
    private void toggleNotification(boolean enableElseDisable) {
        if (enableElseDisable) {

            if (!propertyEnabled)
                return;

            // Ensure only one instance at a time
            if (!notificationRunnableRunning) {

                notificationRunnableRunning = true;

                // Add the view for the first time
                if (notificationLEDView.getWindowToken() == null) {
                    // Adding an attached view again would throw, so the window token is checked
                    // first.
                    addViewToWindowManager(notificationLEDView);
                }

                // Run the service
                serviceHandler.postDelayed(ledServiceRunnable, propertyShowInterval * 1000);
            }
        } else {
            notificationRunnableRunning = false;

            // Stop LED
            if (ledServiceRunnable != null)
                serviceHandler.removeCallbacks(ledServiceRunnable);

            try {
                // The NullPointerException catch below lets teardown run even when
                // onServiceConnected never set the fields.
                windowManager.removeViewImmediate(notificationLEDView);
            } catch (IllegalArgumentException ignored) {
                Log.d(TAG, "Couldn't remove notificationLEDView");
            } catch (NullPointerException ignored) {}
        }
    }

    /**
     * Shows the shade only when the LED feature and the hide-AOD setting are both on. The shade
     * goes in before invisibleDisplay, and the first refresh runs 500 ms later and then every
     * second.
     */
    private void toggleAODShade(boolean enableElseDisable) {
        if (enableElseDisable) {

            if (!propertyEnabled || !propertyHideAOD)
                return;

            // Ensure only one instance at a time
            if (!aodShadeRunning) {

                // Add the view for the first time
                addViewToWindowManager(aodShadeView);
                // The aodShadeRunning flag checked above is the only thing that prevents these two
                // views from being added twice.
                addViewToWindowManager(invisibleDisplay);

                aodShadeRunning = true;

                // Run the service
                serviceHandler.postDelayed(invisibleDisplayRunnable, 500);
            }
        } else {
            aodShadeRunning = false;

            // Stop animations
            if (invisibleDisplayRunnable != null)
                serviceHandler.removeCallbacks(invisibleDisplayRunnable);

            // Remove
            try {
                // Both removals share one try, so a failure removing aodShadeView skips the
                // removal of invisibleDisplay.
                windowManager.removeViewImmediate(aodShadeView);
                windowManager.removeViewImmediate(invisibleDisplay);
            } catch (IllegalArgumentException ignored) {
                Log.d(TAG, "Couldn't remove aodShadeView");
            } catch (NullPointerException ignored) {}
        }
    }

    /**
     * Starts the charging animation, or stops it when asked to or when charging animations are
     * turned off. For example, a broadcast that passes true while propertyChargingEnabled is
     * false, with the animation running, falls through to the stop branch. A non-preview start is
     * refused while the screen is interactive, so real charging only animates with the screen off.
     */
    private void toggleCharging(boolean enableElseDisable, boolean fromPreviewButton) {
        if (enableElseDisable && propertyChargingEnabled) {

            // Ensure only one instance at a time
            if (chargingRunningState != -1)
                return;

            if (!fromPreviewButton && powerManager.isInteractive())
                return;

            // The style is reapplied on every start so a changed charging color takes effect.
            updateChargingStyle();

            // Start at index 0
            chargingRunningState = 0;

            // Run the service
            serviceHandler.postDelayed(chargingRunnable, 0);
        } else if (chargingRunningState != -1) {
            chargingRunningState = -1;

            // Stop charging animations
            if (chargingRunnable != null)
                serviceHandler.removeCallbacks(chargingRunnable);

            // Remove
            try {
                // Each removal has its own try because the cycle may stop at any step. At state 2
                // only views 1 and 2 are attached, and removing 3 and 4 throws.
                windowManager.removeViewImmediate(chargingView1);
            } catch (IllegalArgumentException ignored) {
                Log.d(TAG, "Couldn't remove chargingView1");
            }

            try {
                windowManager.removeViewImmediate(chargingView2);
            } catch (IllegalArgumentException ignored) {
                Log.d(TAG, "Couldn't remove chargingView2");
            }

            try {
                windowManager.removeViewImmediate(chargingView3);
            } catch (IllegalArgumentException ignored) {
                Log.d(TAG, "Couldn't remove chargingView3");
            }

            try {
                windowManager.removeViewImmediate(chargingView4);
            } catch (IllegalArgumentException ignored) {
                Log.d(TAG, "Couldn't remove chargingView4");
            }
        }
    }

    /**
     * Works like toggleCharging for the fully charged group, using a boolean instead of a step
     * counter. It starts only when enabled and not already running, and a non-preview start needs
     * the screen off.
     */
    private void toggleFullyCharged(boolean enableElseDisable, boolean fromPreviewButton) {
        if (enableElseDisable && propertyFullyChargedEnabled) {

            // Ensure only one instance at a time
            if (fullyChargedRunning)
                return;

            if (!fromPreviewButton && powerManager.isInteractive())
                return;

            updateFullyChargedStyle();

            fullyChargedRunning = true;

            // Run the service
            serviceHandler.postDelayed(fullyChargedRunnable, 0);
        } else if (fullyChargedRunning) {
            fullyChargedRunning = false;

            // Stop animations
            if (fullyChargedRunnable != null)
                serviceHandler.removeCallbacks(fullyChargedRunnable);

            // Remove
            try {
                windowManager.removeViewImmediate(fullyChargedView);
            } catch (IllegalArgumentException ignored) {
                Log.d(TAG, "Couldn't remove fullyChargedView");
            }
        }
    }

    /**
     * Every window uses the shared params. A BadTokenException is swallowed, but adding a view
     * that is already attached throws IllegalStateException, so callers check the window token or
     * a running flag before calling this.
     */
    private void addViewToWindowManager(View v) {
        try {
            windowManager.addView(v, params);
        } catch (WindowManager.BadTokenException ignore) {}
    }

    /**
     * Rebuilds ledShape from the current settings. Only "circle" and "rectangle" change the shape,
     * and any other value keeps the previous one. The corner radius is applied only to rectangles.
     * The preview uses the default color instead of the notification color, and a color string
     * that Color.parseColor rejects leaves the drawable's previous color.
     */
    private void updateLedShapeAndColor() {
        // Set the shape
        if (propertyShape.equals("circle")) {
            ledShape.setShape(GradientDrawable.OVAL);
        } else if (propertyShape.equals("rectangle")) {
            ledShape.setShape(GradientDrawable.RECTANGLE);
            ledShape.setCornerRadius(propertyRadius);
        }

        // Make sure the color strings start with '#'
        propertyColor = propertyColor.charAt(0) == '#' ? propertyColor : "#" + propertyColor;
        propertyDefaultColor = propertyDefaultColor.charAt(0) == '#' ? propertyDefaultColor : "#" + propertyDefaultColor;
        propertyStrokeColor = propertyStrokeColor.charAt(0) == '#' ? propertyStrokeColor : "#" + propertyStrokeColor;

        String colorString = previewDisplaying ? propertyDefaultColor : propertyColor;

        try {
            ledShape.setColor(Color.parseColor(colorString));
        } catch (IllegalArgumentException ignored){} // Invalid color string

        try {
            ledShape.setStroke(propertyStrokeWidth,Color.parseColor(propertyStrokeColor));
        } catch (IllegalArgumentException ignored){} // Invalid color string

        // The same drawable object is set each time, so its new shape and color show on the LED.
        ledView.setBackground(ledShape);

        updateLedSizeAndPosition();
    }

    /**
     * Width, height, left and top are all in pixels. The size goes in now, and the position is
     * applied in a one-shot layout listener once the resized view has been laid out.
     */
    private void updateLedSizeAndPosition() {
        ledViewLayoutParams.width = propertyWidth;
        ledViewLayoutParams.height = propertyHeight;
        ledView.setLayoutParams(ledViewLayoutParams);

        // The resize isn't applied immediately, so set X and Y once the next layout pass is done
        ledView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once per call. Calls made while the
                // view is detached each leave a listener pending, and each one reads the fields
                // when it finally fires.
                ledView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ledView.setX(propertyLeft);
                ledView.setY(propertyTop);
            }
        });
    }

    /**
     * Colors the one shared oval used by all four charging dots. An unparseable color leaves its
     * previous color.
     */
    private void updateChargingStyle() {
        chargingShape.setShape(GradientDrawable.OVAL);
        try {
            chargingShape.setColor(Color.parseColor(propertyChargingColor));
        } catch (IllegalArgumentException ignored){} // Invalid color string

        chargingDot1.setBackground(chargingShape);
        chargingDot2.setBackground(chargingShape);
        chargingDot3.setBackground(chargingShape);
        chargingDot4.setBackground(chargingShape);
    }

    /**
     * Same as updateChargingStyle, for the shared oval behind the four fully charged dots.
     */
    private void updateFullyChargedStyle() {
        fullyChargedShape.setShape(GradientDrawable.OVAL);
        try {
            fullyChargedShape.setColor(Color.parseColor(propertyFullyChargedColor));
        } catch (IllegalArgumentException ignored){} // Invalid color string

        fullyChargedDot1.setBackground(fullyChargedShape);
        fullyChargedDot2.setBackground(fullyChargedShape);
        fullyChargedDot3.setBackground(fullyChargedShape);
        fullyChargedDot4.setBackground(fullyChargedShape);
    }

    /**
     * Shows the LED in the default color so its look can be previewed. Starting is refused while
     * the LED window is already attached, for example while a notification is blinking. Stopping
     * cancels ledServiceRunnable, and the real notification blinking uses that same Runnable, so
     * it stops as well.
     */
    private void togglePreview(boolean enableElseDisable) {
        if (enableElseDisable) {
            // Ensure only one instance at a time and that the view is not already added
            if (!previewDisplaying && notificationLEDView.getWindowToken() == null) {
                // The flag is set before updateLedShapeAndColor, which reads it to choose the
                // default color over the notification color.
                previewDisplaying = true;

                // Update the propertyColor before it will be previewed
                updateLedShapeAndColor();

                // Add the view for the first time
                if (notificationLEDView.getWindowToken() == null) {
                    addViewToWindowManager(notificationLEDView);
                }

                // Run the service
                serviceHandler.postDelayed(ledServiceRunnable, propertyShowInterval * 1000);
            }
        } else {
            previewDisplaying = false;

            // Stop LED
            if (ledServiceRunnable != null)
                serviceHandler.removeCallbacks(ledServiceRunnable);

            try {
                windowManager.removeViewImmediate(notificationLEDView);
            } catch (IllegalArgumentException ignored) {
                Log.d(TAG, "Couldn't remove notificationLEDView");
            } catch (NullPointerException ignored) {}
        }
    }

    /**
     * Starts a charging preview that bypasses the screen-off check and that battery broadcasts
     * won't stop while the flag is set. Stopping goes through toggleCharging and also ends a real
     * charging animation if one is running.
     */
    private void toggleChargingPreview(boolean enableElseDisable) {
        if (enableElseDisable) {
            if (!chargingPreviewDisplaying) {
                chargingPreviewDisplaying = true;

                // fromPreviewButton = true
                toggleCharging(true, true);
            }
        } else {
            this.chargingPreviewDisplaying = false;

            toggleCharging(false, true);
        }
    }

    /**
     * Same as toggleChargingPreview, for the fully charged animation.
     */
    private void toggleFullyChargedPreview(boolean enableElseDisable) {
        if (enableElseDisable) {
            if (!fullyChargedPreviewDisplaying) {
                fullyChargedPreviewDisplaying = true;

                // fromPreviewButton = true
                toggleFullyCharged(true, true);
            }
        } else {
            fullyChargedPreviewDisplaying = false;

            toggleFullyCharged(false, true);
        }
    }

    /**
     * Runs on the main thread, like the Handler's Runnables, so the fields and flags are never
     * touched concurrently.
     */
    class AccessibilityServiceReceiver extends BroadcastReceiver {
        @SuppressLint("WakelockTimeout")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null)
                return;

            // The extras are checked as an else-if chain, so only the first matching key in this
            // order is applied. An intent carrying both width and height updates only the width.
            if (action.equals(propertyChangeActionString)) {
                // Update the changed property
                if (intent.hasExtra("enabled")) {
                    propertyEnabled = intent.getBooleanExtra("enabled", false);
                } else if (intent.hasExtra("hideaod")) {
                    propertyHideAOD = intent.getBooleanExtra("hideaod", false);
                } else if (intent.hasExtra("led_show_interval")) {
                    // A new interval applies the next time ledServiceRunnable posts itself; the
                    // delay already pending is not changed.
                    propertyShowInterval = intent.getIntExtra("led_show_interval", propertyShowInterval);// This value is in seconds
                } else if (intent.hasExtra("led_hide_interval")) {
                    propertyHideInterval = intent.getIntExtra("led_hide_interval", propertyHideInterval);// This value is in seconds
                } else if (intent.hasExtra("width")) {
                    propertyWidth = intent.getIntExtra("width", propertyWidth);
                    updateLedSizeAndPosition();
                } else if (intent.hasExtra("height")) {
                    propertyHeight = intent.getIntExtra("height", propertyHeight);
                    updateLedSizeAndPosition();
                } else if (intent.hasExtra("left")) {
                    propertyLeft = intent.getIntExtra("left", propertyLeft);
                    updateLedSizeAndPosition();
                } else if (intent.hasExtra("top")) {
                    propertyTop = intent.getIntExtra("top", propertyTop);
                    updateLedSizeAndPosition();
                } else if (intent.hasExtra("shape")) {
                    String shapeId = intent.getStringExtra("shape");
                    // A null or empty shape keeps the current one.
                    propertyShape = (shapeId == null || shapeId.equals("")) ? propertyShape : shapeId;
                    updateLedShapeAndColor();
                } else if (intent.hasExtra("radius")) {
                    propertyRadius = intent.getIntExtra("radius", 0);
                    updateLedShapeAndColor();
                } else if (intent.hasExtra("preview")) {
                    togglePreview(intent.getBooleanExtra("preview", false));
                } else if (intent.hasExtra("defaultcolor")) {
                    // Set the default color
                    propertyDefaultColor = intent.getStringExtra("defaultcolor");

                    // Set the default color as blue if the property propertyDefaultColor is not available yet
                    propertyDefaultColor = (propertyDefaultColor == null) ? Integer.toHexString(Color.BLUE) : propertyDefaultColor;

                    // If we're previewing then update color too
                    if (previewDisplaying) {
                        // togglePreview(false) detaches the LED first, so the restart passes
                        // togglePreview's window-token check and rebuilds the drawable with the
                        // new default color.
                        togglePreview(false);
                        togglePreview(true);
                    }

                } else if (intent.hasExtra("charging_enabled")) {
                    // The new value is applied by the next toggleCharging call. A running
                    // animation stops at the next battery broadcast once this is false.
                    propertyChargingEnabled = intent.getBooleanExtra("charging_enabled", true);
                } else if (intent.hasExtra("fully_charged_enabled")) {
                    propertyFullyChargedEnabled = intent.getBooleanExtra("fully_charged_enabled", true);
                } else if (intent.hasExtra("charging_preview")) {
                    toggleChargingPreview(intent.getBooleanExtra("charging_preview", false));
                } else if (intent.hasExtra("fully_charged_preview")) {
                    toggleFullyChargedPreview(intent.getBooleanExtra("fully_charged_preview", false));
                } else if (intent.hasExtra("charging_color")) {
                    // Set the charging color
                    propertyChargingColor = intent.getStringExtra("charging_color");

                    // Fall back to red if the property propertyChargingColor is not available
                    propertyChargingColor = (propertyChargingColor == null) ? "#FF0000" : propertyChargingColor;

                    // If we're previewing charging then update color too
                    if (chargingPreviewDisplaying) {
                        // Restarting the preview runs updateChargingStyle again with the new
                        // color.
                        toggleChargingPreview(false);
                        toggleChargingPreview(true);
                    }

                } else if (intent.hasExtra("fully_charged_color")) {
                    // Set the fully charged color
                    propertyFullyChargedColor = intent.getStringExtra("fully_charged_color");

                    // Fall back to green if the property propertyFullyChargedColor is not available
                    propertyFullyChargedColor = (propertyFullyChargedColor == null) ? "#00FF00" : propertyFullyChargedColor;

                    // If we're previewing fully charged then update color too
                    if (fullyChargedPreviewDisplaying) {
                        toggleFullyChargedPreview(false);
                        toggleFullyChargedPreview(true);
                    }

                } else if (intent.hasExtra("charging_speed")) {
                    // A new speed applies from the Runnable's next post onward.
                    propertyChargingSpeed = intent.getFloatExtra("charging_speed", 1f);
                } else if (intent.hasExtra("fully_charged_speed")) {
                    propertyFullyChargedSpeed = intent.getFloatExtra("fully_charged_speed", 1f);
                }
            } else if (action.equals(notificationServiceActionString)) {
                // Get the property propertyColor and update it in real time
                if (intent.hasExtra("latest_notification_color")) {
                    // Integer.toHexString of an opaque color yields eight digits, so 0xFF2196F3
                    // becomes "ff2196f3".
                    int propertyColorInt = intent.getIntExtra("latest_notification_color", -1);
                    boolean colorAvailable = propertyColorInt != -1;
                    propertyColor = colorAvailable ? Integer.toHexString(propertyColorInt) : propertyDefaultColor; // -1 (white)(default) is the flagged as Color Not Available
                    updateLedShapeAndColor();
                    // With the screen interactive, the color is only stored. With it off, a real
                    // color starts the blinking and the -1 flag stops it.
                    if (!powerManager.isInteractive())
                        toggleNotification(colorAvailable);
                }
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED) || action.equals(Intent.ACTION_POWER_CONNECTED)  || action.equals(Intent.ACTION_POWER_DISCONNECTED) ) {
                // Battery Charging
                boolean isPluggedIn = isPluggedIn();
                // Plugged in with status CHARGING runs the charging animation. Plugged in with any
                // other status, such as FULL, runs the fully charged one. While the screen is on,
                // the start calls return early, so these broadcasts can only stop an animation.
                boolean isCharging = batteryCharging();

                if (!chargingPreviewDisplaying)
                    toggleCharging(isPluggedIn && isCharging, false);

                if (!fullyChargedPreviewDisplaying)
                    toggleFullyCharged(isPluggedIn && !isCharging, false);

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (!screenOn) {
                    // Ensure this method isn't called twice
                    return;
                }

                // A partial wake lock keeps the CPU running so the Handler's Runnables still fire
                // with the screen off. It has no timeout and is released on SCREEN_ON.
                screenOn = false;

                //-- SCREEN OFF --

                // Make sure CPU is running
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LEDMeKnow::LEDWakelockTag");
                if (wakeLock != null)
                    wakeLock.acquire();

                // Stop any preview
                togglePreview(false);
                toggleChargingPreview(false);
                toggleFullyChargedPreview(false);

                // AOD
                toggleAODShade(true);

                boolean isPluggedIn = isPluggedIn();
                boolean isCharging = batteryCharging();

                // Charging & FullyCharged
                toggleCharging(isPluggedIn && isCharging, false);
                toggleFullyCharged(isPluggedIn && !isCharging, false);

                // Get latest notification color
                Intent getColorIntent = new Intent(notificationServiceActionString);
                getColorIntent.putExtra("get_latest_notification_color", true);
                getColorIntent.setPackage(getPackageName());
                sendBroadcast(getColorIntent);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen-on removes every overlay and stops every Runnable posted for them.
                screenOn = true;
                Log.d(TAG, "Screen is now ON");
                //-- SCREEN ON --

                // Release the CPU
                if (wakeLock != null)
                    wakeLock.release();

                // Remove LED
                toggleNotification(false);

                // Remove AOD
                toggleAODShade(false);

                // Remove Charging indicator
                toggleCharging(false, false);

                // Remove FullyCharged indicator
                toggleFullyCharged(false, false);
            }
        }
    }

    /**
     * registerReceiver with a null receiver only returns the sticky BATTERY_CHANGED intent without
     * registering anything. When no intent is returned, status is 0, so the result is false.
     */
    private boolean batteryCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);
        int status = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : 0;

        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * True only for AC, USB or wireless. Any other EXTRA_PLUGGED value, including 0 for unplugged,
     * or a missing battery intent, gives false.
     */
    private boolean isPluggedIn() {
        boolean isPlugged = false;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);
        int chargePlug = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : 0;
        isPlugged = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_USB  || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS );

        return isPlugged;
    }

    /**
     * Events are ignored; the service is needed only for the accessibility overlay window type.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Same teardown as onUnbind. If onUnbind already unregistered the receiver, the second
     * unregister throws IllegalArgumentException, which is caught here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        toggleNotification(false);
        toggleAODShade(false);
        toggleCharging(false, false);
        toggleFullyCharged(false, false);

        if (accessibilityServiceReceiver != null) {
            try {
                unregisterReceiver(accessibilityServiceReceiver);
            } catch (IllegalArgumentException ignored) {}
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);

        toggleNotification(false);
        toggleAODShade(false);
        toggleCharging(false, false);
        toggleFullyCharged(false, false);

        if (accessibilityServiceReceiver != null) {
            try {
                unregisterReceiver(accessibilityServiceReceiver);
            } catch (IllegalArgumentException ignored) {}
        }

        // Returning false means onRebind is not called when a client binds again.
        return false;
    }
}
