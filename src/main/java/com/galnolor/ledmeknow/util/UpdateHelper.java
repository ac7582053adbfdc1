/*
 * Checks the Play Store for a newer version of the app and tells the user, either with a blocking
 * dialog that can start an immediate in-app update or, when the APP_RUNNING preference is false,
 * with a status-bar notification. checkForUpdate drives the flow asynchronously: its success
 * callback chooses between the dialog, the notification built by createNotification, and resuming
 * an update already in progress. Constants is created lazily and shared by all paths, and
 * createNotification stores what it builds in a field so the caller can tint and post it.
 * cancelNotification removes that notification by the same id.
 */
package com.galnolor.ledmeknow.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class UpdateHelper {

    /**
     * Used as an ordinary Context and, when it is a MainActivity, as the activity that hosts the
     * dialog and the update flow.
     */
    private Context context;
    /**
     * Set only when createNotification builds a new notification; checkForUpdate reads it straight
     * after.
     */
    private Notification notification;
    private AppUpdateManager appUpdateManager;
    private NotificationManager notificationManager;
    private Constants constants;

    public UpdateHelper(Context context) {
        this.context = context;
        appUpdateManager = AppUpdateManagerFactory.create(this.context);
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates Constants on first use and reuses it; some lines read the constants field directly
     * and so depend on this having run earlier on the same path.
     */
    private Constants getConstants(){
        if(constants == null){
            constants = Constants.instance(context);
        }
        return constants;
    }

    /**
     * Only starts the request; the outcome is handled later in the success listener, and a failed
     * lookup has no listener here, so nothing happens then.
     */
    public void checkForUpdate() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this.context);
        }

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    int updateAvailability = appUpdateInfo.updateAvailability();
                    if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE) {
                        // The dialog and the update flow need an activity, so this path runs only
                        // from MainActivity and only when Play allows an immediate, blocking
                        // update.
                        if (context instanceof MainActivity && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.please_update).setTitle(R.string.update_available);
                            // Not cancelable, so the user has to choose between updating and
                            // postponing.
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.update_now, (dialog, which) -> {
                                try {
                                    // The flow's outcome comes back to MainActivity as an activity
                                    // result tagged with UPDATE_APP_REQUEST_CODE.
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, (MainActivity) context, getConstants().UPDATE_APP_REQUEST_CODE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            });

                            // Postpone the update prompt by one day
                            builder.setNegativeButton(R.string.postpone, (dialog, which) -> {
                                // Stores the deadline as a string of epoch milliseconds; 86400000
                                // ms is 24 × 60 × 60 × 1000, e.g. a tap at 1,000,000 ms stores
                                // "87400000".
                                getConstants().updateString(getConstants().UPDATE_APP_POSTPONE_TIME, String.valueOf(System.currentTimeMillis() + 86400000L), context);
                                dialog.dismiss();
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (!getConstants().getPrefBoolean(getConstants().APP_RUNNING, false)) {
                            if (createNotification()) {
                                // A NullPointerException while tinting or scheduling is swallowed
                                // and the notification is not posted; the delayed notify itself
                                // runs later, outside this try.
                                try {
                                    notification.color = ThemeHelper.getThemeColor(constants.getResources(), ThemeHelper.ColorType.PRIMARY);
                                    // Posting waits 500 ms on a Handler bound to the calling
                                    // thread's looper.
                                    new Handler().postDelayed(() -> notificationManager.notify(getConstants().UPDATE_APP_NOTIF_ID, notification), 500);
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    } else if (updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        // An update the app itself started earlier is resumed from MainActivity;
                        // from any other context this state is ignored.
                        if (context instanceof MainActivity) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, (MainActivity) context, getConstants().UPDATE_APP_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Cancels by UPDATE_APP_NOTIF_ID, the id checkForUpdate posts under; it has no effect when
     * that notification is not showing.
     */
    public void cancelNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager != null) {
            notificationManager.cancel(getConstants().UPDATE_APP_NOTIF_ID);
        }
    }

    /**
     * Returns false without building anything when this app's update notification is already
     * showing, so repeated checks don't post it twice; the notification field is then left as it
     * was.
     */
    private boolean createNotification() {
        boolean createNew = true;
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification activeNotification : activeNotifications) {
            if (activeNotification.getPackageName().equals(context.getPackageName()) && activeNotification.getId() == getConstants().UPDATE_APP_NOTIF_ID) {
                createNew = false;
                break;
            }
        }

        if (createNew) {
            // The channel id must match the one given to the builder below; low importance means
            // the notification makes no sound.
            NotificationChannel channel = new NotificationChannel("led_me_know_update", "LED Me Know Update", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            // Reads the constants field directly, so it relies on getConstants() having run before
            // this method, as it does in checkForUpdate.
            channel.setLightColor(ThemeHelper.getThemeColor(constants.getResources(), ThemeHelper.ColorType.PRIMARY));
            channel.enableVibration(true);
            channel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ledmeknow_notification);
            Bitmap largeIcon = null;
            if (drawable != null) {
                largeIcon = ((BitmapDrawable) drawable).getBitmap();
            }

            Intent notifyIntent = new Intent(context, MainActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tapping opens MainActivity in a fresh task, clearing any existing one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
            Intent postponeIntent = new Intent(getConstants().UPDATE_APP_INTENT);
            // The postpone action sends a broadcast with the UPDATE_APP_INTENT action; its request
            // code 0 does not clash with the activity intent above because the two are different
            // kinds of PendingIntent.
            PendingIntent postponePendingIntent = PendingIntent.getBroadcast(context, 0, postponeIntent, PendingIntent.FLAG_IMMUTABLE);

            notification = new NotificationCompat.Builder(context, "led_me_know_update")
                    .setContentTitle(getConstants().getResourceString(R.string.new_version_available))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getConstants().getResourceString(R.string.please_update)))
                    .setSmallIcon(R.drawable.ledmeknow_notification)
                    .setLargeIcon(largeIcon)
                    .setColor(ThemeHelper.getThemeColor(constants.getResources(), ThemeHelper.ColorType.PRIMARY))
                    .setChannelId("led_me_know_update")
                    .setContentIntent(pendingIntent).addAction(0, getConstants().getResourceString(R.string.postpone), postponePendingIntent).build();
        }

        // True tells checkForUpdate that the notification field now holds a new notification ready
        // to post.
        return createNew;
    }
}
