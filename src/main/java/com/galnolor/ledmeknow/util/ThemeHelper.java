/*
 * Holds the app's colour theme as one static selection and turns it into Android styles and colour
 * values. changeToTheme picks a Theme constant from a name, or from the stored preference when the
 * name is null, and recreates the calling activity. onActivityCreateSetTheme applies the matching
 * style to an activity, and getThemeColor resolves one of the selected theme's three colours. The
 * three methods share only the static CURRENT_THEME, which starts as PURPLE and lasts for the
 * process, so whatever was selected before an activity is created decides its style and colours.
 */
package com.galnolor.ledmeknow.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.application.MainApplication;
import com.galnolor.ledmeknow.object.Constants;

public class ThemeHelper {
    /**
     * Selects which of a theme's three colour resources getThemeColor returns.
     */
    public enum ColorType {
        PRIMARY, PRIMARY_DARK, ACCENT
    }

    /**
     * Each constant bundles a string resource for its display label with primary, dark primary and
     * accent colour resource ids; the constant names are also the strings changeToTheme matches
     * against, so renaming a constant changes which stored value selects it.
     */
    public enum Theme {
        RED(R.string.color_red, R.color.colorPrimary_Red, R.color.colorPrimaryDark_Red, R.color.colorAccent_Red),
        PINK(R.string.color_pink, R.color.colorPrimary_Pink, R.color.colorPrimaryDark_Pink, R.color.colorAccent_Pink),
        PURPLE(R.string.color_purple, R.color.colorPrimary_Purple, R.color.colorPrimaryDark_Purple, R.color.colorAccent_Purple),
        DEEPPURPLE(R.string.color_deep_purple, R.color.colorPrimary_DeepPurple, R.color.colorPrimaryDark_DeepPurple, R.color.colorAccent_DeepPurple),
        INDIGO(R.string.color_indigo, R.color.colorPrimary_Indigo, R.color.colorPrimaryDark_Indigo, R.color.colorAccent_Indigo),
        BLUE(R.string.color_blue, R.color.colorPrimary_Blue, R.color.colorPrimaryDark_Blue, R.color.colorAccent_Blue),
        LIGHTBLUE(R.string.color_light_blue, R.color.colorPrimary_LightBlue, R.color.colorPrimaryDark_LightBlue, R.color.colorAccent_LightBlue),
        CYAN(R.string.color_cyan, R.color.colorPrimary_Cyan, R.color.colorPrimaryDark_Cyan, R.color.colorAccent_Cyan),
        TEAL(R.string.color_teal, R.color.colorPrimary_Teal, R.color.colorPrimaryDark_Teal, R.color.colorAccent_Teal),
        GREEN(R.string.color_green, R.color.colorPrimary_Green, R.color.colorPrimaryDark_Green, R.color.colorAccent_Green),
        LIGHTGREEN(R.string.color_light_green, R.color.colorPrimary_LightGreen, R.color.colorPrimaryDark_LightGreen, R.color.colorAccent_LightGreen),
        LIME(R.string.color_lime, R.color.colorPrimary_Lime, R.color.colorPrimaryDark_Lime, R.color.colorAccent_Lime),
        YELLOW(R.string.color_yellow, R.color.colorPrimary_Yellow, R.color.colorPrimaryDark_Yellow, R.color.colorAccent_Yellow),
        AMBER(R.string.color_amber, R.color.colorPrimary_Amber, R.color.colorPrimaryDark_Amber, R.color.colorAccent_Amber),
        ORANGE(R.string.color_orange, R.color.colorPrimary_Orange, R.color.colorPrimaryDark_Orange, R.color.colorAccent_Orange),
        DEEPORANGE(R.string.color_deep_orange, R.color.colorPrimary_DeepOrange, R.color.colorPrimaryDark_DeepOrange, R.color.colorAccent_DeepOrange),
        BROWN(R.string.color_brown, R.color.colorPrimary_Brown, R.color.colorPrimaryDark_Brown, R.color.colorAccent_Brown),
        GREY(R.string.color_grey, R.color.colorPrimary_Grey, R.color.colorPrimaryDark_Grey, R.color.colorAccent_Grey),
        BLUEGREY(R.string.color_blue_grey, R.color.colorPrimary_BlueGrey, R.color.colorPrimaryDark_BlueGrey, R.color.colorAccent_BlueGrey);

        /**
         * String resource id, turned into text only when getName is called.
         */
        private int nameId;
        private int colorPrimary;
        private int colorPrimaryDark;
        private int colorAccent;

        Theme(int nameId, int colorPrimary, int colorPrimaryDark, int colorAccent) {
            this.nameId = nameId;
            this.colorPrimary = colorPrimary;
            this.colorPrimaryDark = colorPrimaryDark;
            this.colorAccent = colorAccent;
        }

        /**
         * Looks the label up through the application-wide context on every call instead of caching
         * the text.
         */
        public String getName() {
            return MainApplication.getContext().getString(nameId);
        }

        /**
         * Returns a colour resource id, not a colour value; getThemeColor converts it.
         */
        public int getColorPrimary() {
            return colorPrimary;
        }

        public int getColorPrimaryDark() {
            return colorPrimaryDark;
        }

        public int getColorAccent() {
            return colorAccent;
        }
    }

    /**
     * Shared by all three static methods; it is not saved here, so after a process restart it is
     * PURPLE again until changeToTheme runs.
     */
    private static Theme CURRENT_THEME = Theme.PURPLE;

    /**
     * theme is a constant name in any letter case, e.g. "deeppurple" selects DEEPPURPLE; a name
     * that matches no constant leaves CURRENT_THEME as it was, but the activity is still
     * recreated.
     */
    public static void changeToTheme(Context context, String theme) {
        if(theme == null) {
            Constants constants = Constants.simpleInstance(context);
            // A null name falls back to the saved APP_THEME preference, or DEFAULT_THEME when
            // nothing is saved.
            theme = constants.getPrefString(constants.APP_THEME, constants.DEFAULT_THEME);
        }

        theme = theme.toUpperCase();
        if(theme.equalsIgnoreCase(Theme.RED.toString())) {
            CURRENT_THEME = Theme.RED;
        } else if(theme.equalsIgnoreCase(Theme.PINK.toString())) {
            CURRENT_THEME = Theme.PINK;
        } else if(theme.equalsIgnoreCase(Theme.PURPLE.toString())) {
            CURRENT_THEME = Theme.PURPLE;
        } else if(theme.equalsIgnoreCase(Theme.DEEPPURPLE.toString())) {
            CURRENT_THEME = Theme.DEEPPURPLE;
        } else if(theme.equalsIgnoreCase(Theme.INDIGO.toString())) {
            CURRENT_THEME = Theme.INDIGO;
        } else if(theme.equalsIgnoreCase(Theme.BLUE.toString())) {
            CURRENT_THEME = Theme.BLUE;
        } else if(theme.equalsIgnoreCase(Theme.LIGHTBLUE.toString())) {
            CURRENT_THEME = Theme.LIGHTBLUE;
        } else if(theme.equalsIgnoreCase(Theme.CYAN.toString())) {
            CURRENT_THEME = Theme.CYAN;
        } else if(theme.equalsIgnoreCase(Theme.TEAL.toString())) {
            CURRENT_THEME = Theme.TEAL;
        } else if(theme.equalsIgnoreCase(Theme.GREEN.toString())) {
            CURRENT_THEME = Theme.GREEN;
        } else if(theme.equalsIgnoreCase(Theme.LIGHTGREEN.toString())) {
            CURRENT_THEME = Theme.LIGHTGREEN;
        } else if(theme.equalsIgnoreCase(Theme.LIME.toString())) {
            CURRENT_THEME = Theme.LIME;
        } else if(theme.equalsIgnoreCase(Theme.YELLOW.toString())) {
            CURRENT_THEME = Theme.YELLOW;
        } else if(theme.equalsIgnoreCase(Theme.AMBER.toString())) {
            CURRENT_THEME = Theme.AMBER;
        } else if(theme.equalsIgnoreCase(Theme.ORANGE.toString())) {
            CURRENT_THEME = Theme.ORANGE;
        } else if(theme.equalsIgnoreCase(Theme.DEEPORANGE.toString())) {
            CURRENT_THEME = Theme.DEEPORANGE;
        } else if(theme.equalsIgnoreCase(Theme.BROWN.toString())) {
            CURRENT_THEME = Theme.BROWN;
        } else if(theme.equalsIgnoreCase(Theme.GREY.toString())) {
            CURRENT_THEME = Theme.GREY;
        } else if(theme.equalsIgnoreCase(Theme.BLUEGREY.toString())) {
            CURRENT_THEME = Theme.BLUEGREY;
        }

        // Recreating lets a new activity instance pick up the new theme if it calls
        // onActivityCreateSetTheme while being created; a non-activity context only changes the
        // static selection.
        if(context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    /**
     * Android applies a style set this way only to views created afterwards, so this has to run
     * before the activity inflates its layout.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        switch (CURRENT_THEME){
            // default sits above PURPLE and falls through into the PURPLE branch, making PURPLE
            // the fallback style.
            default:
            case PURPLE:
                activity.setTheme(R.style.Purple);
                break;
            case RED:
                activity.setTheme(R.style.Red);
                break;
            case PINK:
                activity.setTheme(R.style.Pink);
                break;
            case DEEPPURPLE:
                activity.setTheme(R.style.DeepPurple);
                break;

            case INDIGO:
                activity.setTheme(R.style.Indigo);
                break;

            case BLUE:
                activity.setTheme(R.style.Blue);
                break;

            case LIGHTBLUE:
                activity.setTheme(R.style.LightBlue);
                break;

            case CYAN:
                activity.setTheme(R.style.Cyan);
                break;
            case TEAL:
                activity.setTheme(R.style.Teal);
                break;
            case GREEN:
                activity.setTheme(R.style.Green);
                break;

            case LIGHTGREEN:
                activity.setTheme(R.style.LightGreen);
                break;
            case LIME:
                activity.setTheme(R.style.Lime);
                break;
            case YELLOW:
                activity.setTheme(R.style.Yellow);
                break;
            case AMBER:
                activity.setTheme(R.style.Amber);
                break;
            case ORANGE:
                activity.setTheme(R.style.Orange);
                break;
            case DEEPORANGE:
                activity.setTheme(R.style.DeepOrange);
                break;
            case BROWN:
                activity.setTheme(R.style.Brown);
                break;
            case GREY:
                activity.setTheme(R.style.Grey);
                break;

            case BLUEGREY:
                activity.setTheme(R.style.BlueGrey);
                break;
        }

    }

    /**
     * Resolves a colour resource id from CURRENT_THEME, then converts it with the given Resources
     * and no Theme argument, so the result is the plain colour value from the resource tables;
     * e.g. with BLUE selected and ACCENT requested it returns the value of colorAccent_Blue.
     */
    public static int getThemeColor(Resources resources, ColorType type){
        int res;
        // Switching on a null type throws a NullPointerException; any value without its own case
        // lands in the PRIMARY branch through default.
        switch (type){
            case PRIMARY_DARK:
                res = CURRENT_THEME.getColorPrimaryDark();
                break;
            case ACCENT:
                res = CURRENT_THEME.getColorAccent();
                break;
            default:
            case PRIMARY:
                res = CURRENT_THEME.getColorPrimary();
                break;
        }
        return resources.getColor(res, null);
    }
}
