/*
 * Builds and runs the settings section for the LED while charging and when fully charged: enabled
 * switches, preview switches, colour swatches, style spinners and speed seek bars. The constructor
 * loads eight values from the app's SharedPreferences. finishSetup, run each time the section
 * becomes visible, binds the views and pushes those values into them. Every later change updates a
 * field, is written back to the same preferences and is broadcast as a PROPERTY_CHANGE intent
 * carrying a single extra named after the property. The two preview switches exclude each other,
 * so at most one preview is broadcast as on.
 */
package com.galnolor.ledmeknow.object;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import java.util.ArrayList;
import java.util.List;

public class ChargingStyleSectionObject extends SectionObject {

    private SharedPreferences sharedPreferences;
    private Switch chargingEnabledSwitch, fullyChargedEnabledSwitch;
    private Switch chargingPreviewSwitch, fullyChargedPreviewSwitch;
    private Spinner chargingStyleSpinner, fullyChargedStyleSpinner;
    private SeekBar chargingSeekBar, fullyChargedSeekBar;

    private View chargingColorView, fullyChargedColorView;

    private boolean chargingEnabled, fullyChargedEnabled;
    private String chargingColor, fullyChargedColor;
    private int chargingStyle, fullyChargedStyle;
    private float chargingSpeed, fullyChargedSpeed;
    /**
     * True only while finishSetup binds views, so seek bar callbacks fired in that window keep the
     * loaded speeds instead of overwriting them from the bar's current progress.
     */
    private boolean settingUp;

    /**
     * Action shared by all three sendIntent overloads; receivers tell properties apart by the
     * extra's key, not by the action.
     */
    private final String propertyChangeActionString = "com.galnolor.ledmeknow.PROPERTY_CHANGE";

    /**
     * Only reads preferences here, because views are not bound until finishSetup. Defaults when
     * nothing is stored: both enabled, red and green colours, style 0, speed 1.0.
     */
    public ChargingStyleSectionObject(String name, int position, MainActivity mainActivity) {
        super(name, position, mainActivity);
        sharedPreferences = mainActivity.getSharedPreferences("com.galnolor.ledmeknow", Context.MODE_PRIVATE);
        chargingEnabled = sharedPreferences.getBoolean("charging_enabled", true);
        chargingColor = sharedPreferences.getString("charging_color", "#FF0000");
        chargingStyle = sharedPreferences.getInt("charging_style", 0);
        chargingSpeed = sharedPreferences.getFloat("charging_speed", 1.0f);
        fullyChargedEnabled = sharedPreferences.getBoolean("fully_charged_enabled", true);
        fullyChargedColor = sharedPreferences.getString("fully_charged_color", "#00FF00");
        fullyChargedStyle = sharedPreferences.getInt("fully_charged_style", 0);
        fullyChargedSpeed = sharedPreferences.getFloat("fully_charged_speed", 1.0f);
    }

    /**
     * Each time the section is shown, finishSetup looks the views up again and re-applies the
     * stored state to them.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) finishSetup();
    }

    @Override
    public void finishSetup() {
        settingUp = true;

        View v = getInflatedView();

        chargingEnabledSwitch = v.findViewById(R.id.chargingEnabledSwitch);
        fullyChargedEnabledSwitch = v.findViewById(R.id.fullyChargedEnabledSwitch);

        chargingPreviewSwitch = v.findViewById(R.id.chargingPreviewSwitch);
        fullyChargedPreviewSwitch = v.findViewById(R.id.fullyChargedPreviewSwitch);

        chargingColorView = v.findViewById(R.id.chargingColor);
        fullyChargedColorView = v.findViewById(R.id.fullyChargedColor);

        chargingStyleSpinner = v.findViewById(R.id.chargingStyleSpinner);
        fullyChargedStyleSpinner = v.findViewById(R.id.fullyChargedStyleSpinner);

        chargingSeekBar = v.findViewById(R.id.chargingSeekBar);
        fullyChargedSeekBar = v.findViewById(R.id.fullyChargedSeekBar);

        TextView chargingSpeedText = v.findViewById(R.id.chargingSpeedText);
        TextView fullyChargedSpeedText = v.findViewById(R.id.fullyChargedSpeedText);

        chargingEnabledSwitch.setChecked(chargingEnabled);
        fullyChargedEnabledSwitch.setChecked(fullyChargedEnabled);

        // A preview only makes sense for an enabled state, so each preview switch follows its
        // enabled switch.
        chargingPreviewSwitch.setEnabled(chargingEnabledSwitch.isChecked());
        fullyChargedPreviewSwitch.setEnabled(fullyChargedEnabledSwitch.isChecked());

        // These calls also save and broadcast the loaded colours on every setup, not only when
        // they change.
        updateChargingColor(chargingColor);
        updateFullyChargedColor(fullyChargedColor);

        chargingStyleSpinner.setSelection(chargingStyle);
        fullyChargedStyleSpinner.setSelection(fullyChargedStyle);

        Resources resources = mainActivity.getResources();
        final String chargingSpeedString = resources.getString(R.string.charging_speed);
        final String fullyChargedSpeedString = resources.getString(R.string.fully_charged_speed);

        // The list holds a single entry, so position 0 is the only index a spinner can show.
        List<String> styles = new ArrayList<>();
        styles.add("Dots");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity, android.R.layout.simple_spinner_item, styles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chargingStyleSpinner.setAdapter(adapter);

        chargingStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        styles = new ArrayList<>();
        styles.add("Dots");

        adapter = new ArrayAdapter<>(mainActivity, android.R.layout.simple_spinner_item, styles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fullyChargedStyleSpinner.setAdapter(adapter);

        fullyChargedStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A single listener serves both bars and branches on which bar fired. A callback saves and
        // broadcasts the current speed even while settingUp keeps the field unchanged.
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Speed is progress divided by ten. For example, progress 25 gives 2.5f, and the
                // range 0 to 50 maps to 0.0 to 5.0.
                if (seekBar == chargingSeekBar) {
                    // 0 to 50 converted to 0.0 to 5.0
                    if (!settingUp) chargingSpeed = progress / 10.f;
                    String value = String.format(chargingSpeedString, "" + chargingSpeed);
                    // Only at progress 10 (speed 1.0) is the last character of the formatted text
                    // dropped.
                    if (progress == 10) value = value.substring(0, value.length() - 1);
                    chargingSpeedText.setText(value);
                    // apply() writes asynchronously, so dragging the bar queues one write and one
                    // broadcast per progress step.
                    sharedPreferences.edit().putFloat("charging_speed", chargingSpeed).apply();
                    sendIntent("charging_speed", chargingSpeed);
                }
                else if (seekBar == fullyChargedSeekBar) {
                    // 0 to 50 converted to 0.0 to 5.0
                    if (!settingUp) fullyChargedSpeed = progress / 10.f;
                    String value = String.format(fullyChargedSpeedString, "" + fullyChargedSpeed);
                    if (progress == 10) value = value.substring(0, value.length() - 1);
                    fullyChargedSpeedText.setText(value);
                    sharedPreferences.edit().putFloat("fully_charged_speed", fullyChargedSpeed).apply();
                    sendIntent("fully_charged_speed", fullyChargedSpeed);
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        // Listeners are attached before setMax, so a progress change caused by setMax reaches the
        // listener while settingUp still protects the stored speeds.
        chargingSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        fullyChargedSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        chargingSeekBar.setMax(50); // 5.0 max
        fullyChargedSeekBar.setMax(50); // 5.0 max

        // Cleared before setProgress so the resulting callback takes the stored value as the real
        // speed.
        settingUp = false;

        // Converts the speed back to progress, with the cast truncating. For example, 1.0f times
        // 10 gives progress 10, and 0.75f would give 7.
        chargingSeekBar.setProgress((int) (chargingSpeed * 10.f));
        fullyChargedSeekBar.setProgress((int) (fullyChargedSpeed * 10.f));
    }

    @Override
    public void onClick(View v) {
        // One handler for every clickable control in the section, chosen by view id.
        switch(v.getId()) {
            case R.id.chargingEnabledSwitch:
                // The same `checked` variable is reused in the next case, since switch cases share
                // one scope.
                boolean checked = chargingEnabledSwitch.isChecked();
                chargingPreviewSwitch.setEnabled(checked);
                chargingColorView.setEnabled(checked);
                chargingStyleSpinner.setEnabled(checked);
                chargingEnabled = checked;
                sharedPreferences.edit().putBoolean("charging_enabled", checked).apply();
                // Disabling while a preview runs unchecks its switch and broadcasts the preview
                // off. setChecked raises no click, so the broadcast has to be sent here.
                if (!checked) {
                    chargingPreviewSwitch.setChecked(false);
                    togglePreview(true, false);
                }
                sendIntent("charging_enabled", checked);
                break;
            case R.id.fullyChargedEnabledSwitch:
                checked = fullyChargedEnabledSwitch.isChecked();
                fullyChargedPreviewSwitch.setEnabled(checked);
                fullyChargedColorView.setEnabled(checked);
                fullyChargedStyleSpinner.setEnabled(checked);
                fullyChargedEnabled = checked;
                sharedPreferences.edit().putBoolean("fully_charged_enabled", checked).apply();
                if (!checked) {
                    fullyChargedPreviewSwitch.setChecked(false);
                    togglePreview(false, false);
                }
                sendIntent("fully_charged_enabled", checked);
                break;
            case R.id.chargingPreviewSwitch:
                // The other preview is cleared and broadcast off before this one's state is sent,
                // so a receiver never sees both previews on at once.
                fullyChargedPreviewSwitch.setChecked(false);
                togglePreview(false, false);
                togglePreview(true, chargingPreviewSwitch.isChecked());
                break;
            case R.id.fullyChargedPreviewSwitch:
                chargingPreviewSwitch.setChecked(false);
                togglePreview(true, false);
                togglePreview(false, fullyChargedPreviewSwitch.isChecked());
                break;
            case R.id.chargingColor:
                colorPicker("Charging Color", true);
                break;
            case R.id.fullyChargedColor:
                colorPicker("Fully Charged Color", false);
                break;
            case R.id.chargingMinus:
                // incrementProgressBy clamps to 0..50 and triggers the shared seek listener, which
                // saves and broadcasts the new speed.
                chargingSeekBar.incrementProgressBy(-1);
                break;
            case R.id.chargingPlus:
                chargingSeekBar.incrementProgressBy(1);
                break;
            case R.id.fullyChargedMinus:
                fullyChargedSeekBar.incrementProgressBy(-1);
                break;
            case R.id.fullyChargedPlus:
                fullyChargedSeekBar.incrementProgressBy(1);
                break;
        }
    }

    /**
     * Null checks cover a call made before finishSetup has bound the switches. Both off broadcasts
     * are sent regardless.
     */
    public void switchOffPreviews() {
        if (chargingPreviewSwitch != null) chargingPreviewSwitch.setChecked(false);
        if (fullyChargedPreviewSwitch != null) fullyChargedPreviewSwitch.setChecked(false);
        togglePreview(true, false);
        togglePreview(false, false);
    }

    /**
     * Maps the charging flag to the broadcast key: true sends charging_preview, false sends
     * fully_charged_preview.
     */
    private void togglePreview(boolean charging, boolean enabled) {
        if (charging) {
            sendIntent("charging_preview", enabled);
        }
        else {
            sendIntent("fully_charged_preview", enabled);
        }
    }

    private void updateChargingColor(String chargingColor) {
        // Normalises the input before parsing. Null, empty or "-1" fall back to red, and a value
        // without a leading '#' gets one, so "FF00AA" becomes "#FF00AA", a form Color.parseColor
        // accepts.
        if (chargingColor == null || chargingColor.isEmpty() || chargingColor.equals("-1"))
            chargingColor = "#FF0000";
        else if (chargingColor.charAt(0) != '#')
            chargingColor = "#" + chargingColor;

        // Update the field, the background, store and broadcast the color
        this.chargingColor = chargingColor;
        // Color.parseColor throws IllegalArgumentException for text that is still not a valid
        // colour after the prefix step.
        chargingColorView.setBackgroundColor(Color.parseColor(chargingColor));
        sharedPreferences.edit().putString("charging_color", chargingColor).apply();
        sendIntent("charging_color", chargingColor);
    }

    private void updateFullyChargedColor(String fullyChargedColor) {
        // Same normalisation as the charging colour, but the fallback is green.
        if (fullyChargedColor == null || fullyChargedColor.isEmpty() || fullyChargedColor.equals("-1"))
            fullyChargedColor = "#00FF00";
        else if (fullyChargedColor.charAt(0) != '#')
            fullyChargedColor = "#" + fullyChargedColor;

        // Update the field, the background, store and broadcast the color
        this.fullyChargedColor = fullyChargedColor;
        fullyChargedColorView.setBackgroundColor(Color.parseColor(fullyChargedColor));
        sharedPreferences.edit().putString("fully_charged_color", fullyChargedColor).apply();
        sendIntent("fully_charged_color", fullyChargedColor);
    }

    private void sendIntent(String name, String value) {
        // Each broadcast carries exactly one String extra, so a receiver must read it with
        // getStringExtra under the same key.
        Intent intent = new Intent(propertyChangeActionString);
        intent.putExtra(name, value);
        mainActivity.sendBroadcast(intent);
    }

    private void sendIntent(String name, boolean value) {
        // Boolean variant: read with getBooleanExtra.
        Intent intent = new Intent(propertyChangeActionString);
        intent.putExtra(name, value);
        mainActivity.sendBroadcast(intent);
    }

    private void sendIntent(String name, float value) {
        // Float variant: speeds arrive as float extras, so reading them as another numeric type
        // would return the receiver's default.
        Intent intent = new Intent(propertyChangeActionString);
        intent.putExtra(name, value);
        mainActivity.sendBroadcast(intent);
    }

    @SuppressLint("InflateParams")
    private void colorPicker(final String title, final boolean charging) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        alertDialog.setTitle(title);
        final View v = LayoutInflater.from(mainActivity).inflate(R.layout.app_color_dialog, null, false);
        final ColorPickerView colorPickerView = v.findViewById(R.id.colorPickerView);
        final ColorPickerPreferenceManager colorPickerPreferenceManager = ColorPickerPreferenceManager.getInstance(mainActivity);
        final BrightnessSlideBar brightnessSlideBar = v.findViewById(R.id.brightnessSlide);
        final ImageView colorSwatch = v.findViewById(R.id.colorSwatch);
        final EditText colorSwatchHex = v.findViewById(R.id.colorSwatchHex);
        // The hex field only shows the picked colour; it is never parsed back.
        colorSwatchHex.setEnabled(false);
        // Spaces become underscores, so "Charging Color" stores the picker's state under
        // "Charging_Color". Default must clear that same name.
        colorPickerView.setPreferenceName(title.replaceAll(" ", "_"));
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);
        // Runs as the picker moves and only refreshes the swatch and hex text. Nothing is saved or
        // broadcast until Ok.
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                colorSwatch.setBackgroundColor(envelope.getColor());
                colorSwatchHex.setText(String.format(mainActivity.getResources().getString(R.string.color_hex), envelope.getHexCode()));
            }
        });
        alertDialog.setView(v);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saves the picker's state under the preference name, then passes the envelope's
                // hex code to the update method, which adds the '#' it needs.
                colorPickerPreferenceManager.saveColorPickerData(colorPickerView);
                if (charging) updateChargingColor(colorPickerView.getColorEnvelope().getHexCode());
                else updateFullyChargedColor(colorPickerView.getColorEnvelope().getHexCode());
            }
        });
        // Cancel only dismisses the dialog, so the field, the stored preference and the broadcast
        // colour stay as they were.
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setNeutralButton("Default", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clears the picker's saved state and restores the same defaults the constructor
                // uses, red for charging and green for fully charged.
                colorPickerPreferenceManager.clearSavedColor(title.replaceAll(" ", "_"));
                if (charging) updateChargingColor("#FF0000");
                else updateFullyChargedColor("#00FF00");
            }
        });
        alertDialog.show();
    }
}
