/*
 * A dialog fragment that edits a NumberPickerPreference through a NumberPicker set to the
 * preference's min, max and current value. Closing with the positive button writes the picker
 * value back through setValue. The added "default" neutral button resets the preference, shows the
 * reset value in the picker, and is then handled as a positive click, so the dialog closes saving
 * that value.
 */
package com.galnolor.ledmeknow.preference;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.galnolor.ledmeknow.R;

/**
 * Number picker preference dialog
 */
public class NumberPickerPreferenceDialog extends PreferenceDialogFragmentCompat {
    private NumberPickerPreference numberPickerPreference;
    private NumberPicker numberPicker;

    public static NumberPickerPreferenceDialog newInstance(NumberPickerPreference preference) {
        // Keeps a direct reference and also stores the key under ARG_KEY, which the base class
        // needs to find the preference again after re-creation.
        NumberPickerPreferenceDialog fragment = new NumberPickerPreferenceDialog(preference);

        Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, preference.getKey());
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * For re-creation by the fragment manager; onCreate finds the preference again by its key.
     */
    public NumberPickerPreferenceDialog() {
    }

    private NumberPickerPreferenceDialog(NumberPickerPreference numberPickerPreference) {
        this.numberPickerPreference = numberPickerPreference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only after re-creation through the no-argument constructor. getPreference then
        // looks the preference up by its ARG_KEY key.
        if (numberPickerPreference == null) {
            numberPickerPreference = (NumberPickerPreference) getPreference();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // Passing this fragment as the listener routes the neutral press to onClick below.
        builder.setNeutralButton(getResources().getString(R.string.default_), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            // The reset is persisted immediately, before the dialog closes.
            numberPickerPreference.resetToDefault();
            numberPicker.setValue(numberPickerPreference.getValue());
            // Rewritten to positive so the base class records a positive result and
            // onDialogClosed(true) saves the picker value, which was just set to the reset value.
            which = DialogInterface.BUTTON_POSITIVE;
        }

        super.onClick(dialog, which);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        numberPicker = view.findViewById(R.id.numberPicker);
        numberPicker.setMaxValue(numberPickerPreference.getMax());
        numberPicker.setMinValue(numberPickerPreference.getMin());
        // Set after both bounds, so the current value is placed within the picker's range.
        numberPicker.setValue(numberPickerPreference.getValue());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // A negative close or dismissal leaves the stored value as it was.
        if (positiveResult) {
            numberPickerPreference.setValue(numberPicker.getValue());
        }
    }
}
