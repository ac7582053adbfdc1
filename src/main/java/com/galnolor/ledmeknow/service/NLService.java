/*
 * Keeps a list of LED entries in step with the clearable notifications in the status bar, and logs
 * posted and removed notifications. The post, ranking and removal callbacks each start a worker
 * thread, which then posts to the main looper to call updateNotifications. That starts one more
 * thread that rebuilds the static notificationObjects and currentUIDs lists while holding the
 * notificationObjects lock, then broadcasts that they changed. The callbacks do nothing unless
 * both the tile flag and the schedule flag are true; connecting, the tile broadcast and the
 * schedule broadcast refresh those flags. A receiver registered in onCreate takes in-app requests
 * for a rebuild, orientation changes and actions from the app's own notifications.
 */
package com.galnolor.ledmeknow.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.NotificationObject;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.entity.LogInfo;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;
import com.galnolor.ledmeknow.room.repository.LogInfoRepository;
import com.galnolor.ledmeknow.util.UpdateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class NLService extends NotificationListenerService {

    /**
     * Shared, static results of the last rebuild, holding one entry per kept notification; the
     * rebuild clears and refills it under its own lock.
     */
    public static final LinkedList<NotificationObject> notificationObjects = new LinkedList<>();
    /**
     * UIDs of the entries in notificationObjects; a post whose UID is already here can be skipped
     * as a repeat.
     */
    public static final HashSet<String> currentUIDs = new HashSet<>();
    /**
     * UIDs skipped during a rebuild; the set is emptied only when no notification is active at
     * all.
     */
    public static final HashSet<String> dismissedUIDs = new HashSet<>();
    /**
     * Last active notifications fetched by a callback, replaced as a whole array rather than
     * changed in place.
     */
    public static StatusBarNotification[] statusBarNotifications = new StatusBarNotification[]{};
    private NLServiceReceiver nlservicereciver;
    private UpdateHelper updateHelper;
    private Constants constants;
    private ContactStyleRepository contactStyleRepository;
    private LogInfoRepository logInfoRepository;
    /**
     * Cached orientation, so a configuration change only triggers a rebuild when portrait actually
     * flips to landscape or back.
     */
    private boolean currentOrientationPortrait = true;
    /**
     * Set only between connect and disconnect; updateNotifications refuses to query the system
     * while it is false.
     */
    private boolean listenerConnected = false;
    private boolean propertyTileEnabled = true;
    private boolean propertyScheduleNotificationLED = true;
    /**
     * String form of the extras of the last repeated post, compared to drop updates whose content
     * did not change.
     */
    private String lastNotificationExtras;
    /**
     * Ranking order seen by the previous clearable post; together with lastNotificationExtras it
     * detects repeats.
     */
    private String[] previousOrderedKeys;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registration and repository setup run only once per instance, because the receiver field
        // is null only before the first pass.
        if (nlservicereciver == null) {
            constants = Constants.instance(getApplicationContext());

            nlservicereciver = new NLServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getConstants().NOTIFICATION_SERVICE_ACTION_STRING);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            filter.addAction(getConstants().UPDATE_APP_INTENT);
            filter.addAction(getConstants().CHARGED_NOTIF_INTENT);
            filter.addAction(Constants.TILE_SERVICE_ACTION_STRING);
            filter.addAction(getConstants().SCHEDULE_LED_ACTION_STRING);
            // Not exported, so only broadcasts sent from inside the app reach the receiver;
            // onDestroy unregisters it.
            registerReceiver(nlservicereciver, filter, Context.RECEIVER_NOT_EXPORTED);

            currentOrientationPortrait = orientationIsPortrait(getApplicationContext());
            contactStyleRepository = new ContactStyleRepository(getApplicationContext());
            logInfoRepository = new LogInfoRepository(getApplicationContext());
            // Old log rows are pruned once at start, not on every post.
            logInfoRepository.removeOldLogInfo();

            propertyTileEnabled = getConstants().getPrefBoolean(Constants.TILE_ENABLED, true);
            propertyScheduleNotificationLED = getConstants().getPrefBoolean(getConstants().SCHEDULE_NOTIFICATION_LED, true);
        }
    }

    /**
     * Lazily fetches the Constants instance, since some callbacks can run before onCreate has set
     * the field.
     */
    private Constants getConstants() {
        if (constants == null) {
            constants = Constants.instance(getApplicationContext());
        }

        return constants;
    }

    @Override
    public void onListenerConnected() {
        listenerConnected = true;

        // Flags are read again on connect because preferences may have changed while the listener
        // was unbound.
        propertyTileEnabled = getConstants().getPrefBoolean(Constants.TILE_ENABLED, true);
        propertyScheduleNotificationLED = getConstants().getPrefBoolean(getConstants().SCHEDULE_NOTIFICATION_LED, true);
    }

    @Override
    public void onListenerDisconnected() {
        listenerConnected = false;
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn, final RankingMap rankingMap) {
        String packageName = sbn.getPackageName();

        // Both flags must be true, otherwise a posted notification is neither logged nor used to
        // update the LEDs.
        if (propertyTileEnabled && propertyScheduleNotificationLED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    /* Start - Update App Process */
                    if (!packageName.equals(getPackageName())) {
                        // The stored value is epoch milliseconds as a string; the default "0" lets
                        // the first check run at once.
                        long postponeTime = Long.parseLong(getConstants().getPrefString(getConstants().UPDATE_APP_POSTPONE_TIME, "0"));
                        if (System.currentTimeMillis() > postponeTime) {
                            // Defers the next update check by one hour (3,600,000 ms);
                            // notifications from this app itself never trigger a check.
                            getConstants().updateString(getConstants().UPDATE_APP_POSTPONE_TIME, String.valueOf(System.currentTimeMillis() + (1000 * 60 * 60)), getApplicationContext());

                            if (updateHelper == null) {
                                updateHelper = new UpdateHelper(getApplicationContext());
                            }

                            updateHelper.checkForUpdate();
                        }
                    }
                    /* Stop - Update App Process */

                /* Start - Msg Logging */
                    if (sbn.isClearable() && getConstants().getPrefBoolean(getConstants().LOG_ENABLED, true)) {
                        // A package whose label cannot be resolved throws NameNotFoundException,
                        // so that post is not logged, but the LED update below still runs.
                        try {
                            PackageManager packageManager = getApplicationContext().getPackageManager();
                            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                            String appName = (String) packageManager.getApplicationLabel(applicationInfo);
                            // The log key is the notification key plus its post time;
                            // onNotificationRemoved builds the same string to find this row again.
                            final LogInfo logInfo = new LogInfo(new Date(), appName, true, sbn.getKey() + "|" + sbn.getPostTime());

                            statusBarNotifications = getActiveNotifications(rankingMap.getOrderedKeys());

                            logInfoRepository.insertLogInfoTask(logInfo);
                            sendLogInfoUpdated();
                        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                /* End - Msg Logging */

                    if (packageName.equals("com.soundcloud.android")
                            && sbn.getNotification().getChannelId().equals("channel_playback")) {
                        // Ongoing playback and speed-indicator channels of two packages update
                        // constantly, so they never trigger a rebuild.
                        return;
                    }

                    if (packageName.equals("com.paget96.netspeedindicator")
                            && sbn.getNotification().getChannelId().contains("net_speed_indicator_high")) {
                        return;
                    }

                /* Start - Reduce the notifications updates by comparing instead of updating each previous notification */
                    boolean shouldUpdate = false;
                    // Only clearable notifications can trigger a rebuild; posts of ongoing ones
                    // are ignored here.
                    if (sbn.isClearable()) {
                        shouldUpdate = true;
                        String[] orderedKeys = rankingMap.getOrderedKeys();
                        // The UID is the fourth key segment, or the third one when the fourth is missing
                        String UID = sbn.getKey().split("\\|")[3];

                        // For a key such as "0|pkg|7|null|10123", the fourth segment is the text
                        // "null", so the third segment "7" becomes the UID.
                        if (UID == null || UID.equals("null")) {
                            UID = sbn.getKey().split("\\|")[2];
                        }

                        boolean uidShown;
                        // currentUIDs is rewritten by the rebuild thread, so it is read under the
                        // same lock.
                        synchronized (notificationObjects) {
                            uidShown = currentUIDs.contains(UID);
                        }
                        if (uidShown) {
                            boolean orderedKeysSame = false;
                            if (previousOrderedKeys != null) {
                                orderedKeysSame = Arrays.equals(orderedKeys, previousOrderedKeys);
                            }

                            // A post is dropped only when its UID is already shown, the ranking
                            // order is unchanged, and its extras match the last repeat; any change
                            // in these lets the rebuild run.
                            if (orderedKeysSame) {
                                Bundle notificationExtras = sbn.getNotification().extras;
                                if (lastNotificationExtras == null || !String.valueOf(notificationExtras).equals(lastNotificationExtras)) {
                                    lastNotificationExtras = String.valueOf(notificationExtras);
                                } else {
                                    shouldUpdate = false;
                                }
                            }
                        }

                        // Stored after the comparison, so the next post is compared with this
                        // post's ordering.
                        previousOrderedKeys = orderedKeys;
                    }
                /* Stop - Reduce the notifications updates by comparing instead of updating each previous notification */

                    if (shouldUpdate) {
                        // The rebuild is started from the main thread; updateNotifications itself
                        // then moves the work off the main thread.
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                updateNotifications(rankingMap, true);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void onNotificationRankingUpdate(final RankingMap rankingMap) {
        if (propertyTileEnabled && propertyScheduleNotificationLED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The ranking callback always rebuilds, with no repeat check, so a change in
                    // order is never lost.
                    statusBarNotifications = getActiveNotifications(rankingMap.getOrderedKeys());

                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateNotifications(rankingMap, true);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn, final RankingMap rankingMap) {
        if (propertyTileEnabled && propertyScheduleNotificationLED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                /* Start - Update App Process */
                    if (sbn.getPackageName().equals(getPackageName()) && sbn.getId() == getConstants().UPDATE_APP_NOTIF_ID) {
                        // Dismissing this app's own update notification defers the next check by
                        // 24 hours (86,400,000 ms).
                        getConstants().updateString(getConstants().UPDATE_APP_POSTPONE_TIME, String.valueOf(System.currentTimeMillis() + (1000 * 60 * 60 * 24)), getApplicationContext());
                    }
                /* Stop - Update App Process */

                    statusBarNotifications = getActiveNotifications(rankingMap.getOrderedKeys());

                    // Looked up with the same key plus post time written when the notification was
                    // logged; it returns null if the post was never logged.
                    final LogInfo logInfo = logInfoRepository.getLogInfoTask(sbn.getKey() + "|" + sbn.getPostTime());

                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The row is kept but marked as no longer showing, and listeners of
                            // the log are told to reload.
                            if (logInfo != null) {
                                logInfo.setCurrent(false);

                                logInfoRepository.updateLogInfoTask(logInfo, true);

                                sendLogInfoUpdated();
                            }

                            // Passes false because a removal should not schedule a new stop alarm.
                            updateNotifications(rankingMap, false);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Does nothing while disconnected or when this package is missing from the system's list of
     * enabled listeners.
     */
    private void updateNotifications(RankingMap rankingMap, boolean createStopAlarm) {
        if (listenerConnected && checkPermission()) {
            new updateNotificationsAsync(rankingMap, createStopAlarm).start();
        }
    }

    /**
     * Worker thread that rebuilds the LED list; each call starts a new one, and the lock makes
     * them run one after another.
     */
    private class updateNotificationsAsync extends Thread {

        private final RankingMap rankingMap;
        private final boolean createStopAlarm;

        private updateNotificationsAsync(RankingMap rankingMap, boolean createStopAlarm) {
            this.rankingMap = rankingMap;
            this.createStopAlarm = createStopAlarm;
        }

        @Override
        public void run() {
            try {
                // One rebuild at a time; readers of these lists take the same lock.
                synchronized (notificationObjects) {
                    // The current ranking is read under the lock, so a refresh that runs late
                    // cannot bring back an older set of notifications.
                    RankingMap currentRanking = getCurrentRanking();
                    // The stored ranking passed in is used only when the service cannot supply its
                    // current one.
                    StatusBarNotification[] activeNotifications = getActiveNotifications((currentRanking != null ? currentRanking : rankingMap).getOrderedKeys());
                    // With nothing active, the dismissed UIDs can no longer match, so the set is
                    // reset.
                    if (activeNotifications.length == 0) {
                        dismissedUIDs.clear();
                    }
                    // Cleared before the landscape check, so in landscape the LED list is left
                    // empty.
                    notificationObjects.clear();

                    // When the landscape preference is on and the screen is in landscape,
                    // listeners get an empty list and currentUIDs keeps its old content.
                    if (getConstants().getPrefBoolean(getConstants().BASELINE_LANDSCAPE, true) && !currentOrientationPortrait) {
                        sendNotificationsUpdated();
                        return;
                    }

                    currentUIDs.clear();

                    for (StatusBarNotification statusBarNotification : activeNotifications) {
                        Notification notification = statusBarNotification.getNotification();

                        if (notification != null) {
                            Bundle notificationExtras = notification.extras;

                            boolean skip = false;
                            // For one messaging package, untagged notifications with a category
                            // other than call are skipped; the catch guards null fields.
                            if (statusBarNotification.getPackageName().equals("com.whatsapp")) {
                                try {
                                    if (statusBarNotification.getTag() == null && notification.category != null && !notification.category.equals(Notification.CATEGORY_CALL)) {
                                        skip = true;
                                    }
                                } catch (NullPointerException e) {
                                    // ignore
                                }
                            }

                            // Only clearable notifications become LED entries, the same rule the
                            // post callback uses.
                            if (!skip && statusBarNotification.isClearable()) {
                                String UID = statusBarNotification.getKey().split("\\|")[3];

                                if (UID == null || UID.equals("null")) {
                                    UID = statusBarNotification.getKey().split("\\|")[2];
                                }

                                // Skips a second notification with an already used UID and any
                                // dismissed UID, so each UID gives at most one entry.
                                if (UID == null || currentUIDs.contains(UID) || dismissedUIDs.contains(UID)) {
                                    continue;
                                }

                                final String packageName = statusBarNotification.getPackageName();
                                AppInfo appInfo = getConstants().getAppInfo(getApplicationContext(), packageName);
                                // A package with no stored AppInfo is still kept; only a stored
                                // and disabled one is left out.
                                if (appInfo != null && !appInfo.isEnabled()) {
                                    continue;
                                }

                                ContactStyle contactStyle = null;
                                String notifTitle = null;

                                if (notificationExtras != null) {
                                    Object androidTitle = notificationExtras.get(Notification.EXTRA_TITLE);
                                    if (androidTitle != null) {
                                        notifTitle = androidTitle.toString();
                                    }

                                    // A conversation title overrides the plain title and gets a
                                    // "GROUP~" prefix, which getContactStyle uses to choose group
                                    // matching.
                                    String groupName = notificationExtras.getString(Notification.EXTRA_CONVERSATION_TITLE);
                                    if (groupName != null && !groupName.isEmpty()) {
                                        groupName = groupName.trim();
                                        notifTitle = "GROUP" + '~' + groupName;
                                    }

                                    if (notifTitle != null && !notifTitle.isEmpty()) {
                                        // Strips control and format characters, then cuts a
                                        // message-count suffix: "Team (3 messages)" becomes
                                        // "Team".
                                        notifTitle = notifTitle.replaceAll("\\p{C}", "").split(" \\(.* messages\\)")[0];
                                    }

                                    contactStyle = getContactStyle(notifTitle, packageName);
                                }

                                // Colour and icon come from the notification, while appInfo and
                                // contactStyle may be null.
                                NotificationObject notificationObject = new NotificationObject(appInfo, notification.color, notification.getSmallIcon(), contactStyle);
                                notificationObjects.add(notificationObject);
                                currentUIDs.add(UID);
                            }
                        }
                    }

                    // The stop alarm is scheduled only when at least one entry was built and the
                    // caller asked for one.
                    if (!notificationObjects.isEmpty() && createStopAlarm) {
                        getConstants().createStopAlarm(getApplicationContext());
                    }

                    // Sent while the lock is still held, so the broadcast reflects the list that
                    // was just built.
                    sendNotificationsUpdated();
                }
            } catch (SecurityException e) {
                // A SecurityException from the system calls is reported by a toast on the main
                // thread; the list is left as it was when the exception was thrown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "LED Me Know failed to update notifications, please check permission", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Uses the same action that the receiver listens for, but without the GET_NOTIFICATIONS extra,
     * so it does not trigger another rebuild.
     */
    private void sendNotificationsUpdated() {
        Intent stateUpdated = new Intent(getConstants().NOTIFICATION_SERVICE_ACTION_STRING);
        stateUpdated.putExtra(getConstants().NOTIFICATIONS_UPDATED, true);
        sendBroadcast(stateUpdated);
    }

    private void sendLogInfoUpdated() {
        Intent stateUpdated = new Intent(getConstants().NOTIFICATION_SERVICE_ACTION_STRING);
        stateUpdated.putExtra(getConstants().LOG_INFO_UPDATE, true);
        sendBroadcast(stateUpdated);
    }

    /**
     * A plain substring test on the secure setting that lists the enabled notification listeners.
     */
    private boolean checkPermission() {
        String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), getConstants().ENABLED_NOTIFICATION_LISTENERS);
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(getPackageName());
    }

    /**
     * Finds the stored contact style for a cleaned title and package, returning null when the
     * title is null or empty or nothing matches.
     */
    private ContactStyle getContactStyle(String notifTitle, String notifPackage) {
        ContactStyle contactStyle = null;
        if (notifTitle != null && !notifTitle.isEmpty()) {
            final List<ContactStyle> contactStyleList = new ArrayList<>();
            // The repository read runs on a separate thread that is joined at once, so this method
            // waits for the full list; if interrupted, it goes on with whatever has been read.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<ContactStyle> list = contactStyleRepository.getAllContactStyleTask();
                    contactStyleList.addAll(list);
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!contactStyleList.isEmpty()) {
                // A group title has the form "GROUP~name"; its name part is at index 1 of this
                // split.
                String[] notifSplitter = notifTitle.split("~");
                boolean isGroup = notifSplitter[0].equals("GROUP");
                List<String> notifTitleList = new ArrayList<>();
                if (!isGroup) {
                    // A plain title is treated as a comma list: "Bob, alice" becomes ["alice",
                    // "Bob"] after trimming and a case-insensitive sort.
                    String[] contactsSplitter = notifTitle.split(",");
                    for (int i = 0; i < contactsSplitter.length; i++) {
                        contactsSplitter[i] = contactsSplitter[i].trim();
                    }
                    notifTitleList = Arrays.asList(contactsSplitter);
                    notifTitleList.sort(new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.toLowerCase().compareTo(o2.toLowerCase());
                        }
                    });
                }

                // A match whose package is set ends the search; a match with no package is kept,
                // but a later match can replace it.
                for (ContactStyle contactStyleItem : contactStyleList) {
                    String contactsList = contactStyleItem.getContactsList();

                    if (contactsList != null && !contactsList.isEmpty()) {
                        String[] contactsSplitter = contactsList.split("~");

                        if (isGroup && contactsSplitter[0].equals("GROUP")) {
                            // A stored "GROUP" with no name after the separator can never match.
                            if (contactsSplitter.length <= 1) {
                                continue;
                            }

                            String contactsPackage = contactStyleItem.getAppPackage();

                            // Group names are compared ignoring case, but only with styles stored
                            // as GROUP.
                            if (contactsSplitter[1].equalsIgnoreCase(notifSplitter[1]) && (contactsPackage == null || contactsPackage.equals(notifPackage))) {
                                contactStyle = contactStyleItem;

                                if (contactsPackage != null) {
                                    break;
                                }
                            }
                        } else {
                            List<String> styleContactList = Arrays.asList(contactsSplitter);
                            styleContactList.sort(new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return o1.toLowerCase().compareTo(o2.toLowerCase());
                                }
                            });

                            String contactsPackage = contactStyleItem.getAppPackage();

                            // Stored contacts are separated by "~", so "Bob~alice" matches the
                            // title "alice, Bob": same size, and each name present with its exact
                            // case. A group title never matches here, because its list stays
                            // empty.
                            if (styleContactList.size() == notifTitleList.size() && styleContactList.containsAll(notifTitleList) && (contactsPackage == null || contactsPackage.equals(notifPackage))) {
                                contactStyle = contactStyleItem;

                                if (contactsPackage != null) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return contactStyle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an instance that registered the receiver in onCreate unregisters it.
        if (nlservicereciver != null) {
            unregisterReceiver(nlservicereciver);
        }
    }

    private boolean orientationIsPortrait(Context context) {
        return getConstants().orientationIsPortrait(context);
    }

    /**
     * Handles the in-app broadcasts registered in onCreate on the main thread.
     */
    class NLServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals(getConstants().NOTIFICATION_SERVICE_ACTION_STRING)) {
                    // Requests carry GET_NOTIFICATIONS; the service's own update broadcasts on
                    // this action lack it and are ignored.
                    if (intent.hasExtra(getConstants().GET_NOTIFICATIONS)) {
                        boolean createStopAlarm = false;

                        if (intent.hasExtra(getConstants().CREATE_STOP_ALARM)) {
                            createStopAlarm = intent.getBooleanExtra(getConstants().CREATE_STOP_ALARM, false);
                        }

                        // Uses the current ranking here, since no ranking map comes with the
                        // request.
                        updateNotifications(getCurrentRanking(), createStopAlarm);
                    }
                } else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    boolean orientationIsPortrait = orientationIsPortrait(context);
                    // The rebuild depends on orientation only through the landscape check, so
                    // other configuration changes are ignored.
                    if (orientationIsPortrait != currentOrientationPortrait) {
                        currentOrientationPortrait = orientationIsPortrait;
                        updateNotifications(getCurrentRanking(), false);
                    }
                } else if (action.equals(getConstants().UPDATE_APP_INTENT)) {
                    if (updateHelper == null) {
                        updateHelper = new UpdateHelper(getApplicationContext());
                    }

                    // Responding to the update notification defers the next check by 24 hours, the
                    // same delay as dismissing it.
                    getConstants().updateString(getConstants().UPDATE_APP_POSTPONE_TIME, String.valueOf(System.currentTimeMillis() + (1000 * 60 * 60 * 24)), getApplicationContext());

                    updateHelper.cancelNotification();
                } else if (action.equals(getConstants().CHARGED_NOTIF_INTENT)) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // Cancels the charging notification that this app shows, by its fixed ID.
                        notificationManager.cancel(getConstants().CHARGED_NOTIF_ID);
                    }
                } else if (action.equals(Constants.TILE_SERVICE_ACTION_STRING)) {
                    if (intent.hasExtra(Constants.TILE_ENABLED)) {
                        // Takes the tile state from the extra that ToggleTileService sends;
                        // without the extra the flag stays as it was.
                        propertyTileEnabled = intent.getBooleanExtra(Constants.TILE_ENABLED, true);
                    }
                } else if (action.equals(getConstants().SCHEDULE_LED_ACTION_STRING)) {
                    // The schedule's flag for notifications is kept in its preference; the
                    // broadcasts carry it only under the LED type's own extra.
                    propertyScheduleNotificationLED = getConstants().getPrefBoolean(getConstants().SCHEDULE_NOTIFICATION_LED, true);
                }
            }
        }
    }
}
