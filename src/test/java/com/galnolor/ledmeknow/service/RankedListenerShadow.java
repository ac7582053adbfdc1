/*
 * A Robolectric shadow for the notification listener that builds its current ranking from the
 * listener's active notifications. It supplies only their keys, in the order they are listed. The
 * service tests use it so that a notification they have just posted appears in the ranking passed
 * to the listener.
 */
package com.galnolor.ledmeknow.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationListenerService;

/**
 * Robolectric's listener answers an empty ranking; the system's ranks every active notification.
 */
@Implements(NotificationListenerService.class)
public class RankedListenerShadow extends ShadowNotificationListenerService {
    @Implementation
    @Override
    protected NotificationListenerService.RankingMap getCurrentRanking() {
        // Passing null asks for every active notification.
        StatusBarNotification[] active = getActiveNotifications(null, 0);
        String[] keys = new String[active.length];
        for (int i = 0; i < active.length; i++) keys[i] = active[i].getKey();
        // The map is built from an empty array of rankings. Only getOrderedKeys is overridden, so
        // the keys are known but any lookup of a single ranking finds nothing.
        return new NotificationListenerService.RankingMap(new NotificationListenerService.Ranking[0]) {
            @Override
            public String[] getOrderedKeys() {
                return keys;
            }
        };
    }
}
