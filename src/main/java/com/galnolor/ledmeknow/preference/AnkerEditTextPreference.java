package com.galnolor.ledmeknow.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galnolor.ledmeknow.R;

/**
 * Preference row with an inline EditText; every text change is stored as a string under the
 * preference key.
 */
public class AnkerEditTextPreference extends Preference {

	// View Elements
	private TextView titleView;
	private EditText editText;

	// State Variables
	private int maxLength;
	private String value;

	public AnkerEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setLayoutResource(R.layout.preference_anker_edit_text);
		// The row itself takes no clicks; editing happens only inside the EditText.
		setSelectable(false);

		// Retrieve styles attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnkerEditTextPreference, 0, 0);
		try {
			// When the attribute is absent the limit is 2 characters.
			maxLength = a.getInteger(R.styleable.AnkerEditTextPreference_ankerMaxLength, 2);
		}
		finally {
			a.recycle();
		}
	}

	public AnkerEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public AnkerEditTextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.editTextPreferenceStyle);
	}

	public AnkerEditTextPreference(Context context) {
		this(context, null);
	}

	@Override
	public void onDependencyChanged(Preference dependency, boolean disableDependent) {
		super.onDependencyChanged(dependency, disableDependent);

		// Grey out the title when the dependency disables this preference
		if(titleView != null) {
			// Keeps the title colour in step with the dependency after the first bind has set it.
			titleView.setTextColor(disableDependent ? Color.LTGRAY : Color.BLACK);
		}

		// Match the edit text's enabled state to the preference
		if(editText != null) {
			editText.setEnabled(isEnabled());
		}
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		View view = holder.itemView;

		// Get the views of this preference
		titleView = view.findViewById(android.R.id.title);
		// First colouring of the title; onDependencyChanged updates it later.
		titleView.setTextColor(isEnabled() ? Color.BLACK : Color.LTGRAY);
		editText = view.findViewById(R.id.editText);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Filter the number of characters that can be added
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

		// Disable focus to the edit text and set the enabled state
		editText.setFocusable(false);
		editText.setEnabled(isEnabled());
		// The field starts unfocusable and only becomes focusable when first touched. Returning
		// false lets the EditText's own touch handling still run, so the cursor and keyboard work
		// on that same touch.
		editText.setOnTouchListener((v, event) -> {
			if (!editText.isFocusable()) {
				editText.setFocusableInTouchMode(true);
				editText.setFocusable(true);
			}
			return false;
		});

		// Make sure we stop editing the text field when done is selected on keyboard
		editText.setOnEditorActionListener((v, actionId, event) -> {
			editText.clearFocus();
			// Returning false leaves the editor action to the default handling after focus is
			// cleared.
			return false;
		});

		// We want to delay adding the text watched until the view has been drawn and initialized
		editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Remove the layout listener
				editText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// A rebound or recycled field drops the watcher an earlier bind left on it, before
				// its text is set
				if(editText.getTag() instanceof TextWatcher) editText.removeTextChangedListener((TextWatcher) editText.getTag());

				// Set the text to the current text again
				editText.setText(getValue());

				// Add text changed listener now that we are done populating the current value; one
				// at a time, kept as the field's tag
				TextWatcher textWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Store and persist the new text value
						String value = s.toString();
						try {
							setValue(value);
						}
						catch(Exception e) {}
					}

					@Override
					public void afterTextChanged(Editable s) {}
				};
				editText.addTextChangedListener(textWatcher);
				editText.setTag(textWatcher);
			}
		});
	}

	@Nullable
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(@Nullable Object defaultValue) {
		// Only String defaults (or none) are accepted.
		if(defaultValue != null && !(defaultValue instanceof String)) {
			throw new IllegalArgumentException("ankeredittextpreference default value is not a string!");
		}

		// Fall back to "0" when no default is given
		defaultValue = defaultValue == null || ((String)defaultValue).isEmpty() ? "0" : defaultValue;

		// Get the value that has been persisted, then fall back to the default defined in the settings xml file
		String value = getPersistedString((String) defaultValue);
		// A persisted empty string also falls back, so after this the stored value is never empty.
		// For example, with no XML default a stored "" is rewritten as "0".
		value = value == null || value.isEmpty() ? (String)defaultValue : value;
		setValue(value);
	}

	public String getValue() {
		return value;
	}

	/**
	 * Writes to storage at once. The TextWatcher calls this on every keystroke. The EditText is
	 * not updated from here.
	 */
	public void setValue(String value) {
		this.value = value;
		persistString(value);
	}

	/**
	 * Must be called by the host on resume so the field stays unfocusable until it is touched
	 * again.
	 */
	public void onResume() {
		// Drop focus from the edit text until it is touched again
		if(editText != null) {
			editText.setFocusable(false);
		}
	}
}
