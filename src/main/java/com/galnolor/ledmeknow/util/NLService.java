/*
 * Listens to the system's notifications and works out one colour from them. The first clearable
 * notification in ranking order from an app that is not disabled supplies either its app's custom
 * colour or its own colour, and the result is -1 when no notification qualifies. The colour goes
 * out as a package-scoped broadcast on the shared action. An inner receiver on the same action
 * answers requests for the colour and updates two per-app caches, one of enabled flags and one of
 * custom colours. The caches are filled lazily from AppInfoRepository and are read by background
 * tasks as well as by the receiver, so both are synchronized maps.
 */
package com.galnolor.ledmeknow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NLService extends NotificationListenerService {

    private NLServiceReceiver nlservicereciver;
    private final String notificationServiceActionString = "com.galnolor.ledmeknow.NOTIFICATION_SERVICE";
    private AppInfoRepository appInfoRepository;
    /**
     * -1 means no notification qualified; it is reset at the start of each scan.
     */
    private int latestKnownNotificationColor = -1;

    /**
     * Colour scans run only while both flags are true: the listener is connected and notification
     * access has been granted.
     */
    private boolean listenerConnected = false;
    private boolean hasPermission = false;
    /**
     * Both caches are keyed by package name. A key that is present with a null colour means no
     * custom colour, so the repository is not asked again.
     */
    private final Map<String, Boolean> appEnabledMap = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> customColorMap = Collections.synchronizedMap(new HashMap<>());


    public NLService() { }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers the receiver and creates the repository only on the first create.
        if(nlservicereciver == null) {
            nlservicereciver = new NLServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(notificationServiceActionString);
            // The receiver is registered as not exported; before Android 13 that takes the app's
            // own receiver permission. Broadcasts still arrive because every sender targets this
            // package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(nlservicereciver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(this, nlservicereciver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            appInfoRepository = new AppInfoRepository(getApplicationContext());
        }
    }

    @Override
    public void onListenerConnected() {
        listenerConnected = true;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        updateLatestNotificationColor(rankingMap);
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap rankingMap) {
        updateLatestNotificationColor(rankingMap);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        updateLatestNotificationColor(rankingMap);
    }

    /**
     * Checks access on each event until it has been granted, and not again after that. The scan
     * itself runs off the main thread through AsyncTask.
     */
    private void updateLatestNotificationColor(final RankingMap rankingMap) {
        if(!hasPermission) {
            checkPermission();
        }

        if(listenerConnected && hasPermission) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The notifications come back in the ranking's key order, so the loop
                        // takes the highest-ranked match and then stops.
                        StatusBarNotification[] notifications = getActiveNotifications(rankingMap.getOrderedKeys());
                        latestKnownNotificationColor = -1;
                        for (StatusBarNotification notif : notifications) {
                            if(notif.isClearable() && appEnabled(notif.getPackageName())) {
                                String hex = getCustomColor(notif.getPackageName());
                                // A custom colour takes precedence over the notification's own
                                // colour. "FF0000" becomes "#FF0000", which parses to the opaque
                                // int 0xFFFF0000.
                                if(hex != null && !hex.isEmpty()) {
                                    if(hex.charAt(0) != '#') {
                                        hex = '#' + hex;
                                    }
                                    latestKnownNotificationColor = Color.parseColor(hex);
                                } else {
                                    latestKnownNotificationColor = notif.getNotification().color;
                                }
                                break;
                            }
                        }
                        // Sent even when nothing qualified, so a result of -1 is reported too.
                        sendNotificationColorToLED();
                    } catch (SecurityException e) {
                        Log.d("LED Me Know", "Security Exception caught: " + e.getMessage());
                    }
                }
            });
        }
    }

    private void sendNotificationColorToLED() {
        Intent i = new Intent(notificationServiceActionString);
        i.setPackage(getPackageName());
        i.putExtra("latest_notification_color", latestKnownNotificationColor);
        sendBroadcast(i);
    }

    /**
     * Apps with no record count as enabled. A cached entry answers directly, and a null value in
     * it reads as enabled. Otherwise the repository is asked and its answer is cached, but a
     * missing row is not cached, so it is looked up again next time.
     */
    private boolean appEnabled(String packageName) {
        boolean enabled = true;
        if(appEnabledMap.containsKey(packageName)) {
            Boolean tmpEnabled = appEnabledMap.get(packageName);
            enabled = tmpEnabled == null || tmpEnabled;
        } else if(appInfoRepository != null) {
            AppInfo appInfo = appInfoRepository.getAppInfoTask(packageName);
            if(appInfo != null) {
                enabled = appInfo.isEnabled();
                setAppEnabled(packageName, enabled);
            }
        }
        return enabled;
    }

    /**
     * Returns the cached code, or reads the app's row once and caches the result, null included. A
     * missing row caches nothing and returns null.
     */
    private String getCustomColor(String packageName) {
        String hex = null;
        if(customColorMap.containsKey(packageName)) {
            hex = customColorMap.get(packageName);
        } else if(appInfoRepository != null) {
            AppInfo appInfo = appInfoRepository.getAppInfoTask(packageName);
            if(appInfo != null) {
                // The colour is stored as an int now; 0 means none.
                hex = appInfo.getColor() == 0 ? null : String.format("#%08X", appInfo.getColor());
                setCustomColor(packageName, hex);
            }
        }
        return hex;
    }

    private void setAppEnabled(String packageName, boolean enabled) {
        appEnabledMap.put(packageName, enabled);
    }

    private void setCustomColor(String packageName, String hex) {
        customColorMap.put(packageName, hex);
    }

    /**
     * The setting lists the enabled listener components as text, and access counts as granted if
     * that text contains this package name.
     */
    private void checkPermission() {
        String enabled = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        hasPermission = enabled != null && enabled.contains(getPackageName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only a receiver that onCreate actually registered.
        if(nlservicereciver != null) {
            unregisterReceiver(nlservicereciver);
        }
    }

    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            if(actionString != null && actionString.equals(notificationServiceActionString))  {
                // Handles one request per broadcast, checked in this order. A colour request
                // triggers a scan of the current ranking. An enabled update and a colour update
                // each need both of their extras. A null colour clears the app's custom colour in
                // the cache, so its notifications fall back to their own colour.
                if(intent.hasExtra("get_latest_notification_color")) {
                    updateLatestNotificationColor(getCurrentRanking());
                } else if(intent.hasExtra("update_app_enabled") && intent.hasExtra("enabled")) {
                    String packageName = intent.getStringExtra("update_app_enabled");
                    // The extra's presence was already checked, so true is used only if the extra
                    // has the wrong type.
                    boolean enabled = intent.getBooleanExtra("enabled", true);
                    setAppEnabled(packageName, enabled);
                } else if(intent.hasExtra("update_custom_color") && intent.hasExtra("color")) {
                    String packageName = intent.getStringExtra("update_custom_color");
                    String hex = intent.getStringExtra("color");
                    setCustomColor(packageName, hex);
                }
            }
        }
    }
}
