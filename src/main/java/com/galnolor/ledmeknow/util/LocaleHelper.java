package com.galnolor.ledmeknow.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.galnolor.ledmeknow.object.Constants;

import java.util.Locale;

public class LocaleHelper {

    public static Context updateResources(Context context) {
        Constants constants = Constants.simpleInstance(context);
        Configuration configuration = new Configuration(constants.getResources().getConfiguration());
        String lang = constants.getPrefString("locale", Locale.getDefault().getLanguage());
        Locale locale = new Locale(lang);
        configuration.setLocale(locale);
        context = context.createConfigurationContext(configuration);
        return context;
    }

    public static void setLanguage(Context context, String language) {
        Constants constants = Constants.simpleInstance(context);
        constants.updateString("locale", (language == null || language.isEmpty() ? Locale.getDefault().getLanguage() : language), context);
        updateResources(context);
        if (context instanceof Activity) {
            constants.updateBoolean("change_language", true, context);
            ((Activity) context).recreate();
        }
    }

    public static Locale getLanguageLocale(Context context) {
        Constants constants = Constants.simpleInstance(context);
        String lang = constants.getPrefString("locale", Locale.getDefault().getLanguage());
        return new Locale(lang);
    }
}
