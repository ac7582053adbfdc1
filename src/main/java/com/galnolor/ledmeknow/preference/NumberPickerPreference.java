/*
 * An integer preference shown as a percentage in its row and edited through a number picker dialog
 * bounded by the pickerMin and pickerMax attributes. setValue is the single write path: it
 * persists the value, refreshes the text, notifies the list and reports the key through
 * integerUpdated. The initial flag forces writes, even of an unchanged value, until the row's
 * first layout; after that only real changes are written. The constructor seeds a per-key default
 * when nothing is stored.
 */
package com.galnolor.ledmeknow.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.object.Constants;

/**
 * Number picker preference
 */
public class NumberPickerPreference extends DialogPreference {
    private final Constants constants;
    private final int max;
    private final int min;

    /**
     * True from construction until the first global layout after a bind. While it is true,
     * setValue writes even an unchanged value.
     */
    private boolean initial;
    private TextView valueView;
    /**
     * Fallback for getValue when no persisted value exists.
     */
    private int value;

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        constants = Constants.instance(context);
        initial = true;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference, 0, 0);
        try {
            // Both default to 0 when the attribute is missing.
            max = a.getInt(R.styleable.NumberPickerPreference_pickerMax, 0);
            min = a.getInt(R.styleable.NumberPickerPreference_pickerMin, 0);
        } finally {
            a.recycle();
        }

        setLayoutResource(R.layout.preference_number_picker);
        // A stored 0 is treated the same as nothing stored.
        int stored = constants.getPrefInt(getKey(), 0);
        // Nothing stored yet: the threshold starts at its default, the value the LED service
        // assumes, and not at 0.
        if (stored == 0) resetToDefault(); else setValue(stored);

        // Returning false keeps the framework from persisting the value a second time, because
        // setValue has already stored it and run its side effects.
        setOnPreferenceChangeListener((preference, newValue) -> {
            setValue((Integer) newValue);
            return false;
        });
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle);
    }

    public NumberPickerPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        valueView = holder.itemView.findViewById(R.id.valueView);

        // Deferred until the row has been laid out. The listener removes itself, so it runs once
        // per bind. Rewriting the current value while initial is still true shows the text. After
        // initial is cleared, setValue writes only on a real change.
        valueView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                valueView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setValue(getValue());
                initial = false;
            }
        });
    }

    @Override protected Object onGetDefaultValue(TypedArray a, int index) {
        // An XML default that is missing or not an integer reads as 0.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        if (defaultValue != null && !(defaultValue instanceof Integer)) {
            // A null default is allowed, but any other type is rejected.
            throw new IllegalArgumentException("numberpickerpreference default value is not an integer!");
        }
        // With no XML default and nothing persisted, the value starts at 100.
        setValue(getPersistedInt(defaultValue == null ? 100 : (int) defaultValue));
    }

    public int getValue() {
        // Reads storage each time. The field is only the fallback for when nothing is persisted.
        return getPersistedInt(this.value);
    }

    public void setValue(int value) {
        // Compares against the persisted value, not the field.
        boolean doUpdate = getValue() != value;

        if (initial || doUpdate) {
            this.value = value;
            persistInt(this.value);

            if (valueView != null) {
                // The text is formatted from the value read back from storage through
                // BAT_PERCENTAGE.
                valueView.setText(String.format(constants.BAT_PERCENTAGE, getValue()));
            }

            notifyChanged();
            constants.integerUpdated(getKey(), getContext());
        }
    }

    public void resetToDefault() {
        // Only the LOW_BATTERY_PERCENTAGE key gets the low-battery default; any other key gets the
        // charged default.
        setValue(getKey().equals(constants.LOW_BATTERY_PERCENTAGE) ? constants.LOW_BATTERY_VALUE_DEFAULT : constants.CHARGED_VALUE_DEFAULT);
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.number_picker_dialog;
    }
}
