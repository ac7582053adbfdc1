package com.galnolor.ledmeknow.preference;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.adapter.ShapeAdapter;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.Shape;
import com.galnolor.ledmeknow.object.Tutorial;

import java.util.Arrays;
import java.util.List;

/**
 * Shape picker shown as a RecyclerView in place of the list. Picking a shape in the adapter calls
 * setShape, which commits the choice and closes the dialog.
 */
public class LEDShapePreferenceDialog extends ListPreferenceDialogFragmentCompat {

	// Class Variables
	private LEDShapePreference preference;
	private MainActivity mainActivity;
	private String selectedShapeId;

	// Shape Recycler Adapter
	private ShapeAdapter shapeAdapter;

	public static LEDShapePreferenceDialog newInstance(LEDShapePreference preference, MainActivity mainActivity) {
		LEDShapePreferenceDialog retVal = new LEDShapePreferenceDialog(preference, mainActivity);

		// Add the key if available
		Bundle b = new Bundle(1);
		// The base dialog class uses ARG_KEY to find its preference.
		b.putString(ARG_KEY, preference.getKey());
		retVal.setArguments(b);

		return retVal;
	}

	/**
	 * For re-creation by the fragment manager; onCreate finds the preference again by its key.
	 */
	public LEDShapePreferenceDialog() {
	}

	/**
	 * Used by newInstance. The preference and activity are held as fields, not as arguments.
	 */
	private LEDShapePreferenceDialog(LEDShapePreference preference, MainActivity mainActivity) {
		this.preference = preference;
		this.mainActivity = mainActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (preference == null) {
			preference = (LEDShapePreference) getPreference();
			mainActivity = (MainActivity) requireActivity();
		}

		// Load the adapter
		selectedShapeId = preference.getValue();
		List<Shape> shapes = preference.getShapes();
		shapeAdapter = new ShapeAdapter(this, mainActivity, selectedShapeId, preference.getColor(), preference.getTheme(), shapes);
	}

	private Constants getConstants() {
		return mainActivity.getConstants();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Replace the default listview with a RecyclerView
		View shapeDialog = LayoutInflater.from(mainActivity).inflate(R.layout.shape_dialog, null);
		RecyclerView shapeRecycler = shapeDialog.findViewById(R.id.shapeRecycler);
		shapeRecycler.setAdapter(shapeAdapter);
		shapeRecycler.setNestedScrollingEnabled(false);
		shapeRecycler.setHasFixedSize(true);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
		shapeRecycler.setLayoutManager(linearLayoutManager);
		shapeRecycler.addItemDecoration(new DividerItemDecoration(shapeRecycler.getContext(), DividerItemDecoration.VERTICAL));

		// Make sure we scroll to the selected value
		shapeRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Remove the layout change listener
				shapeRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// Scroll to currently selected position
				int selectedPosition = Arrays.asList(preference.getEntryValues()).indexOf(shapeAdapter.getSelectedShapeId());
				linearLayoutManager.scrollToPositionWithOffset(selectedPosition, shapeRecycler.getMeasuredHeight() / 2);
			}
		});

		// Configure for the purchase button if needed (2 = purchased, 0 = not purchased)
		int purchaseState = getConstants().getDonateHelper().hasPremium();
		// 2 means purchased and 0 means not purchased; any other value is shown as a pending
		// purchase with the button disabled.
		if(purchaseState != 2) {
			shapeDialog.findViewById(R.id.purchaseLayout).setVisibility(View.VISIBLE);
			Button purchaseButton = shapeDialog.findViewById(R.id.purchaseButton);

			// Configure purchase button for purchase action
			if(purchaseState == 0) {
				purchaseButton.setText(getConstants().getResourceString(R.string.purchase));
				purchaseButton.setEnabled(true);
				purchaseButton.setOnClickListener((View v) -> {
					// Dismiss the dialog since it will come back.
					if(getDialog() != null) {
						// The dialog is closed before the purchase flow starts.
						getDialog().dismiss();
					}

					// Launch the purchase process
					getConstants().getDonateHelper().purchase();
				});
			}
			else {
				// We have a purchase that is in progress
				purchaseButton.setText(getConstants().getResourceString(R.string.purchase_pending));
				purchaseButton.setEnabled(false);
			}
		}

		// Place the recycler in the dialog that was created
		builder.setView(shapeDialog);
		// There is no positive button; a choice is committed only through setShape.
		builder.setPositiveButton(null, null);
	}

	public void setShape(String shapeId) {
		// Update the value and dismiss
		selectedShapeId = shapeId;
		Dialog dialog = getDialog();
		if(dialog != null) {
			// Emulate clicking the 'set' button.
			onClick(dialog, Dialog.BUTTON_POSITIVE);
			dialog.dismiss();
		}
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		// When posting a result we just need to set the preference and we are done!
		if(positiveResult) {
			// Set before the change so the shape callback reports that the change came from a
			// click.
			preference.setFromClick(true);
			// The change listener set in LEDShapePreference applies the value itself and returns
			// false. This setValue runs only if a listener returns true.
			if(preference.callChangeListener(selectedShapeId)) {
				preference.setValue(selectedShapeId);
			}
		}

		// Are we continuing on to preps and the actual tutorial?
		Constants constants = getConstants();
		// Runs on every close, positive or not. The flag is cleared before Tutorial.start, so the
		// tutorial launches only once.
		if(constants.getPrefBoolean(constants.TUTORIAL_RUNNING, false)) {
			// Not running anymore while in between this and tutorial
			constants.updateBoolean(constants.TUTORIAL_RUNNING, false, mainActivity);

			// Launch the tutorial
			Tutorial.start(mainActivity);
		}
	}
}
