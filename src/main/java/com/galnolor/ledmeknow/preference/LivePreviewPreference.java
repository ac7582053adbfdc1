/*
 * A switch preference that runs a registered preview callback whenever the user toggles it, and
 * can add a tappable rounded color swatch to its row. The swatch color comes from the stored
 * DEFAULTCOLOR integer and is read again on every bind. Tapping the swatch opens a color picker.
 * Its confirm button stores the picked color and its neutral button stores cyan. Both then repaint
 * the swatch, report the integer as updated and run the color callback. When a dependency disables
 * this preference, it also unchecks itself.
 */
package com.galnolor.ledmeknow.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.object.ColorDialog;
import com.galnolor.ledmeknow.object.Constants;

/**
 * Switch preference with the ability to disable the preview, as well
 * as change the absolute color.
 */
public class LivePreviewPreference extends SwitchPreference {
    /**
     * Run by togglePreview after each accepted switch change. Stays null until set, in which case
     * toggling only changes the stored state.
     */
    private Constants.AnkerCallback ankerCallbackPreview;
    /**
     * Run at the end of every updatePreviewColor, which includes plain binds and not only color
     * changes.
     */
    private Constants.AnkerCallback ankerCallbackColor;
    private Constants constants;
    /**
     * Reassigned on each swatch tap. positiveClick reads the pick from the most recently opened
     * dialog.
     */
    private ColorDialog colorDialog;
    private boolean hasColorSwatch;
    /**
     * Built once, together with the swatch. It stays null while hasColorSwatch is false, so
     * updatePreviewColor must not run in that case.
     */
    private GradientDrawable colorSwatchShape;
    /**
     * Cached stored color. getColor returns whatever the last bind or dialog button left here,
     * which is 0 before the first bind.
     */
    private int color;
    private ImageView colorSwatch;

    public LivePreviewPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constants = Constants.instance(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LivePreviewPreference, 0, 0);
        try {
            // A missing attribute means no swatch is built.
            hasColorSwatch = a.getBoolean(R.styleable.LivePreviewPreference_hasColorSwatch, false);
        } finally {
            a.recycle();
        }

        // The listener fires before the new checked state is stored, so the preview callback runs
        // first. Returning true lets the toggle be persisted.
        setOnPreferenceChangeListener((preference, newValue) -> {
            togglePreview();
            return true;
        });
    }

    public LivePreviewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LivePreviewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchPreferenceStyle);
    }

    public LivePreviewPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        Switch mSwitch = (Switch) holder.findViewById(android.R.id.switch_widget);

        // Re-read on every bind, so the swatch follows the stored color, defaulting to cyan.
        color = constants.getPrefInt(constants.DEFAULTCOLOR, Color.CYAN);

        if (colorSwatch == null && hasColorSwatch) {
            // The switch's parent is the widget frame, and that frame's parent is the row, which
            // must be a LinearLayout for this cast.
            LinearLayout holderView = (LinearLayout) ((ViewGroup) mSwitch.getParent()).getParent();

            // Inserting at childCount - 1 puts the swatch just before the row's last child.
            // addView with no params gives it default LinearLayout params, which is why
            // getLayoutParams below is non-null.
            holderView.addView(colorSwatch = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.color_swatch, null), holderView.getChildCount() - 1);

            // A 26 dp square converted to pixels for this display.
            int swatchSize = constants.dpToPixels(26);

            colorSwatch.getLayoutParams().width = swatchSize;
            colorSwatch.getLayoutParams().height = swatchSize;

            colorSwatchShape = new GradientDrawable();

            // A 1 px gray outline keeps pale colors visible against the row background.
            colorSwatchShape.setStroke(1, Color.GRAY);
            colorSwatchShape.setCornerRadius(constants.dpToPixels(10));

            colorSwatch.setBackground(colorSwatchShape);

            // Each button stores the color first and then repaints, so updatePreviewColor always
            // reports a value that is already persisted.
            ColorDialog.ColorDialogCallback callback = new ColorDialog.ColorDialogCallback() {
                @Override
                public void positiveClick() {
                    color = colorDialog.getSelectedColor();
                    constants.updateInteger(constants.DEFAULTCOLOR, color, getContext());
                    updatePreviewColor();
                }

                @Override
                public void neutralClick() {
                    // The neutral button restores cyan, the same fallback used when nothing is
                    // stored.
                    color = Color.CYAN;
                    constants.updateInteger(constants.DEFAULTCOLOR, color, getContext());
                    updatePreviewColor();
                }
            };

            colorSwatch.setOnClickListener(v -> {
                // The picker opens at the current cached color.
                colorDialog = constants.colorPicker(constants.getResourceString(R.string.preview_color), color, callback);
            });
        }

        // Repainting on every bind lets changes to the enabled state reach the swatch.
        if (hasColorSwatch) {
            updatePreviewColor();
        }
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);

        if (disableDependent) {
            // setChecked stores the state without going through the change listener, so the
            // preview callback is not run here.
            setChecked(false);
        }
    }

    public int getColor() {
        return color;
    }

    public void setPreviewUpdateCallback(Constants.AnkerCallback ankerCallback) {
        this.ankerCallbackPreview = ankerCallback;
    }

    public void setColorUpdateCallback(Constants.AnkerCallback ankerCallback) {
        this.ankerCallbackColor = ankerCallback;
    }

    private void togglePreview() {
        if (ankerCallbackPreview != null) {
            ankerCallbackPreview.performAction();
        }
    }

    /**
     * Only reached when hasColorSwatch is set and the shape has been built; otherwise
     * colorSwatchShape is null. A disabled preference shows light grey instead of the stored
     * color.
     */
    private void updatePreviewColor() {
        colorSwatchShape.setColor(isEnabled() ? color : Color.LTGRAY);
        // Reports DEFAULTCOLOR as updated on every repaint, including repaints from a plain bind.
        constants.integerUpdated(constants.DEFAULTCOLOR, getContext());

        if (ankerCallbackColor != null) {
            ankerCallbackColor.performAction();
        }
    }
}
