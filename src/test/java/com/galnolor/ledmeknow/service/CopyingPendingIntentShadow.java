package com.galnolor.ledmeknow.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * The system keeps a copy of a pending intent's Intent; Robolectric keeps the caller's object,
 * which Constants.checkSchedule goes on to change.
 */
@Implements(PendingIntent.class)
public class CopyingPendingIntentShadow extends ShadowPendingIntent {
    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
    }
}
