/*
 * Builds a colour picker dialog on top of AlertDialog.Builder, with a row of up to 20 saved
 * swatches that premium users can add to. Saved colours live in savedColorsList. The constructor
 * loads them from a JSON array string in preferences, and updateSavedColors writes them back after
 * every add or removal. The constructor creates alertDialog before callers set the title, colour
 * or callback, and the purchase button dismisses that instance. Callers read the result through
 * getSelectedColor from their ColorDialogCallback.
 */
package com.galnolor.ledmeknow.object;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.rarepebble.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ColorDialog extends AlertDialog.Builder {

    /**
     * Newest colour first. The load loop and addSavedColor keep it to at most 20 entries.
     */
    private final List<Integer> savedColorsList = new ArrayList<>();
    private final SavedColorsAdapter savedColorsAdapter;
    private final TextView title;
    private final ColorPickerView colorPickerView;
    private final Button purchaseButton;
    private final LinearLayout addSavedColorLayout;
    private MainActivity mainActivity;
    private AlertDialog alertDialog;
    private ColorDialogCallback colorDialogCallback;

    public ColorDialog(MainActivity mainActivity) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        LayoutInflater layoutinflater = LayoutInflater.from(mainActivity);
        View view = layoutinflater.inflate(R.layout.color_dialog,
                null);
        setView(view);
        title = view.findViewById(R.id.title);
        colorPickerView = view.findViewById(R.id.colorPicker);
        purchaseButton = view.findViewById(R.id.purchaseButton);
        addSavedColorLayout = view.findViewById(R.id.addSavedColorLayout);
        ImageView colorDialogHelp = view.findViewById(R.id.colorDialogHelp);
        colorDialogHelp.setOnClickListener(v ->
                mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Constants.VIDEO_TUTORIAL_ARRAY[6])))
        );
        // A result of 2 shows the add-colour controls and hides the purchase button. A result of 0
        // offers a purchase, and any other value shows a disabled pending label.
        int hasPremium = getConstants().getDonateHelper().hasPremium();
        if (hasPremium == 2) {
            purchaseButton.setVisibility(View.GONE);
            addSavedColorLayout.setVisibility(View.VISIBLE);
        } else {
            Button purchaseButton = view.findViewById(R.id.purchaseButton);
            if (hasPremium == 0) {
                purchaseButton.setText(getConstants().getResourceString(R.string.purchase));
                purchaseButton.setEnabled(true);
                purchaseButton.setOnClickListener(v -> {
                    // The picker is closed first, then the purchase flow starts and is given this
                    // builder.
                    alertDialog.dismiss();
                    getConstants().getDonateHelper().purchase(ColorDialog.this);
                });
            } else {
                purchaseButton.setText(getConstants().getResourceString(R.string.purchase_pending));
                purchaseButton.setEnabled(false);
            }
        }
        Button addSavedColor = view.findViewById(R.id.addSavedColor);
        RecyclerView savedColorsView = view.findViewById(R.id.savedColorsView);
        savedColorsAdapter = new SavedColorsAdapter();
        savedColorsView.setAdapter(savedColorsAdapter);
        addSavedColor.setOnClickListener(v -> {
            addSavedColor();
            savedColorsView.scrollToPosition(0);
        });
        EditText invisibleEdit = view.findViewById(R.id.invisibleEdit);
        EditText hexEdit = view.findViewById(R.id.hexEdit);
        // The hex field takes its background drawable from a hidden EditText in the same layout.
        hexEdit.setBackground(invisibleEdit.getBackground());
        setNegativeButton(getConstants().getResourceString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        // An empty preference string skips parsing. Malformed JSON is logged and leaves the list
        // empty.
        String savedColorsArrayString = getConstants().getPrefString(getConstants().SAVED_COLORS, "");
        if (!savedColorsArrayString.isEmpty()) {
            try {
                JSONArray savedColorsArray = new JSONArray(savedColorsArrayString);
                for (int i = 0; i < savedColorsArray.length(); i++) {
                    // Entries past index 19 are ignored, so at most 20 are loaded. optInt gives 0
                    // for an entry that is not a number.
                    if (i < 20) {
                        savedColorsList.add(savedColorsArray.optInt(i));
                    }
                }
                savedColorsAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        alertDialog = create();
    }

    public boolean matchesMainActivity(MainActivity mainActivity) {
        // Compares by reference and is false if either activity is null, so a dialog matches only
        // the very same activity instance.
        return this.mainActivity != null && mainActivity != null && this.mainActivity == mainActivity;
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    /**
     * An existing copy of the picked colour is moved to the front rather than duplicated. When the
     * list is full, the first 19 are kept and the new colour is prepended. For example, 20 saved
     * colours plus a new one still leaves 20, with the last entry dropped.
     */
    private void addSavedColor() {
        int color = colorPickerView.getColor();
        if (savedColorsList.contains(color)) {
            savedColorsList.remove((Integer) color);
        }
        if (savedColorsList.size() >= 20) {
            List<Integer> tempSavedColorsList = new ArrayList<>();
            for (int i = 0; i < 19; i++) {
                tempSavedColorsList.add(savedColorsList.get(i));
            }
            savedColorsList.clear();
            savedColorsList.addAll(tempSavedColorsList);
        }
        savedColorsList.add(0, color);
        savedColorsAdapter.notifyDataSetChanged();
        updateSavedColors();
    }

    public int getSelectedColor() {
        return colorPickerView.getColor();
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * A colour of 0 is treated as unset, and the picker falls back to the fixed components passed
     * below.
     */
    public void setColor(int color) {
        if (color != 0) {
            colorPickerView.setColor(color);
        } else {
            colorPickerView.setColor(255, 0, 0, 1);
        }
    }

    public void updatePremium() {
        // Unlike the constructor, this uses the simple premium check. The pending state is not
        // told apart here, and the purchase button is shown for any non-premium result.
        if (getConstants().getDonateHelper().hasPremiumSimple()) {
            purchaseButton.setVisibility(View.GONE);
            addSavedColorLayout.setVisibility(View.VISIBLE);
        } else {
            purchaseButton.setVisibility(View.VISIBLE);
            addSavedColorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The OK and Default buttons are added only here, so their handlers always run with a callback
     * already stored.
     */
    public void setCallback(ColorDialogCallback colorDialogCallback) {
        this.colorDialogCallback = colorDialogCallback;
        setPositiveClick();
        setNeutralClick();
    }

    private void setPositiveClick() {
        // Any exception thrown by the callback is caught and shown as a long toast instead of
        // leaving the click handler.
        setPositiveButton(getConstants().getResourceString(R.string.ok), (dialog, which) -> {
            try {
                colorDialogCallback.positiveClick();
            } catch (Exception e) {
                Toast.makeText(getContext(), getConstants().getResourceString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setNeutralClick() {
        setNeutralButton(getConstants().getResourceString(R.string.default_), (dialog, which) -> {
            try {
                colorDialogCallback.neutralClick();
            } catch (Exception e) {
                Toast.makeText(getContext(), getConstants().getResourceString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Serialises the list in order, newest first, and stores it through Constants so the next
     * ColorDialog loads the same swatches.
     */
    private void updateSavedColors() {
        JSONArray savedColorsArray = new JSONArray();
        for (Integer savedColor : savedColorsList) {
            savedColorsArray.put(savedColor.intValue());
        }
        getConstants().updateString(getConstants().SAVED_COLORS, savedColorsArray.toString(), mainActivity);
    }

    public interface ColorDialogCallback {
        void positiveClick();

        void neutralClick();
    }

    /**
     * Binds each swatch to savedColorsList by position. Every change to the list must be followed
     * by notifyDataSetChanged, as addSavedColor and the long-click handler do.
     */
    private class SavedColorsAdapter extends RecyclerView.Adapter<SavedColorsAdapter.RowHolder> {
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.color_swatch, parent, false));
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, final int position) {
            int color = savedColorsList.get(position);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setStroke(1, Color.GRAY);
            // Each swatch is drawn with a 10 dp corner radius and a 1 px grey outline.
            shape.setCornerRadius(mainActivity.getConstants().dpToPixels(10));
            holder.itemView.setBackground(shape);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // The last swatch gets no end margin, so spacing appears only between swatches.
            if (position == getItemCount() - 1) {
                params.setMarginEnd(0);
            } else {
                params.setMarginEnd(mainActivity.getConstants().dpToPixels(10));
            }
            // Tapping a swatch sets the picker's current colour. A long press removes the swatch
            // and saves the list, and returns false so the long click is not consumed.
            holder.itemView.setOnClickListener(v -> colorPickerView.setCurrentColor(color));
            holder.itemView.setOnLongClickListener(v -> {
                if (savedColorsList.contains(color)) {
                    savedColorsList.remove((Integer) color);
                    savedColorsAdapter.notifyDataSetChanged();
                    updateSavedColors();
                }
                return false;
            });
        }

        @Override
        public int getItemCount() {
            return savedColorsList.size();
        }

        class RowHolder extends RecyclerView.ViewHolder {
            RowHolder(final View itemView) {
                super(itemView);

            }
        }
    }

}
