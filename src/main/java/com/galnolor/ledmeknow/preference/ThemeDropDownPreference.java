/*
 * A dropdown preference listing every ThemeHelper.Theme, with each list entry showing the theme's
 * name and three color squares. Three rounded swatches in the preference row show the primary
 * dark, primary and accent colors of the current resources. Entry values are lowercased enum
 * strings and entries are display names, both in enum order, so a spinner position indexes both. A
 * selection that differs from the stored value and passes the change listener is stored, and the
 * listener switches the app theme through ThemeHelper.changeToTheme. The row swatches are created
 * on the first bind and repainted on every bind.
 */
package com.galnolor.ledmeknow.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.DropDownPreference;
import androidx.preference.PreferenceViewHolder;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Theme dropdown preference
 */
public class ThemeDropDownPreference extends DropDownPreference {
    /**
     * Filled in enum order in the constructor and shared with the adapter, so adapter positions
     * match the entry value indexes.
     */
    private final List<ThemeHelper.Theme> themesList = new ArrayList<>();
    /**
     * Built once in the constructor and reused on every bind.
     */
    private final ArrayAdapter<ThemeHelper.Theme> adapter;

    private Constants constants;
    /**
     * Null until the first bind. It also serves as the guard that builds the row swatches only
     * once.
     */
    private ImageView colorSwatchPrimary;
    private GradientDrawable colorSwatchShapePrimaryDark;
    private GradientDrawable colorSwatchShapePrimary;
    private GradientDrawable colorSwatchShapeAccent;

    /**
     * Only drop-down rows use the custom layout. The closed spinner still shows the base
     * ArrayAdapter view built from the resource given to the constructor.
     */
    private static class ThemeAdapter extends ArrayAdapter<ThemeHelper.Theme> {
        private final List<ThemeHelper.Theme> themes = new ArrayList<>();
        private Constants constants;
        private Context context;

        public ThemeAdapter(Constants constants, Context context, int resource, List<ThemeHelper.Theme> objects) {
            super(context, resource, objects);
            this.constants = constants;
            this.context = context;

            themes.clear();
            themes.addAll(objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as-is; every field below is overwritten, so nothing from
            // its previous theme remains.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.theme_list_item, parent, false);
            }

            ThemeHelper.Theme t = themes.get(position);

            TextView textView = view.findViewById(R.id.textView);
            textView.setText(t.getName());

            ImageView colorPrimary = view.findViewById(R.id.colorPrimary);
            ImageView colorPrimaryDark = view.findViewById(R.id.colorPrimaryDark);
            ImageView colorAccent = view.findViewById(R.id.colorAccent);

            GradientDrawable primaryShape = new GradientDrawable();
            GradientDrawable primaryDarkShape = new GradientDrawable();
            GradientDrawable accentShape = new GradientDrawable();

            primaryShape.setStroke(1, Color.GRAY);
            primaryDarkShape.setStroke(1, Color.GRAY);
            accentShape.setStroke(1, Color.GRAY);

            // List squares use 5 dp corners, while the row swatches use 10 dp.
            primaryShape.setCornerRadius(constants.dpToPixels(5));
            primaryDarkShape.setCornerRadius(constants.dpToPixels(5));
            accentShape.setCornerRadius(constants.dpToPixels(5));

            // The Theme getters supply color resource ids. They are resolved with no theme, so
            // each theme shows its own fixed colors rather than the active theme's.
            primaryShape.setColor(context.getResources().getColor(t.getColorPrimary(), null));
            primaryDarkShape.setColor(context.getResources().getColor(t.getColorPrimaryDark(), null));
            accentShape.setColor(context.getResources().getColor(t.getColorAccent(), null));

            colorPrimary.setBackground(primaryShape);
            colorPrimaryDark.setBackground(primaryDarkShape);
            colorAccent.setBackground(accentShape);

            return view;
        }
    }

    private final AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Guards against a negative position before indexing into the entry values.
            if (pos >= 0) {
                String value = getEntryValues()[pos].toString();
                // When bind calls setSelection with the stored value's index, the spinner reports
                // that same value, and the equality check stops the theme change from running
                // again. callChangeListener switches the theme before setValue stores the new
                // value.
                if (!value.equals(getValue()) && callChangeListener(value)) {
                    setValue(value);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public ThemeDropDownPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constants = Constants.instance(context);

        ThemeHelper.Theme[] themes = ThemeHelper.Theme.values();

        themesList.clear();
        themesList.addAll(Arrays.asList(themes));

        // Each enum constant's toString is lowercased to form its entry value. Stored values must
        // match these strings exactly for findSpinnerIndexOfValue to find them.
        setEntryValues(themesList.stream().map(theme -> theme.toString().toLowerCase()).toArray(String[]::new));
        setEntries(themesList.stream().map(ThemeHelper.Theme::getName).toArray(String[]::new));

        adapter = customAdapter();

        setOnPreferenceChangeListener((preference, newValue) -> {
            ThemeHelper.changeToTheme(context, (String) newValue);
            return true;
        });
    }

    /**
     * Called once from the constructor, after themesList is filled.
     */
    protected ArrayAdapter<ThemeHelper.Theme> customAdapter() {
        return new ThemeAdapter(constants, getContext(), android.R.layout.simple_spinner_dropdown_item, themesList);
    }

    public ThemeDropDownPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ThemeDropDownPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dropdownPreferenceStyle);
    }

    public ThemeDropDownPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        Spinner spinner = holder.itemView.findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(mItemSelectedListener);
        // The index is -1 when the stored value is null or matches no entry.
        spinner.setSelection(findSpinnerIndexOfValue(getValue()));

        if (colorSwatchPrimary == null) {
            View title = holder.findViewById(android.R.id.title);
            // The title's parent's parent is the row LinearLayout. The swatches are appended at
            // its end in the order primary dark, primary, accent.
            LinearLayout holderView = (LinearLayout) ((ViewGroup) title.getParent()).getParent();

            colorSwatchPrimary = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.color_swatch, null);
            ImageView colorSwatchPrimaryDark = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.color_swatch, null);
            ImageView colorSwatchAccent = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.color_swatch, null);

            // addView with no params gives default LinearLayout params, which the margin casts
            // below rely on.
            holderView.addView(colorSwatchPrimaryDark);
            holderView.addView(colorSwatchPrimary);
            holderView.addView(colorSwatchAccent);

            int swatchSize = constants.dpToPixels(26);
            int swatchMargin = constants.dpToPixels(8);

            colorSwatchPrimaryDark.getLayoutParams().width = swatchSize;
            colorSwatchPrimaryDark.getLayoutParams().height = swatchSize;

            colorSwatchPrimary.getLayoutParams().width = swatchSize;
            colorSwatchPrimary.getLayoutParams().height = swatchSize;

            colorSwatchAccent.getLayoutParams().width = swatchSize;
            colorSwatchAccent.getLayoutParams().height = swatchSize;

            ((LinearLayout.LayoutParams) colorSwatchPrimaryDark.getLayoutParams()).rightMargin = swatchMargin;
            ((LinearLayout.LayoutParams) colorSwatchPrimary.getLayoutParams()).rightMargin = swatchMargin;
            ((LinearLayout.LayoutParams) colorSwatchAccent.getLayoutParams()).rightMargin = swatchMargin;

            colorSwatchShapePrimaryDark = new GradientDrawable();
            colorSwatchShapePrimary = new GradientDrawable();
            colorSwatchShapeAccent = new GradientDrawable();

            colorSwatchShapePrimaryDark.setStroke(1, Color.GRAY);
            colorSwatchShapePrimary.setStroke(1, Color.GRAY);
            colorSwatchShapeAccent.setStroke(1, Color.GRAY);

            colorSwatchShapePrimaryDark.setCornerRadius(constants.dpToPixels(10));
            colorSwatchShapePrimary.setCornerRadius(constants.dpToPixels(10));
            colorSwatchShapeAccent.setCornerRadius(constants.dpToPixels(10));

            colorSwatchPrimaryDark.setBackground(colorSwatchShapePrimaryDark);
            colorSwatchPrimary.setBackground(colorSwatchShapePrimary);
            colorSwatchAccent.setBackground(colorSwatchShapeAccent);
        }

        // Runs on every bind, so the swatches follow whatever theme the resources carry at that
        // moment.
        updateColorSwatches();
    }

    private int findSpinnerIndexOfValue(String value) {
        CharSequence[] entryValues = getEntryValues();
        if (value != null && entryValues != null) {
            // Scans from the end and returns the last matching index.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void updateColorSwatches() {
        // Colors come from the current resources, not from getValue, so the swatches show the
        // theme in effect rather than the selected entry.
        colorSwatchShapePrimaryDark.setColor(ThemeHelper.getThemeColor(constants.getResources(), ThemeHelper.ColorType.PRIMARY_DARK));
        colorSwatchShapePrimary.setColor(ThemeHelper.getThemeColor(constants.getResources(), ThemeHelper.ColorType.PRIMARY));
        colorSwatchShapeAccent.setColor(ThemeHelper.getThemeColor(constants.getResources(), ThemeHelper.ColorType.ACCENT));
    }
}
