/*
 * Turns each edit of the text field into a value for the seek bar preference. afterTextChanged
 * parses the whole text, clamps it to the preference's min and max, and passes the result to
 * setValueFromEditText, or null when the text cannot be parsed.
 */
package com.galnolor.ledmeknow.object;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Toast;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.preference.ValueSetterSeekBarPreference;

/**
 * This class is used for controlling the shown value of a ValueSetterSeekBarPreference.
 */
public class ValueTextWatcher implements TextWatcher {

    private final ValueSetterSeekBarPreference valueSetterSeekBarPreference;
    private final Context context;

    public ValueTextWatcher(final Context context, final ValueSetterSeekBarPreference valueSetterSeekBarPreference) {
        this.context = context;
        this.valueSetterSeekBarPreference = valueSetterSeekBarPreference;
    }

    /**
     * Only the final text matters, so the callbacks before and during a change do nothing.
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

    @Override
    public void afterTextChanged(final Editable editable) {
        final String newValue =  editable.toString();

        if(null != valueSetterSeekBarPreference) {
            Integer value = null;
            try {

                // Clamp example: with min 0 and max 100, "250" becomes 100 and "-5" becomes 0.
                // Empty text, non-digits or numbers beyond int range throw NumberFormatException
                // and leave value null.
                Integer parsed = Integer.parseInt(newValue);
                final int min_value = valueSetterSeekBarPreference.getMin();
                final int max_value = valueSetterSeekBarPreference.getMax();

                if(parsed < min_value){
                    parsed = min_value;
                }else if(parsed > max_value){
                    parsed = max_value;
                }
                value = parsed;

            } catch (final NumberFormatException e) {
                // Invalid input leaves the value null
            } catch (StackOverflowError ex) {

                // This error also leaves value null, after a short toast asking the user to try
                // again.
                Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }

            // Called for every edit, so invalid text passes null.
            valueSetterSeekBarPreference.setValueFromEditText(value);

        } else {
            // With no preference there is nothing to update, so the edit is only logged.
            Log.d("ValueTextWatcher", "Failed to find edittext or seekbar");
        }
    }
}
