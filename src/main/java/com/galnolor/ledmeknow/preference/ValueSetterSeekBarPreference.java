/*
 * Shows one integer display setting as a row with a slider, a text field and reset, minus and plus
 * buttons, and keeps that value in step with storage and listeners. The constructor reads the
 * preference key to pick the slider range and the key of a stored reset value. Drags, typed text,
 * button clicks and attached database rows all funnel into setValueInternal, which clamps the
 * value, persists it, writes it through Constants and copies it into any attached ContactStyle or
 * AppInfo row with a broadcast. Linked top and radius preferences get their bounds recomputed
 * after each change. Nearly every method reaches Constants through the host MainActivity.
 */
package com.galnolor.ledmeknow.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.ValueTextWatcher;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;

/**
 * Range and value live in mMin, mMax and mSeekBarValue; the bound views only mirror them and are
 * refreshed on each bind.
 */
public class ValueSetterSeekBarPreference extends Preference {

    private static final String TAG = "ValueSetterSeekBarPreference";
    /**
     * True only while onSetInitialValue restores the stored value, so setValueInternal skips the
     * lower clamp and a stored negative top survives the load.
     */
    private boolean initialSetup = false;

    /**
     * Host activity that supplies Constants and sends the broadcasts; it stays null when the
     * context is some other type, and the constructor then stops early.
     */
    private MainActivity mainActivity;
    private int mMin;
    private int mMax;
    /**
     * Committed value. Every path that changes it goes through setValueInternal, except state
     * restore.
     */
    private int mSeekBarValue;
    /**
     * Set between the start and end of a slider drag; onProgressChanged commits progress only
     * while it is true.
     */
    private boolean mTrackingTouch;
    /**
     * Constants key whose stored int is both the default and the target of the reset button; it
     * stays null when the key matches no branch in the constructor.
     */
    private String resetValueKey;
    /**
     * Field from the latest bind, null before the first one, which is why updateEditTextValue and
     * onResume check it.
     */
    private EditText editText;
    /**
     * Set only for the two speed keys: their field shows the value in tenths and cannot be edited.
     */
    private boolean typeIsFloat = false;
    /**
     * When set, each committed value is written into this row and saved through
     * contactStyleRepository.
     */
    private ContactStyle contactStyle;
    private ContactStyleRepository contactStyleRepository;
    /**
     * When set, each committed value is written into this row and saved through appInfoRepository.
     */
    private AppInfo appInfo;
    private AppInfoRepository appInfoRepository;
    /**
     * Preferences whose bounds this one recomputes from the stored width and height after each
     * commit; both are null unless setTopRadiusPreference linked them.
     */
    private ValueSetterSeekBarPreference topPreference;
    private ValueSetterSeekBarPreference radiusPreference;
    /**
     * Keys of the stored width and height, and of their fallback defaults, read by updateRadius
     * and updateTop.
     */
    private String widthKey;
    private String heightKey;
    private String widthDefaultKey;
    private String heightDefaultKey;

    public ValueSetterSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Everything below needs the activity's Constants, so any other context leaves the
        // preference with default fields and no layout.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        } else {
            Log.d(TAG, "context is not of type MainActivity");
            return;
        }

        // The layout must provide the seekbar, valueEditText, resetButton, minusButton and
        // plusButton ids used in onBindViewHolder.
        setLayoutResource(R.layout.preference_value_setter);

        // The row itself takes no clicks; only its slider, field and buttons react to input.
        setSelectable(false);

        Constants constants = getConstants();

        String key = getKey();

        // The minimum goes in before any setMax call so setMax can raise a smaller maximum to it.
        mMin = constants.ONE;

        // Each branch sets the maximum and resetValueKey. Interval, stroke-width and speed
        // branches also write a fixed default under resetValueKey through updateInteger; size and
        // position branches rely only on what is already stored under their default key.
        if (key.equals(constants.LED_SHOW_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_LED_SHOW, constants.LED_SHOW_INTERVAL_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_LED_SHOW;

        } else if (key.equals(constants.LED_HIDE_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_LED_HIDE, constants.LED_HIDE_INTERVAL_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_LED_HIDE;

        } else if (key.equals(constants.STROKE_WIDTH)) {
            setMax(constants.STROKE_WIDTH_MAX);
            constants.updateInteger(constants.DEFAULT_LED_STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_LED_STROKE_WIDTH;

        } else if (key.equals(constants.WIDTH)) {
            // Width can span the whole stored screen width, with 720 used when no width is stored.
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720));
            resetValueKey = constants.DEFAULT_LED_WIDTH;

        } else if (key.equals(constants.HEIGHT)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600));
            resetValueKey = constants.DEFAULT_LED_HEIGHT;

        } else if (key.equals(constants.LEFT)) {
            // A left edge stops one pixel short of the screen width: a 720 wide screen gives a
            // maximum of 719.
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720) - 1);
            resetValueKey = constants.DEFAULT_LED_LEFT;

        } else if (key.equals(constants.TOP)) {
            // A top edge stops one pixel short of the screen height: 1600 gives 1599.
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600) - 1);
            resetValueKey = constants.DEFAULT_LED_TOP;

        } else if (key.equals(constants.RADIUS)) {
            // Radius is capped at half the shorter screen side: 720 by 1600 gives 360.
            setMax(Math.min(constants.getPrefInt(constants.SCREEN_WIDTH, 720),
                    constants.getPrefInt(constants.SCREEN_HEIGHT, 1600)) / 2);
            resetValueKey = constants.DEFAULT_LED_RADIUS;

        } else if (key.equals(constants.CHARGING_SPEED)) {
            // Speed values are whole tenths: the seeded default of 10 appears as 1.0 in the field.
            setMax(constants.MAX_SEEK_FIFTY);
            constants.updateInteger(constants.DEFAULT_CHARGING_SPEED, 10, mainActivity);
            resetValueKey = constants.DEFAULT_CHARGING_SPEED;
            typeIsFloat = true;

        } else if (key.equals(constants.CHARGING_SHOW_INTERVAL)) {
            // The charging, fully-charged, low-battery, contact and custom groups below follow the
            // same show, hide, stroke, width, height, left, top and radius pattern with their own
            // keys. Only CHARGING_SPEED and FULLY_CHARGED_SPEED set typeIsFloat.
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_CHARGING_SHOW, 1, mainActivity);
            resetValueKey = constants.DEFAULT_CHARGING_SHOW;

        } else if (key.equals(constants.CHARGING_HIDE_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_CHARGING_HIDE, 1, mainActivity);
            resetValueKey = constants.DEFAULT_CHARGING_HIDE;

        } else if (key.equals(constants.CHARGING_STROKE_WIDTH)) {
            setMax(constants.STROKE_WIDTH_MAX);
            constants.updateInteger(constants.DEFAULT_CHARGING_STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_CHARGING_STROKE_WIDTH;

        } else if (key.equals(constants.CHARGING_WIDTH)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720));
            resetValueKey = constants.DEFAULT_CHARGING_WIDTH;

        } else if (key.equals(constants.CHARGING_HEIGHT)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600));
            resetValueKey = constants.DEFAULT_CHARGING_HEIGHT;

        } else if (key.equals(constants.CHARGING_LEFT)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720) - 1);
            resetValueKey = constants.DEFAULT_CHARGING_LEFT;

        } else if (key.equals(constants.CHARGING_TOP)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600) - 1);
            resetValueKey = constants.DEFAULT_CHARGING_TOP;

        } else if (key.equals(constants.CHARGING_RADIUS)) {
            setMax(Math.min(constants.getPrefInt(constants.SCREEN_WIDTH, 720),
                    constants.getPrefInt(constants.SCREEN_HEIGHT, 1600)) / 2);
            resetValueKey = constants.DEFAULT_CHARGING_RADIUS;

        } else if (key.equals(constants.FULLY_CHARGED_SPEED)) {
            setMax(constants.MAX_SEEK_FIFTY);
            constants.updateInteger(constants.DEFAULT_CHARGED_SPEED, 10, mainActivity);
            resetValueKey = constants.DEFAULT_CHARGED_SPEED;
            typeIsFloat = true;

        } else if (key.equals(constants.CHARGED_SHOW_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_CHARGED_SHOW, 1, mainActivity);
            resetValueKey = constants.DEFAULT_CHARGED_SHOW;

        } else if (key.equals(constants.CHARGED_HIDE_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_CHARGED_HIDE, 1, mainActivity);
            resetValueKey = constants.DEFAULT_CHARGED_HIDE;

        } else if (key.equals(constants.CHARGED_STROKE_WIDTH)) {
            setMax(constants.STROKE_WIDTH_MAX);
            constants.updateInteger(constants.DEFAULT_CHARGED_STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_CHARGED_STROKE_WIDTH;

        } else if (key.equals(constants.CHARGED_WIDTH)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720));
            resetValueKey = constants.DEFAULT_CHARGED_WIDTH;

        } else if (key.equals(constants.CHARGED_HEIGHT)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600));
            resetValueKey = constants.DEFAULT_CHARGED_HEIGHT;

        } else if (key.equals(constants.CHARGED_LEFT)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720) - 1);
            resetValueKey = constants.DEFAULT_CHARGED_LEFT;

        } else if (key.equals(constants.CHARGED_TOP)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600) - 1);
            resetValueKey = constants.DEFAULT_CHARGED_TOP;

        } else if (key.equals(constants.CHARGED_RADIUS)) {
            setMax(Math.min(constants.getPrefInt(constants.SCREEN_WIDTH, 720),
                    constants.getPrefInt(constants.SCREEN_HEIGHT, 1600)) / 2);
            resetValueKey = constants.DEFAULT_CHARGED_RADIUS;

        } else if (key.equals(constants.LOW_BATTERY_SHOW_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_LOW_BATTERY_SHOW, 1, mainActivity);
            resetValueKey = constants.DEFAULT_LOW_BATTERY_SHOW;

        } else if (key.equals(constants.LOW_BATTERY_HIDE_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_LOW_BATTERY_HIDE, 1, mainActivity);
            resetValueKey = constants.DEFAULT_LOW_BATTERY_HIDE;

        } else if (key.equals(constants.LOW_BATTERY_STROKE_WIDTH)) {
            setMax(constants.STROKE_WIDTH_MAX);
            constants.updateInteger(constants.DEFAULT_LOW_BATTERY_STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT,
                    mainActivity);
            resetValueKey = constants.DEFAULT_LOW_BATTERY_STROKE_WIDTH;

        } else if (key.equals(constants.LOW_BATTERY_WIDTH)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720));
            resetValueKey = constants.DEFAULT_LOW_BATTERY_WIDTH;

        } else if (key.equals(constants.LOW_BATTERY_HEIGHT)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600));
            resetValueKey = constants.DEFAULT_LOW_BATTERY_HEIGHT;

        } else if (key.equals(constants.LOW_BATTERY_LEFT)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720) - 1);
            resetValueKey = constants.DEFAULT_LOW_BATTERY_LEFT;

        } else if (key.equals(constants.LOW_BATTERY_TOP)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600) - 1);
            resetValueKey = constants.DEFAULT_LOW_BATTERY_TOP;

        } else if (key.equals(constants.LOW_BATTERY_RADIUS)) {
            setMax(Math.min(constants.getPrefInt(constants.SCREEN_WIDTH, 720),
                    constants.getPrefInt(constants.SCREEN_HEIGHT, 1600)) / 2);
            resetValueKey = constants.DEFAULT_LOW_BATTERY_RADIUS;

        } else if (key.equals(constants.CONTACT_SHOW_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            // Contact and custom intervals seed their defaults from the general LED interval
            // defaults, not from a fixed 1.
            constants.updateInteger(constants.DEFAULT_CONTACT_SHOW, constants.LED_SHOW_INTERVAL_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_CONTACT_SHOW;

        } else if (key.equals(constants.CONTACT_HIDE_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_CONTACT_HIDE, constants.LED_HIDE_INTERVAL_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_CONTACT_HIDE;

        } else if (key.equals(constants.CONTACT_STROKE_WIDTH)) {
            setMax(constants.STROKE_WIDTH_MAX);
            constants.updateInteger(constants.DEFAULT_CONTACT_STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_CONTACT_STROKE_WIDTH;

        } else if (key.equals(constants.CONTACT_WIDTH)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720));
            resetValueKey = constants.DEFAULT_CONTACT_WIDTH;

        } else if (key.equals(constants.CONTACT_HEIGHT)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600));
            resetValueKey = constants.DEFAULT_CONTACT_HEIGHT;

        } else if (key.equals(constants.CONTACT_LEFT)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720) - 1);
            resetValueKey = constants.DEFAULT_CONTACT_LEFT;

        } else if (key.equals(constants.CONTACT_TOP)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600) - 1);
            resetValueKey = constants.DEFAULT_CONTACT_TOP;

        } else if (key.equals(constants.CONTACT_RADIUS)) {
            setMax(Math.min(constants.getPrefInt(constants.SCREEN_WIDTH, 720),
                    constants.getPrefInt(constants.SCREEN_HEIGHT, 1600)) / 2);
            resetValueKey = constants.DEFAULT_CONTACT_RADIUS;

        } else if (key.equals(constants.CUSTOM_SHOW_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_CUSTOM_SHOW, constants.LED_SHOW_INTERVAL_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_CUSTOM_SHOW;

        } else if (key.equals(constants.CUSTOM_HIDE_INTERVAL)) {
            setMax(constants.SHOW_HIDE_FOR_MAX);
            constants.updateInteger(constants.DEFAULT_CUSTOM_HIDE, constants.LED_HIDE_INTERVAL_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_CUSTOM_HIDE;

        } else if (key.equals(constants.CUSTOM_STROKE_WIDTH)) {
            setMax(constants.STROKE_WIDTH_MAX);
            constants.updateInteger(constants.DEFAULT_CUSTOM_STROKE_WIDTH, constants.STROKE_WIDTH_DEFAULT, mainActivity);
            resetValueKey = constants.DEFAULT_CUSTOM_STROKE_WIDTH;

        } else if (key.equals(constants.CUSTOM_WIDTH)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720));
            resetValueKey = constants.DEFAULT_CUSTOM_WIDTH;

        } else if (key.equals(constants.CUSTOM_HEIGHT)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600));
            resetValueKey = constants.DEFAULT_CUSTOM_HEIGHT;

        } else if (key.equals(constants.CUSTOM_LEFT)) {
            setMax(constants.getPrefInt(constants.SCREEN_WIDTH, 720) - 1);
            resetValueKey = constants.DEFAULT_CUSTOM_LEFT;

        } else if (key.equals(constants.CUSTOM_TOP)) {
            setMax(constants.getPrefInt(constants.SCREEN_HEIGHT, 1600) - 1);
            resetValueKey = constants.DEFAULT_CUSTOM_TOP;

        } else if (key.equals(constants.CUSTOM_RADIUS)) {
            setMax(Math.min(constants.getPrefInt(constants.SCREEN_WIDTH, 720),
                    constants.getPrefInt(constants.SCREEN_HEIGHT, 1600)) / 2);
            resetValueKey = constants.DEFAULT_CUSTOM_RADIUS;

        }

        setMin(mMin);
        // The stored reset value becomes the default handed to onSetInitialValue, with 10 used
        // when nothing is stored.
        setDefaultValue(getConstants().getPrefInt(resetValueKey, 10));
    }

    public ValueSetterSeekBarPreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ValueSetterSeekBarPreference(Context context, AttributeSet attrs) {
        // Uses the stock seek bar preference style attribute, so theming matches a plain
        // SeekBarPreference.
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public ValueSetterSeekBarPreference(Context context) {
        this(context, null);
    }

    /**
     * Each Constants lookup goes through the host activity, so this needs mainActivity to be set.
     */
    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View itemView = holder.itemView;

        TextView title_textView = itemView.findViewById(android.R.id.title);
        TextView summary_textView = itemView.findViewById(android.R.id.summary);

        // The text size is set after the appearance, so 16sp and 12sp override the sizes those
        // styles bring.
        title_textView.setTextAppearance(android.R.style.TextAppearance_Large);
        title_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        summary_textView.setTextAppearance(android.R.style.TextAppearance_Small);
        summary_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        summary_textView.setFocusable(true);

        // Kept in a field so that updateEditTextValue and setValueFromEditText work on the view
        // from the latest bind.
        editText = itemView.findViewById(R.id.valueEditText);
        // A rebound or recycled field drops the watcher an earlier bind left on it.
        if (editText.getTag() instanceof TextWatcher) editText.removeTextChangedListener((TextWatcher) editText.getTag());

        // Set editText's action to done
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // If the editText does not have focus
        if (!editText.hasFocus()) {
            // Make the editText not focusable
            editText.setFocusable(false);

            // Make the editText focusable when the user clicks on it
            editText.setOnTouchListener((v, event) -> {
                // The first touch makes the field focusable. Returning false lets the EditText
                // still handle that touch, for example to place the cursor.
                if (!editText.isFocusable()) {
                    editText.setFocusableInTouchMode(true);
                    editText.setFocusable(true);
                }
                return false;
            });
        }

        // Speed rows are read-only; a disabled field also never takes focus, so
        // setValueFromEditText ignores it.
        editText.setEnabled(!typeIsFloat);
        editText.setTextColor(Color.BLACK);
        if (typeIsFloat) {
            // Clearing the background makes the disabled speed field look like plain text.
            editText.setBackground(null);
            editText.setBackgroundResource(android.R.color.transparent);
        } else {
            editText.setBackgroundResource(0);
            // A throwaway EditText supplies the platform's standard field background, so a reused
            // view that last showed a speed row gets its normal look back.
            EditText defaultEditText = new EditText(mainActivity);
            editText.setBackground(defaultEditText.getBackground());
        }

        SeekBar seekBar = itemView.findViewById(R.id.seekbar);
        // The listener is attached before setProgress, so that call reports a non-user change and
        // only refreshes the text (and, for stroke keys, the change listener).
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // Min and max are applied before the progress so the slider does not clamp it against the
        // range of an earlier bind.
        seekBar.setMin(mMin);
        seekBar.setMax(mMax);
        seekBar.setProgress(mSeekBarValue);
        // Filled in while no watcher is attached (the old one was removed above, the new one comes
        // last), so this text is not fed back as typed input.
        updateEditTextValue(mSeekBarValue);
        seekBar.setEnabled(isEnabled());

        Button resetButton = itemView.findViewById(R.id.resetButton);
        Button minusButton = itemView.findViewById(R.id.minusButton);
        Button plusButton = itemView.findViewById(R.id.plusButton);

        // Re-reads the stored reset value on each click (0 if absent); setValue then clamps it
        // into range.
        resetButton.setOnClickListener(view -> setValue(getConstants().getPrefInt(
                resetValueKey, 0)));
        // Steps by one. When the minimum is 2, setValueInternal moves an odd result on in the same
        // direction: 4 plus one gives 5, then 6; 4 minus one gives 3, then 2.
        minusButton.setOnClickListener(view -> setValue(getValue() - 1));
        plusButton.setOnClickListener(view -> setValue(getValue() + 1));

        if (!typeIsFloat) {
            // The watcher is stored as the field's tag so the next bind can find and remove it
            // before adding its own.
            ValueTextWatcher textWatcher = new ValueTextWatcher(mainActivity, this);
            editText.addTextChangedListener(textWatcher);
            editText.setTag(textWatcher);
        }
    }

    /**
     * Makes the field non-focusable again; when the bind installed the touch listener, the next
     * touch turns focus back on.
     */
    public void onResume() {
        if (editText != null) {
            editText.setFocusable(false);
        }
    }

    /**
     * Links the top and radius preferences that depend on the width and height stored under the
     * given keys, then applies their bounds at once so they match the current stored size.
     */
    public void setTopRadiusPreference(ValueSetterSeekBarPreference topPreference,
            ValueSetterSeekBarPreference radiusPreference, String widthKey, String heightKey,
            String widthDefaultKey, String heightDefaultKey) {
        this.topPreference = topPreference;
        this.radiusPreference = radiusPreference;
        this.widthKey = widthKey;
        this.heightKey = heightKey;
        this.widthDefaultKey = widthDefaultKey;
        this.heightDefaultKey = heightDefaultKey;
        updateRadius();
    }

    /**
     * The radius maximum is half the smaller of the stored width and height, each falling back to
     * its default key and then to 0. For example, 200 by 120 gives 60, and setMax lowers a larger
     * radius value to 60.
     */
    private void updateRadius() {
        if (radiusPreference != null) {
            Constants constants = getConstants();
            int width = constants.getPrefInt(widthKey, constants.getPrefInt(widthDefaultKey, 0));
            int height = constants.getPrefInt(heightKey, constants.getPrefInt(heightDefaultKey, 0));
            int radius = Math.min(width, height) / 2;
            radiusPreference.setMax(radius);
            updateTop();
        }
    }

    /**
     * Lets the top go negative, down to one more than minus the height: a height of 120 gives a
     * minimum of -119.
     */
    private void updateTop() {
        if (topPreference != null) {
            int height = getConstants().getPrefInt(heightKey, getConstants()
                    .getPrefInt(heightDefaultKey, 0));
            topPreference.setMin(-height + 1);
        }
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        initialSetup = true;
        Integer def = (Integer) defaultValue;

        if (defaultValue == null || defaultValue instanceof Integer && (int) defaultValue == 1) {
            def = getConstants().getPrefInt(resetValueKey, 10);
        }

        int value = getPersistedInt(def);
        // Negative values are kept only for keys containing "top": a stored top of -50 survives,
        // but a stored width of -5 falls back to the default.
        if (value < 0 && !getKey().toLowerCase().contains("top")) {
            value = def;
        }

        // initialSetup stays set around this call only, so the lower clamp is skipped just for the
        // restore.
        setValue(value);
        initialSetup = false;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    public int getMin() {
        return mMin;
    }

    /**
     * Clamps the new minimum to the current maximum and acts only when it differs. The value is
     * raised into range first; then, for a minimum of 2, an odd value is bumped up by one, so 3
     * becomes 4.
     */
    public void setMin(int mMin) {
        int min = mMin;

        if (min > this.mMax) {
            min = this.mMax;
        }

        if (min != this.mMin) {
            if (getValue() < min) {
                setValue(min);
            }

            if (min == 2 && (getValue() % 2) != 0) {
                setValue(getValue() + 1);
            }

            // The field changes after the value is adjusted, so those setValue calls still clamp
            // against the previous minimum.
            this.mMin = min;
            // An IllegalStateException from notifyChanged is dropped, and the new bound stays in
            // effect.
            try {
                notifyChanged();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Final, so the calls from the constructor cannot reach a subclass override. The new maximum
     * is raised to at least mMin, and for keys containing "left" it is capped at the stored screen
     * width.
     */
    public final void setMax(int mMax) {
        int max = mMax;

        if (max < this.mMin) {
            max = this.mMin;
        }

        if (getKey().toLowerCase().contains("left")) {
            int screenWidth = getConstants().getPrefInt(getConstants().SCREEN_WIDTH, 720);
            if (max > screenWidth) {
                max = screenWidth;
            }
        }

        if (max != this.mMax) {
            // The value is lowered while the previous maximum still applies: with a value of 80
            // and a new maximum of 60, setValue keeps 60, and then the field changes.
            if (getValue() > max) {
                setValue(max);
            }

            this.mMax = max;
            try {
                notifyChanged();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Clamps, commits and publishes a value. A change is persisted, stored through Constants,
     * copied into any attached ContactStyle or AppInfo, and then the linked bounds are recomputed.
     * The field always ends up showing the resulting value.
     */
    private void setValueInternal(int seekBarValue, boolean notifyChanged) {
        int mScreenWidth = getConstants().getPrefInt(getConstants().SCREEN_WIDTH, 720);
        int mScreenHeight = getConstants().getPrefInt(getConstants().SCREEN_HEIGHT, 1600);
        if (!initialSetup && (seekBarValue < this.mMin)) {
            seekBarValue = this.mMin;
        }
        // For top keys, a value above the maximum or the screen height jumps to 90% of the screen
        // height: 1600 gives 1600 minus 160, 1440, before the maximum clamp below.
        if (getKey().toLowerCase().contains("top")) {
            if (seekBarValue > this.mMax || seekBarValue > mScreenHeight) {
                seekBarValue = mScreenHeight - (int) (mScreenHeight * 0.1);
            }
        } else {
            // Every key except top keys is floored at 1, even during initialSetup.
            if (seekBarValue < 1) {
                seekBarValue = 1;
            }
        }
        if (seekBarValue > this.mMax) {
            seekBarValue = this.mMax;
        }
        if (getKey().toLowerCase().contains("left")) {
            // For left keys, a value wider than the screen is replaced by 90% of the screen width:
            // 720 gives 648.
            if (seekBarValue > mScreenWidth) {
                seekBarValue = mScreenWidth - (int) (mScreenWidth * 0.1);
            }
        }

        if (seekBarValue != this.mSeekBarValue) {
            int direction = 1;
            // The sign of the change gives the direction in which an odd value is moved on below.
            if (seekBarValue - this.mSeekBarValue <= 0) { direction = -1; }
            this.mSeekBarValue = seekBarValue;

            // An odd value is not allowed when the minimum is 2; move on to the next even value
            if (this.mMin == 2 && (this.mSeekBarValue % 2) != 0) {
                // The recursive setValue commits the even neighbour with its own persist, notify
                // and broadcasts; returning skips the second, duplicate field update.
                setValue(this.mSeekBarValue + direction);
                return;
            } else {
                // Nothing below runs for the odd intermediate value, so only the even neighbour is
                // stored or broadcast.
                persistInt(seekBarValue);
                // Drag commits pass false here, so the row is not rebound while the user is still
                // sliding.
                if (notifyChanged) {
                    try {
                        notifyChanged();
                    } catch (IllegalStateException ignored) {
                    }

                }

                // Besides persistInt, the value is also stored through Constants under this
                // preference's own key.
                getConstants().updateInteger(getKey(), seekBarValue, mainActivity);
                updateCustomContactStyle(this.mSeekBarValue);
                updateCustomAppInfo(this.mSeekBarValue);
                updateRadius();
            }
        }

        // Runs even when the value did not change, so a rejected entry is overwritten: typing 9999
        // into a width field already at a maximum of 720 shows 720 again.
        updateEditTextValue(this.mSeekBarValue);
    }

    public int getValue() {
        return this.mSeekBarValue;
    }

    /**
     * Typed values are applied only while the field has focus, so text set by code on an unfocused
     * field is not fed back. A null value is ignored.
     */
    public void setValueFromEditText(Integer value) {
        if (editText != null && editText.hasFocus() && value != null) {
            setValue(value);
            // Set cursor at the end
            editText.setSelection(editText.getText().toString().length());
        }
    }

    /**
     * Public entry point; unlike drag commits it always calls notifyChanged so the bound row is
     * refreshed.
     */
    public void setValue(int seekBarValue) {
        setValueInternal(seekBarValue, true);
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only progress from an active drag is committed. Other changes, such as setProgress
            // during bind or a revert after a veto, only refresh the text.
            if (fromUser && mTrackingTouch) {
                syncValueInternal(seekBar);
            } else {
                updateEditTextValue(progress);
            }

            // For stroke keys, each progress step is also offered to the change listener, and its
            // answer is ignored, so listeners see stroke widths while the slider moves.
            if (getKey().toLowerCase().contains("stroke")) {
                callChangeListener(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mTrackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Commits the final position if the last progress step differs from the committed
            // value.
            mTrackingTouch = false;
            if (seekBar.getProgress() != mSeekBarValue) {
                syncValueInternal(seekBar);
            }
        }
    };

    /**
     * The change listener can veto a drag value. A commit skips notifyChanged; a veto puts the
     * slider and text back to the committed value.
     */
    private void syncValueInternal(SeekBar seekBar) {
        int seekBarValue = seekBar.getProgress();
        if (seekBarValue != mSeekBarValue) {
            if (callChangeListener(seekBarValue)) {
                setValueInternal(seekBarValue, false);
            } else {
                seekBar.setProgress(mSeekBarValue);
                updateEditTextValue(mSeekBarValue);
            }
        }
    }

    /**
     * Speed rows show tenths: a progress of 15 gives "1.5". Text is replaced only when it differs,
     * which avoids extra watcher callbacks and cursor jumps.
     */
    private void updateEditTextValue(int progress) {
        if (editText != null) {
            if (typeIsFloat) {
                String progressString = String.valueOf(((float) Math.round(progress)) / 10f);
                if (!editText.getText().toString().equals(progressString)) {
                    editText.setText(progressString);
                }
            } else {
                String progressString = String.valueOf(progress);
                if (!editText.getText().toString().equals(progressString)) {
                    editText.setText(progressString);
                }
            }
        }
    }

    /**
     * Binds this preference to a contact's style row. The row's field is used if set, otherwise
     * the matching general setting. The style is assigned before setValue, so a changed value,
     * after clamping, is written back into this row. The repository is created on the first call
     * even when the style is null.
     */
    public void setContactStyle(ContactStyle contactStyle) {
        this.contactStyle = contactStyle;
        if (contactStyleRepository == null) {
            contactStyleRepository = new ContactStyleRepository(mainActivity);
        }

        if (contactStyle != null) {
            Integer value = null;

            String key = getKey();

            if (key.equals(getConstants().CONTACT_SHOW_INTERVAL)) {
                if (contactStyle.getShowFor() != null) {
                    value = contactStyle.getShowFor();
                } else {
                    value = getConstants().getPrefInt(getConstants().LED_SHOW_INTERVAL,
                            getConstants().LED_SHOW_INTERVAL_DEFAULT);
                }
            } else if (key.equals(getConstants().CONTACT_HIDE_INTERVAL)) {
                if (contactStyle.getHideFor() != null) {
                    value = contactStyle.getHideFor();
                } else {
                    value = getConstants().getPrefInt(getConstants().LED_HIDE_INTERVAL,
                            getConstants().LED_HIDE_INTERVAL_DEFAULT);
                }
            } else if (key.equals(getConstants().CONTACT_STROKE_WIDTH)) {
                if (contactStyle.getStrokeWidth() != null) {
                    value = contactStyle.getStrokeWidth();
                } else {
                    value = getConstants().getPrefInt(getConstants().STROKE_WIDTH,
                            getConstants().STROKE_WIDTH_DEFAULT);
                }
            } else if (key.equals(getConstants().CONTACT_WIDTH)) {
                if (contactStyle.getWidth() != null) {
                    value = contactStyle.getWidth();
                } else {
                    value = getConstants().getPrefInt(getConstants().WIDTH,
                            getConstants().WIDTH_DEFAULT);
                }
            } else if (key.equals(getConstants().CONTACT_HEIGHT)) {
                if (contactStyle.getHeight() != null) {
                    value = contactStyle.getHeight();
                } else {
                    value = getConstants().getPrefInt(getConstants().HEIGHT,
                            getConstants().HEIGHT_DEFAULT);
                }
            } else if (key.equals(getConstants().CONTACT_LEFT)) {
                if (contactStyle.getLeft() != null) {
                    value = contactStyle.getLeft();
                } else {
                    value = getConstants().getPrefInt(getConstants().LEFT,
                            getConstants().LEFT_DEFAULT);
                }
            } else if (key.equals(getConstants().CONTACT_TOP)) {
                if (contactStyle.getTop() != null) {
                    value = contactStyle.getTop();
                } else {
                    value = getConstants().getPrefInt(getConstants().TOP,
                            getConstants().TOP_DEFAULT);
                }
            } else if (key.equals(getConstants().CONTACT_RADIUS)) {
                if (contactStyle.getRadius() != null) {
                    value = contactStyle.getRadius();
                } else {
                    value = getConstants().getPrefInt(getConstants().RADIUS,
                            getConstants().RADIUS_DEFAULT);
                }
            }

            // The broadcast carries this preference's key with 0, not the value, as a plain notice
            // that the property changed.
            if (value != null) {
                setValue(value);

                Intent sendBroadcast = new Intent(getConstants().PROPERTY_CHANGE_ACTION_STRING);
                sendBroadcast.putExtra(key, 0);
                mainActivity.sendBroadcast(sendBroadcast);
            }
        }
    }

    /**
     * Saves the attached style after each commit, whichever key this is; a broadcast of the key
     * with the value goes out only for the eight contact keys.
     */
    private void updateCustomContactStyle(int value) {
        if (this.contactStyle != null && this.contactStyleRepository != null) {
            boolean broadcast = false;

            String key = getKey();

            if (key.equals(getConstants().CONTACT_SHOW_INTERVAL)) {
                broadcast = true;
                this.contactStyle.setShowFor(value);
            } else if (key.equals(getConstants().CONTACT_HIDE_INTERVAL)) {
                broadcast = true;
                this.contactStyle.setHideFor(value);
            } else if (key.equals(getConstants().CONTACT_STROKE_WIDTH)) {
                broadcast = true;
                this.contactStyle.setStrokeWidth(value);
            } else if (key.equals(getConstants().CONTACT_WIDTH)) {
                broadcast = true;
                this.contactStyle.setWidth(value);
            } else if (key.equals(getConstants().CONTACT_HEIGHT)) {
                broadcast = true;
                this.contactStyle.setHeight(value);
            } else if (key.equals(getConstants().CONTACT_LEFT)) {
                broadcast = true;
                this.contactStyle.setLeft(value);
            } else if (key.equals(getConstants().CONTACT_TOP)) {
                broadcast = true;
                this.contactStyle.setTop(value);
            } else if (key.equals(getConstants().CONTACT_RADIUS)) {
                broadcast = true;
                this.contactStyle.setRadius(value);
            }

            this.contactStyleRepository.updateContactStyleTask(this.contactStyle, false);

            if (broadcast) {
                Intent sendBroadcast = new Intent(getConstants().PROPERTY_CHANGE_ACTION_STRING);
                sendBroadcast.putExtra(key, value);
                mainActivity.sendBroadcast(sendBroadcast);
            }
        }
    }

    /**
     * Binds this preference to an app's row in the same way as setContactStyle. Fields that are
     * not set fall back to the general LED settings, and the style is assigned before setValue so
     * the committed value lands in this row.
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        if (appInfoRepository == null) {
            appInfoRepository = new AppInfoRepository(mainActivity);
        }

        if (appInfo != null) {
            Integer value = null;

            String key = getKey();

            if (key.equals(getConstants().CUSTOM_SHOW_INTERVAL)) {
                if (appInfo.getShowFor() != null) {
                    value = appInfo.getShowFor();
                } else {
                    value = getConstants().getPrefInt(getConstants().LED_SHOW_INTERVAL,
                            getConstants().LED_SHOW_INTERVAL_DEFAULT);
                }
            } else if (key.equals(getConstants().CUSTOM_HIDE_INTERVAL)) {
                if (appInfo.getHideFor() != null) {
                    value = appInfo.getHideFor();
                } else {
                    value = getConstants().getPrefInt(getConstants().LED_HIDE_INTERVAL,
                            getConstants().LED_HIDE_INTERVAL_DEFAULT);
                }
            } else if (key.equals(getConstants().CUSTOM_STROKE_WIDTH)) {
                if (appInfo.getStrokeWidth() != null) {
                    value = appInfo.getStrokeWidth();
                } else {
                    value = getConstants().getPrefInt(getConstants().STROKE_WIDTH,
                            getConstants().STROKE_WIDTH_DEFAULT);
                }
            } else if (key.equals(getConstants().CUSTOM_WIDTH)) {
                if (appInfo.getWidth() != null) {
                    value = appInfo.getWidth();
                } else {
                    value = getConstants().getPrefInt(getConstants().WIDTH,
                            getConstants().WIDTH_DEFAULT);
                }
            } else if (key.equals(getConstants().CUSTOM_HEIGHT)) {
                if (appInfo.getHeight() != null) {
                    value = appInfo.getHeight();
                } else {
                    value = getConstants().getPrefInt(getConstants().HEIGHT,
                            getConstants().HEIGHT_DEFAULT);
                }
            } else if (key.equals(getConstants().CUSTOM_LEFT)) {
                if (appInfo.getLeft() != null) {
                    value = appInfo.getLeft();
                } else {
                    value = getConstants().getPrefInt(getConstants().LEFT,
                            getConstants().LEFT_DEFAULT);
                }
            } else if (key.equals(getConstants().CUSTOM_TOP)) {
                if (appInfo.getTop() != null) {
                    value = appInfo.getTop();
                } else {
                    value = getConstants().getPrefInt(getConstants().TOP,
                            getConstants().TOP_DEFAULT);
                }
            } else if (key.equals(getConstants().CUSTOM_RADIUS)) {
                if (appInfo.getRadius() != null) {
                    value = appInfo.getRadius();
                } else {
                    value = getConstants().getPrefInt(getConstants().RADIUS,
                            getConstants().RADIUS_DEFAULT);
                }
            }

            if (value != null) {
                setValue(value);

                Intent sendBroadcast = new Intent(getConstants().PROPERTY_CHANGE_ACTION_STRING);
                sendBroadcast.putExtra(key, 0);
                mainActivity.sendBroadcast(sendBroadcast);
            }
        }
    }

    /**
     * Saves the app row after each commit. Unlike the contact version, the broadcast names the
     * general setting key, for example LED_SHOW_INTERVAL for CUSTOM_SHOW_INTERVAL.
     */
    private void updateCustomAppInfo(int value) {
        if (this.appInfo != null && this.appInfoRepository != null) {
            String broadcastValue = null;

            String key = getKey();

            if (key.equals(getConstants().CUSTOM_SHOW_INTERVAL)) {
                this.appInfo.setShowFor(value);
                broadcastValue = getConstants().LED_SHOW_INTERVAL;
            } else if (key.equals(getConstants().CUSTOM_HIDE_INTERVAL)) {
                this.appInfo.setHideFor(value);
                broadcastValue = getConstants().LED_HIDE_INTERVAL;
            } else if (key.equals(getConstants().CUSTOM_STROKE_WIDTH)) {
                this.appInfo.setStrokeWidth(value);
                broadcastValue = getConstants().STROKE_WIDTH;
            } else if (key.equals(getConstants().CUSTOM_WIDTH)) {
                this.appInfo.setWidth(value);
                broadcastValue = getConstants().WIDTH;
            } else if (key.equals(getConstants().CUSTOM_HEIGHT)) {
                this.appInfo.setHeight(value);
                broadcastValue = getConstants().HEIGHT;
            } else if (key.equals(getConstants().CUSTOM_LEFT)) {
                this.appInfo.setLeft(value);
                broadcastValue = getConstants().LEFT;
            } else if (key.equals(getConstants().CUSTOM_TOP)) {
                this.appInfo.setTop(value);
                broadcastValue = getConstants().TOP;
            } else if (key.equals(getConstants().CUSTOM_RADIUS)) {
                this.appInfo.setRadius(value);
                broadcastValue = getConstants().RADIUS;
            }

            this.appInfoRepository.updateAppInfoTask(this.appInfo);

            if (broadcastValue != null) {
                Intent sendBroadcast = new Intent(getConstants().PROPERTY_CHANGE_ACTION_STRING);
                sendBroadcast.putExtra(broadcastValue, value);
                mainActivity.sendBroadcast(sendBroadcast);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.mSeekBarValue = mSeekBarValue;
        myState.mMin = mMin;
        myState.mMax = mMax;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The exact class is compared, so any other state type goes straight to the superclass.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Fields are assigned directly, which bypasses clamping, persistence and broadcasts;
        // notifyChanged then rebinds the row with them.
        mSeekBarValue = myState.mSeekBarValue;
        mMin = myState.mMin;
        mMax = myState.mMax;
        try {
            notifyChanged();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Stores the value, minimum and maximum of this preference
     * when it is not persistent.
     */
    private static class SavedState extends BaseSavedState {
        int mSeekBarValue;
        int mMin;
        int mMax;

        /**
         * Reads in the order writeToParcel writes: value, minimum, maximum. Changing one order
         * requires changing the other.
         */
        SavedState(Parcel source) {
            super(source);

            // Restore the value and its bounds
            mSeekBarValue = source.readInt();
            mMin = source.readInt();
            mMax = source.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // Save the value and its bounds
            dest.writeInt(mSeekBarValue);
            dest.writeInt(mMin);
            dest.writeInt(mMax);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild the state from a Parcel through the
         * Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
