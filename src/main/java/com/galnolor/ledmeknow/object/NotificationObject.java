/*
 * Holds what is needed to present one notification: the app record, a fallback colour, an icon and
 * a contact style. getNotifColor decides which colour is used.
 */
package com.galnolor.ledmeknow.object;

import android.graphics.drawable.Icon;

import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.ContactStyle;

public class NotificationObject {

    private AppInfo appInfo;
    private int notifColor;
    private Icon icon;
    private ContactStyle contactStyle;

    public NotificationObject(AppInfo appInfo, int notifColor, Icon icon, ContactStyle contactStyle) {
        this.appInfo = appInfo;
        this.notifColor = notifColor;
        this.icon = icon;
        this.contactStyle = contactStyle;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Prefers the app's stored colour and falls back to notifColor when appInfo is null or its
     * colour is 0. For example, an app colour of 0 with notifColor red returns red.
     */
    public int getNotifColor() {
        int appColor = notifColor;
        if (this.appInfo != null) {
            appColor = this.appInfo.getColor();
        }
        if (appColor == 0) {
            appColor = this.notifColor;
        }
        return appColor;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public ContactStyle getContactStyle() {
        return contactStyle;
    }
}
