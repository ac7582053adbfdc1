package com.galnolor.ledmeknow.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.Shape;

import java.util.List;

/**
 * ListPreference whose entries are Shape ids and names from Constants. It shows a preview
 * ImageView tinted with the LED colour that matches its key.
 */
public class LEDShapePreference extends ListPreference {

    // Utils
    private Constants constants;

    // View Elements
    private ImageView shapeView;

    // State Variables
    private Constants.ClickCallback clickCallback;
    private boolean initial;
    private boolean fromClick;
    private boolean isFullyCharged;
    private Resources.Theme theme;
    private String themeProperty;
    private String shapeName;
    private int color;
    private List<Shape> shapes;

    public LEDShapePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constants = Constants.instance(context);
        theme = constants.getTheme(null, -1);
        initial = true;
        fromClick = false;

        // Retrieve styles attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LEDShapePreference, 0, 0);
        try {
            // Attribute defaults: showIcon true, chargingDots false, fullyChargedDots true.
            boolean showIcon = a.getBoolean(R.styleable.LEDShapePreference_showIcon, true);
            boolean chargingDots = a.getBoolean(R.styleable.LEDShapePreference_chargingDots, false);
            isFullyCharged = a.getBoolean(R.styleable.LEDShapePreference_fullyChargedDots, true);
            themeProperty = a.getString(R.styleable.LEDShapePreference_strokeWidthKey);
            theme = constants.getTheme(themeProperty, -1);
            String colorKey = a.getString(R.styleable.LEDShapePreference_colorKey);
            // Without a colour key the "" key is read with a CYAN fallback. updateLED later
            // replaces this colour for the keys it recognises.
            color = constants.getPrefInt(colorKey == null ? "" : colorKey, Color.CYAN);
            shapes = constants.getShapes(showIcon, chargingDots, isFullyCharged);

            // Get translated shape name and ids for the list
            setEntryValues(shapes.stream().map(Shape::getShapeId).toArray(String[]::new));
            setEntries(shapes.stream().map(Shape::getShapeName).toArray(String[]::new));
        }
        finally {
            a.recycle();
        }

        // Set the layout to be used for this preference
        setLayoutResource(R.layout.preference_led_style);
        setSummaryProvider(LEDShapePreference.SimpleSummaryProvider.getInstance());
        // initial is still true and no view is bound, so this only sets the value and shape name.
        setValue(constants.getPrefString(getKey(), constants.CIRCLE));

        // Listen to changes for the preference to update the description
        setOnPreferenceChangeListener((preference, newValue) -> {
            // Update the interface if the value has changed
            setValue((String) newValue);
            // The value is applied here, and returning false stops ListPreference from applying it
            // a second time.
            return false;
        });
    }

    public LEDShapePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LEDShapePreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public LEDShapePreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;

        // Get the views of this preference
        shapeView = view.findViewById(R.id.shapeView);
        // Passes initial as the change flag, so the shape callback fires on the first bind only
        // and not on rebinds.
        updateLED(initial);
        initial = false;
    }

    @Nullable
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(@Nullable Object defaultValue) {
        if(defaultValue != null && !(defaultValue instanceof String)) {
            // Only String defaults (or none) are accepted.
            throw new IllegalArgumentException("ledstyledittextpreference default value is not a string!");
        }

        // Get the value that has been persisted, then fall back to the default defined in the settings xml file
        defaultValue = defaultValue == null || ((String)defaultValue).isEmpty() ? constants.CIRCLE : defaultValue;
        setValue(getPersistedString((String) defaultValue));
        // Set explicitly because setValue returns early when the value equals the one already
        // loaded in the constructor, and then the name would not be refreshed.
        shapeName = constants.getShape(getValue()).getShapeName();
    }

    public Resources.Theme getTheme() {
        return theme;
    }

    public int getColor() {
        return color;
    }

    public String getShapeName() {
        return shapeName;
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    @Override
    public void setValue(String shapeId) {
        // Only when the value doesn't match what is in use should we update
        if(getValue() == null || !getValue().equals(shapeId)) {
            super.setValue(shapeId);
            // The shape name is refreshed only when both constants and the id are non-null.
            if(constants != null && shapeId != null) {
                shapeName = constants.getShape(shapeId).getShapeName();
            }

            // Update icon if not initial setup.
            if(!initial) {
                // After initial setup every change redraws and fires the shape callback.
                updateLED(true);
            }
        }
    }

    public void setFromClick(boolean fromClick) {
        this.fromClick = fromClick;
    }

    public void updateTheme() {
        // Update the stored themes and redraw for the changes
        theme = constants.getTheme(themeProperty, -1);
        updateLED(true);
    }

    /**
     * Does nothing, callback included, until a non-empty value exists and the view has been bound.
     * The change flag controls only whether the callback fires.
     */
    public void updateLED(boolean change) {
        // Don't do anything if the value isn't configured or the view hasn't been initialized.
        if(getValue() == null || getValue().isEmpty() || shapeView == null) {
            return;
        }

        // Get shape using the identifier
        Drawable iconEnabled = constants.getDrawable(constants.getDrawableInt(getValue(), shapeView), theme);
        // When fully charged, the dots shape uses the animated charged drawable instead of the
        // plain one.
        if(getValue().equals(constants.SHAPE_ID_DOTS) && isFullyCharged) {
            // Set animated vector for the dots when fully charged
            iconEnabled = constants.getDrawable(R.drawable.anim_dots_charged, theme);
        }

        // Put on the screen in the appropriate state.
        shapeView.setImageDrawable(iconEnabled);

        // Get the color of this LED to place as an ImageView tint.
        String key = getKey();
        // The tint colour is read again from the key on every update. Keys not listed keep the
        // previous colour.
        if(key.equals(constants.SHAPE)) {
            color = constants.getPrefInt(constants.DEFAULTCOLOR, Color.CYAN);
        }
        else if(key.equals(constants.CHARGING_SHAPE)) {
            color = constants.getPrefInt(constants.CHARGING_COLOR, Color.RED);
        }
        else if(key.equals(constants.CHARGED_SHAPE)) {
            color = constants.getPrefInt(constants.FULLY_CHARGED_COLOR, Color.GREEN);
        }
        else if(key.equals(constants.LOW_BATTERY_SHAPE)) {
            color = constants.getPrefInt(constants.LOW_BATTERY_COLOR, Color.RED);
        }
        else if(key.equals(constants.CONTACT_SHAPE)) {
            int defaultColor = constants.getPrefInt(constants.DEFAULTCOLOR, Color.CYAN);
            color = constants.getPrefInt(constants.CONTACT_COLOR, Color.TRANSPARENT);
            // For contact and custom, TRANSPARENT means unset and falls back to the default
            // colour, which is CYAN when that is unset too.
            color = color != Color.TRANSPARENT ? color : defaultColor;
        }
        else if(key.equals(constants.CUSTOM_SHAPE)) {
            int defaultColor = constants.getPrefInt(constants.DEFAULTCOLOR, Color.CYAN);
            color = constants.getPrefInt(constants.CUSTOM_COLOR, Color.TRANSPARENT);
            color = color != Color.TRANSPARENT ? color : defaultColor;
        }

        // Update the drawable to have the proper tint
        shapeView.setColorFilter(isEnabled() ? color : Color.LTGRAY);
        // The icon shape is cropped to fill the view; all other shapes are fitted inside it.
        shapeView.setScaleType(getValue().equals(constants.getResourceString(R.string.constant_shape_id_icon)) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);

        // Make sure the width matches everything else as width of the view matters
        shapeView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only do this operation once the view has been created
                shapeView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Update View Width
                if(getValue().contains(constants.getResourceString(R.string.constant_shape_id_dots))) {
                    shapeView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                else {
                    int height = shapeView.getMeasuredHeight();
                    // Lines are three times as wide as tall; other shapes are square. For example,
                    // a measured height of 40 px gives a width of 120 for a "line" id and 40
                    // otherwise.
                    shapeView.getLayoutParams().width = getValue().contains("line") ? height * 3 : height;
                }

                // Update the view with new width
                shapeView.requestLayout();
                // Returning true lets this draw pass go ahead; requestLayout applies the new width
                // on the next pass.
                return true;
            }
        });

        if(shapeView.getDrawable() instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable imageAnim = (AnimatedVectorDrawable) shapeView.getDrawable();
            imageAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    // Resetting and restarting on each end makes the animation loop continuously.
                    imageAnim.reset();
                    imageAnim.start();
                }
            });
            imageAnim.start();
        }

        // Fire the click callback if something has changed and we have an action handler configured.
        if(change && clickCallback != null) {
            clickCallback.performAction(fromClick);
            // fromClick is reported once and then cleared, so only the update that follows a
            // dialog pick reports true.
            fromClick = false;
        }
    }

    public void setShapeUpdateCallback(Constants.ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * A summary provider for LEDShapePreference that returns the name of the selected shape.
     */
    public static final class SimpleSummaryProvider implements Preference.SummaryProvider<LEDShapePreference> {
        private static SimpleSummaryProvider sSimpleSummaryProvider;

        private SimpleSummaryProvider() {
        }

        /**
         * Created lazily; every LEDShapePreference shares this one instance.
         */
        public static SimpleSummaryProvider getInstance() {
            if(sSimpleSummaryProvider == null) {
                sSimpleSummaryProvider = new SimpleSummaryProvider();
            }
            return sSimpleSummaryProvider;
        }

        @Override
        public CharSequence provideSummary(LEDShapePreference preference) {
            return preference.getShapeName();
        }
    }
}
