/*
 * Holds an AppInfo record together with its icon and a system-app flag as an immutable value, and
 * supplies a comparator that orders these values for list display.
 */
package com.galnolor.ledmeknow.object;

import android.graphics.drawable.Drawable;

import com.galnolor.ledmeknow.room.entity.AppInfo;

import java.util.Comparator;

public class AppInfoObject {

    private final AppInfo appInfo;
    private final Drawable appIcon;
    private final boolean systemApp;

    public AppInfoObject(AppInfo appInfo, Drawable appIcon, boolean systemApp) {
        this.appInfo = appInfo;
        this.appIcon = appIcon;
        this.systemApp = systemApp;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public boolean isSystemApp() {
        return systemApp;
    }



    /**
     * Orders by app name, ignoring case, only when sortType is 0. Any other sortType returns 0, so
     * every pair compares equal and a stable sort keeps the input order.
     */
    public static class AppInfoObjectComparator implements Comparator<AppInfoObject> {

        private final int sortType;
        private final boolean asc;

        public AppInfoObjectComparator(int sortType, boolean asc) {
            this.sortType = sortType;
            this.asc = asc;
        }

        @Override
        public int compare(AppInfoObject o1, AppInfoObject o2) {
            int compare = 0;
            if (sortType == 0) {
                String o1AppName = o1.getAppInfo().getAppName();
                String o2AppName = o2.getAppInfo().getAppName();
                // Descending order swaps the operands rather than negating the result, so both
                // directions use the same case-insensitive rule.
                if (asc) compare = o1AppName.compareToIgnoreCase(o2AppName);
                else compare = o2AppName.compareToIgnoreCase(o1AppName);
            }
            return compare;
        }
    }

}
