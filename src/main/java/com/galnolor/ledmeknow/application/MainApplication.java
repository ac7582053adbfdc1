/*
 * Applies the saved locale and theme at start-up and keeps a weak static reference to the
 * application for code without a context. On configuration changes it reapplies the locale and
 * records a screen density change when the dpi differs from the stored one.
 */
package com.galnolor.ledmeknow.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.util.LocaleHelper;
import com.galnolor.ledmeknow.util.ThemeHelper;

import java.lang.ref.WeakReference;

public class MainApplication extends Application {
    private static WeakReference<Context> context;

    @Override
    public void onCreate() {
        // Locale and theme are set before super.onCreate runs.
        LocaleHelper.updateResources(this);
        ThemeHelper.changeToTheme(this, null);
        super.onCreate();
        MainApplication.context = new WeakReference<>(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(this);

        Constants constants = Constants.simpleInstance(this);
        int screenDpi = constants.getPrefInt(constants.DENSITY_DPI, -1);
        // -1 means no dpi has been stored yet, which counts as a change. For example, a stored 420
        // and a new 480 set the flag, store 480 and call newScreenRes.
        if (screenDpi == -1 || (screenDpi != newConfig.densityDpi)) {
            constants.updateBoolean(constants.DENSITY_CHANGE, true, this);
            constants.updateInteger(constants.DENSITY_DPI, newConfig.densityDpi, this);
            constants.newScreenRes(this, true, false);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the locale's resources before the application attaches
        // to it.
        super.attachBaseContext(LocaleHelper.updateResources(base));
    }

    /**
     * Valid only after onCreate has assigned the reference; it returns null once the referent has
     * been cleared.
     */
    public static Context getContext() {
        return context.get();
    }
}
