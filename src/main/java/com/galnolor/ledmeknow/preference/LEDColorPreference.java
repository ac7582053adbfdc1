package com.galnolor.ledmeknow.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.object.ColorDialog;
import com.galnolor.ledmeknow.object.Constants;

/**
 * Preference that adds a rounded colour swatch after the title. Clicking the row or the swatch
 * opens a ColorDialog, and the chosen colour is stored as an integer under the preference key.
 */
public class LEDColorPreference extends Preference {

    // Utils
    private Constants constants;

    // Class Variables
    private ImageView colorSwatch;
    private GradientDrawable colorSwatchShape;
    private ColorDialog colorDialog;

    // State Variables
    private Constants.AnkerCallback ankerCallback;
    private boolean initial;
    private int defaultColor;
    private int color;

    public LEDColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constants = Constants.instance(context);
        initial = true;
        defaultColor = Color.RED;

        // Set default color based off preference type
        String key = getKey();
        // The key must be set when this is constructed, since it is dereferenced here.
        if(key.equals(constants.FULLY_CHARGED_COLOR)) {
            defaultColor = Color.GREEN;
        }
        else if(key.equals(constants.CONTACT_COLOR) || key.equals(constants.CUSTOM_COLOR)) {
            defaultColor = Color.TRANSPARENT;
        }

        // Load persisted color preference, storing the default when no color is set
        color = constants.getPrefInt(key, defaultColor);
        // A stored -1 or TRANSPARENT is replaced by the per-key default. -1 is also the int value
        // of Color.WHITE, so a stored white is handled the same way. For example, a stored -1
        // under FULLY_CHARGED_COLOR is written back as GREEN.
        constants.updateInteger(key, color == -1 || color == Color.TRANSPARENT ? defaultColor : color, getContext());
    }

    public LEDColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LEDColorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle);
    }

    public LEDColorPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Get updated value for the preference
        color = constants.getPrefInt(getKey(), defaultColor);

        // Get the views of this preference
        View view = holder.findViewById(android.R.id.title);
        ViewGroup viewParent = (ViewGroup) view.getParent();
        // Assumes the title's grandparent is a LinearLayout, because the swatch is added to it
        // as its last child.
        LinearLayout linearLayout = (LinearLayout) viewParent.getParent();

        // Only configure once
        if(colorSwatch == null) {
            // Inflated without a root, so its layout params only exist after addView. The size and
            // margin changes must come after that call.
            colorSwatch = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.color_swatch, null);
            colorSwatch.setTag("colorSwatch");
            linearLayout.addView(colorSwatch);

            // Adjust the swatch size
            int size = constants.dpToPixels(26);
            colorSwatch.getLayoutParams().width = size;
            colorSwatch.getLayoutParams().height = size;
            ((LinearLayout.LayoutParams)colorSwatch.getLayoutParams()).rightMargin = constants.dpToPixels(8);

            // Adjust the corners to soften them
            colorSwatchShape = new GradientDrawable();
            // The stroke width is 1 raw pixel; it is not converted from dp.
            colorSwatchShape.setStroke(1, Color.GRAY);
            colorSwatchShape.setCornerRadius(constants.dpToPixels(10));
            colorSwatch.setBackground(colorSwatchShape);

            // Set colors showing and add the listener
            ColorDialog.ColorDialogCallback callback = new ColorDialog.ColorDialogCallback() {
                @Override
                public void positiveClick() {
                    // Update color value to be persisted
                    color = colorDialog.getSelectedColor();
                    constants.updateInteger(getKey(), color, getContext());

                    // Update the view for the changes
                    updateColor();
                }

                @Override
                public void neutralClick() {
                    // Reset to default color
                    color = defaultColor;
                    constants.updateInteger(getKey(), color, getContext());

                    // Update the view for the changes
                    updateColor();
                }
            };
            colorSwatch.setOnClickListener((v) -> {
                // The dialog is kept so positiveClick can read its selected colour.
                colorDialog = constants.colorPicker(getTitle().toString(), color, callback);
            });
            setOnPreferenceClickListener((preference) -> {
                colorDialog = constants.colorPicker(getTitle().toString(), color, callback);
                // Returning false leaves the click to the default preference handling.
                return false;
            });
        } else if(colorSwatch.getParent() != linearLayout) {
            // Bound to another row: the swatch moves there, and a swatch that another preference
            // left on that recycled row goes.
            View stray = linearLayout.findViewWithTag("colorSwatch");
            if(stray != null) linearLayout.removeView(stray);
            if(colorSwatch.getParent() != null) ((ViewGroup) colorSwatch.getParent()).removeView(colorSwatch);
            linearLayout.addView(colorSwatch);
        }

        // Ensure the current color is set as the background
        updateColor();

        // No longer in the initial setup portion of creation
        initial = false;
    }

    public void setColorUpdateCallback(Constants.AnkerCallback ankerCallback) {
        this.ankerCallback = ankerCallback;
    }

    public int getColor() {
        return color;
    }

    private void updateColor() {
        // TRANSPARENT means no colour is set; a placeholder drawable is shown instead of the
        // swatch shape.
        if(color == Color.TRANSPARENT) {
            colorSwatch.setBackground(null);
            colorSwatch.setBackgroundResource(R.drawable.null_color);
        }
        else {
            colorSwatch.setBackgroundResource(0);
            colorSwatch.setBackground(colorSwatchShape);
            // A disabled preference shows grey; the stored colour is unchanged.
            colorSwatchShape.setColor(isEnabled() ? color : Color.LTGRAY);
        }

        // Let objects know the color has been updated
        constants.integerUpdated(getKey(), getContext());

        // Only trigger the callback when set and not in initial setup
        if(!initial && ankerCallback != null) {
            // integerUpdated runs on every update. The callback is skipped during the first bind,
            // because initial is cleared only after that bind's updateColor.
            ankerCallback.performAction();
        }
    }
}
