/*
 * Stores the chosen app language code in preferences through Constants and applies it by building
 * contexts configured with that locale. setLanguage persists a choice, flags the change and
 * recreates an activity, while the readers fall back to the system's current language code.
 */
package com.galnolor.ledmeknow.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.galnolor.ledmeknow.object.Constants;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Copies the current configuration, sets the stored locale on the copy, and returns a new
     * context from it; the passed context's own configuration is not modified.
     */
    public static Context updateResources(Context context) {
        Constants constants = Constants.simpleInstance(context);
        Configuration configuration = new Configuration(constants.getResources().getConfiguration());
        String lang = constants.getPrefString(Constants.LOCALE, Locale.getDefault().getLanguage());
        Locale locale = new Locale(lang);
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static void setLanguage(Context context, String language) {
        Constants constants = Constants.simpleInstance(context);
        // Null or empty input stores the system's current language code instead.
        constants.updateString(Constants.LOCALE, (language == null || language.isEmpty() ? Locale.getDefault().getLanguage() : language), context);
        updateResources(context);
        if (context instanceof Activity) {
            // Set only for activities, and before recreate() is called.
            constants.updateBoolean(Constants.CHANGE_LANGUAGE, true, context);
            ((Activity) context).recreate();
        }
    }

    /**
     * Builds a Locale from the stored language code, falling back to the system's current language
     * code when none is stored.
     */
    public static Locale getLanguageLocale(Context context) {
        Constants constants = Constants.simpleInstance(context);
        String lang = constants.getPrefString(Constants.LOCALE, Locale.getDefault().getLanguage());
        return new Locale(lang);
    }
}
