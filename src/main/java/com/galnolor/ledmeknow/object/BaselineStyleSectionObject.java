/*
 * Runs a settings section for an LED-style overlay: how long it shows and hides, its size,
 * position, shape, corner radius and default color. The constructor loads saved values from the
 * app's private SharedPreferences. finishSetup runs whenever the section becomes visible; it binds
 * the layout's views, attaches listeners and loads the saved values into the seek bars. Each edit
 * goes through updateProperty, updateShape or updateDefaultColor, which save the value under its
 * key and broadcast it with one shared action so a receiver can apply it. The settingUp flag
 * separates the first filling of the controls from later user edits.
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
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on SectionObject for the inflated view and mainActivity. The property fields are
 * in-memory copies of the saved preferences, kept in step by the listeners and presets.
 */
public class BaselineStyleSectionObject extends SectionObject {

    /**
     * Every broadcast from this section uses this action, so a receiver must filter on the same
     * string to see any change.
     */
    private final String propertyChangeActionString = "com.galnolor.ledmeknow.PROPERTY_CHANGE";     // intent action string
    /**
     * Format pattern loaded in finishSetup and used by the color dialog's listener to label the
     * picked hex code.
     */
    private String colorHexString;

    // views
    private Spinner applyPresetSpinner, shapeSpinner;
    /**
     * Swatch showing the saved default color; clicking it reaches onClick, which opens the color
     * picker dialog.
     */
    private ImageView defaultColorView;
    /**
     * Ranges set in finishSetup: show and hide run 0 to 60, width and height up to the screen
     * size, left up to width minus one, top from minus the overlay height to height minus one, and
     * radius up to half the smaller side.
     */
    private SeekBar showSeekBar, hideSeekBar, ledViewWidthSeekBar, ledViewHeightSeekBar, ledViewLeftSeekBar, ledViewTopSeekBar, ledViewRadiusSeekBar;
    /**
     * Holds the radius controls; the shape listener shows it only for the rectangle shape.
     */
    private RelativeLayout radiusLayout;
    /**
     * Kept as a field so previewSwitchOff can uncheck it after setup.
     */
    private Switch previewSwitch;

    // flags
    private boolean settingUp = true, topMinChange = false;

    // screen dimensions
    private int screenWidth, screenHeight;

    // shared preferences
    private SharedPreferences sharedPreferences;

    // properties
    private boolean firstRun;
    /**
     * Written by the seek bar listener and the presets, then read back when bar ranges are
     * recomputed.
     */
    private int propertyShowInterval, propertyHideInterval, propertyWidth, propertyHeight, propertyLeft, propertyTop, propertyRadius;
    private String propertyShape;

    /**
     * Reads "firstrun" and then writes false at once, so later constructions read false unless the
     * preferences are cleared.
     */
    public BaselineStyleSectionObject(String name, int sectionNumber, MainActivity activity) {
        super(name, sectionNumber, activity);

        // shared preferences
        sharedPreferences = activity.getSharedPreferences("com.galnolor.ledmeknow", Context.MODE_PRIVATE);

        // if true, indicates app has been run for the first time
        firstRun = sharedPreferences.getBoolean("firstrun", true);
        sharedPreferences.edit().putBoolean("firstrun", false).apply();

        // properties
        propertyShowInterval = sharedPreferences.getInt("led_show_interval", 2);
        propertyHideInterval = sharedPreferences.getInt("led_hide_interval", 3);
        // The size and position defaults match the fallback branch of the first preset, so an
        // unsaved overlay starts at 150 by 150 at left 1219, top 17.
        propertyWidth = sharedPreferences.getInt("width", 150);
        propertyHeight = sharedPreferences.getInt("height", 150);
        propertyLeft = sharedPreferences.getInt("left", 1219);
        propertyTop = sharedPreferences.getInt("top", 17);
        propertyShape = sharedPreferences.getString("shape", "circle");
        // Radius 0 with the circle shape, since the radius only applies to rectangles.
        propertyRadius = sharedPreferences.getInt("radius", 0);
    }

    @Override
    public void setVisible(boolean visible) {
        // Runs finishSetup on every show. settingUp is true only during the first pass, so on
        // later passes the progress changes it triggers also adjust the radius and top limits.
        super.setVisible(visible);
        if(visible){
            finishSetup();
        }
    }

    @Override
    public void finishSetup(){
        // get views from layout
        View inflatedView = getInflatedView();
        // Each of these views is looked up again on every pass, because finishSetup reruns each
        // time the section is shown.
        previewSwitch = inflatedView.findViewById(R.id.previewSwitch);
        // Must be assigned before updateDefaultColor paints it below. That call also re-saves and
        // rebroadcasts the stored color on every setup.
        defaultColorView = inflatedView.findViewById(R.id.defaultColor);
        TextView showForText = inflatedView.findViewById(R.id.showForText);
        TextView hideForText = inflatedView.findViewById(R.id.hideForText);
        TextView widthText = inflatedView.findViewById(R.id.widthText);
        TextView heightText = inflatedView.findViewById(R.id.heightText);
        TextView leftText = inflatedView.findViewById(R.id.leftText);
        TextView topText = inflatedView.findViewById(R.id.topText);
        final TextView radiusText = inflatedView.findViewById(R.id.radiusText);

        // set default color from saved preferences
        updateDefaultColor(sharedPreferences.getString("defaultcolor", Integer.toHexString(Color.BLUE)));

        // mainActivity resources
        Resources res = mainActivity.getResources();
        // Each is used as a String.format pattern, with the value passed in as a string.
        final String showForString = res.getString(R.string.show_for),
                hideForString = res.getString(R.string.hide_for),
                widthString = res.getString(R.string.width),
                heightString = res.getString(R.string.height),
                leftPositionString = res.getString(R.string.left_position),
                topPositionString = res.getString(R.string.top_position),
                cornerRadiusString = res.getString(R.string.corner_radius);
        // Stored in the field rather than a local because colorPicker reads it later.
        colorHexString = res.getString(R.string.color_hex);

        // find and associate spinners and seekbar views with views from layout
        applyPresetSpinner = inflatedView.findViewById(R.id.applyPresetSpinner);
        shapeSpinner = inflatedView.findViewById(R.id.shapeSpinner);
        showSeekBar = inflatedView.findViewById(R.id.showSeekBar);
        hideSeekBar = inflatedView.findViewById(R.id.hideSeekBar);
        ledViewWidthSeekBar = inflatedView.findViewById(R.id.ledViewWidthSeekBar);
        ledViewHeightSeekBar = inflatedView.findViewById(R.id.ledViewHeightSeekBar);
        ledViewLeftSeekBar = inflatedView.findViewById(R.id.ledViewLeftSeekBar);
        ledViewTopSeekBar = inflatedView.findViewById(R.id.ledViewTopSeekBar);
        // Layout whose visibility the shape listener toggles.
        radiusLayout = inflatedView.findViewById(R.id.radiusLayout);
        ledViewRadiusSeekBar = inflatedView.findViewById(R.id.ledViewRadiusSeekBar);

        // associate seek bar listeners
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            // One listener serves all seven bars. It picks the branch by comparing the bar
            // reference, updates the matching property and label, then saves and broadcasts.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stays empty when no branch matches. A top bar clamped by a new minimum is
                // saved as the top.
                String key = "";
                if(seekBar == showSeekBar) {
                    propertyShowInterval = progress;

                    // background shows for (10 secs)
                    String intervalString = String.format(showForString, "" + propertyShowInterval);

                    // remove s for 1 sec
                    if (progress == 1) {
                        // Drops the last character of the formatted text to give singular wording
                        // at 1; this only works if the pattern ends with the plural letter.
                        intervalString = intervalString.substring(0, intervalString.length() - 1);
                    }

                    showForText.setText(intervalString);
                    // Key under which the value is saved and broadcast by updateProperty.
                    key = "led_show_interval";
                } else if(seekBar == hideSeekBar) {
                    propertyHideInterval = progress;

                    // hide background for (10 secs)
                    String intervalString = String.format(hideForString, "" + propertyHideInterval);

                    // remove s for 1 sec
                    if (progress == 1) {
                        intervalString = intervalString.substring(0, intervalString.length() - 1);
                    }

                    hideForText.setText(intervalString);
                    key = "led_hide_interval";

                    //if seek bar value is 0 and this is not the first time setup, show message
                    if (progress == 0 && !settingUp) {
                        // Shown only for user edits after the first setup, when hiding is set to
                        // zero.
                        Toast.makeText(mainActivity, "Note: Will flash to prevent burn-in", Toast.LENGTH_LONG).show();
                    }
                } else if(seekBar == ledViewWidthSeekBar) {
                    propertyWidth = progress;

                    // width: -- pixels
                    widthText.setText(String.format(widthString, "" + propertyWidth));
                    key = "width";
                } else if(seekBar == ledViewHeightSeekBar) {
                    propertyHeight = progress;

                    // height: -- pixels
                    heightText.setText(String.format(heightString, "" + propertyHeight));
                    key = "height";
                } else if(seekBar == ledViewLeftSeekBar) {
                    propertyLeft = progress;

                    // left position: --
                    leftText.setText(String.format(leftPositionString, "" + propertyLeft));
                    key = "left";
                } else if(seekBar == ledViewTopSeekBar) {
                    propertyTop = progress;

                    // top position: --
                    topText.setText(String.format(topPositionString, "" + propertyTop));
                    key = "top";
                } else if(seekBar == ledViewRadiusSeekBar) {
                    propertyRadius = progress;

                    // radius: --
                    radiusText.setText(String.format(cornerRadiusString, "" + propertyRadius));
                    key = "radius";
                }

                // Runs for every progress change, whether from the user, the plus and minus
                // buttons, presets or setup, so each of them is saved and broadcast.
                updateProperty(key, progress);

                // if width or height changed and not first setup, update radius seek bar maximum value
                if(!settingUp && (seekBar == ledViewWidthSeekBar || seekBar == ledViewHeightSeekBar)) {
                    // The radius cap follows the smaller side. For example, width 310 and height
                    // 150 give a maximum of 75; a larger saved radius is clamped to it.
                    updateSeekBar(ledViewRadiusSeekBar, Math.min(propertyWidth, propertyHeight) / 2, propertyRadius);
                }

                // if width or height changed and not first setup, update top seek bar minimum to the negative height
                if(!settingUp && (seekBar == ledViewWidthSeekBar || seekBar == ledViewHeightSeekBar)) {
                    // The flag is true only while setMin runs. A minimum of minus the height lets
                    // the overlay sit fully above the top edge; height 150 gives -150.
                    topMinChange = true;
                    ledViewTopSeekBar.setMin(-propertyHeight);
                    topMinChange = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        // The same listener instance is shared, which is why it must compare seekBar against each
        // field.
        showSeekBar.setOnSeekBarChangeListener(seekBarListener);
        hideSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ledViewWidthSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ledViewHeightSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ledViewLeftSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ledViewTopSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ledViewRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // associate preset spinner with dropdown options
        List<String> categories = new ArrayList<>();
        // Position matters: the preset listener switches on these indices, and index 0 is a
        // placeholder that applies nothing.
        categories.add("Select Preset");
        categories.add("Galaxy S10");
        categories.add("Galaxy S10e");
        categories.add("Galaxy S10+");
        categories.add("Galaxy A50");
        categories.add("Galaxy A20");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mainActivity, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        applyPresetSpinner.setAdapter(dataAdapter);

        // associate preset spinner listener
        applyPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 leaves changed false, so resetting the spinner to the placeholder does
                // not reapply anything.
                boolean changed = true;
                switch(i) {
                    case 0:
                        changed = false;
                        break;
                    case 1:
                    case 2: {
                        // screenWidth was filled by updateScreenDimensions during setup. Only
                        // exact widths of 720 and 1080 get their own values; any other width takes
                        // the last branch.
                        if (screenWidth == 720) {
                            propertyWidth = 80;
                            propertyHeight = 80;
                            propertyLeft = 607;
                            propertyTop = 6;
                        } else if (screenWidth == 1080) {
                            propertyWidth = 125;
                            propertyHeight = 125;
                            propertyLeft = 908;
                            propertyTop = 6;
                        } else {
                            propertyWidth = 150;
                            propertyHeight = 150;
                            propertyLeft = 1219;
                            propertyTop = 17;
                        }
                        // Circle presets zero the radius, which only rectangles use.
                        propertyRadius = 0;
                        propertyShape = "circle";
                        // Changing the shape spinner runs its listener, which hides the radius
                        // layout and saves the shape.
                        shapeSpinner.setSelection(0);
                    }
                    break;
                    case 3: {
                        if (screenWidth == 720) {
                            propertyWidth = 144;
                            propertyHeight = 72;
                            propertyLeft = 547;
                            propertyTop = 8;
                            propertyRadius = 35;
                        } else if (screenWidth == 1080) {
                            // The radius 47 stays within the cap, since half of the smaller side
                            // 107 is 53 with integer division.
                            propertyWidth = 225;
                            propertyHeight = 107;
                            propertyLeft = 817;
                            propertyTop = 13;
                            propertyRadius = 47;
                        } else {
                            propertyWidth = 310;
                            propertyHeight = 150;
                            propertyLeft = 1085;
                            propertyTop = 13;
                            propertyRadius = 75;
                        }
                        // Selecting index 1 makes the radius layout visible through the shape
                        // listener.
                        propertyShape = "rectangle";
                        shapeSpinner.setSelection(1);
                    }
                    break;
                    case 4:
                    case 5: {
                        if (screenWidth == 720) {
                            propertyWidth = 80;
                            propertyHeight = 80;
                            propertyLeft = 320;
                            // A negative top places the overlay partly above the screen. For
                            // example, -20 with height 80 is within the minimum of -80 that is set
                            // below.
                            propertyTop = -20;
                        } else if (screenWidth == 1080) {
                            propertyWidth = 125;
                            propertyHeight = 125;
                            propertyLeft = 478;
                            propertyTop = -31;
                        } else {
                            propertyWidth = 150;
                            propertyHeight = 150;
                            propertyLeft = 645;
                            propertyTop = -37;
                        }
                        propertyRadius = 0;
                        propertyShape = "circle";
                        shapeSpinner.setSelection(0);
                    }
                    break;
                    default:
                        break;
                }

                if(changed) {
                    // Rereads the display size, since a rotation may have changed it since setup.
                    updateScreenDimensions();
                    // Each updateSeekBar fires the bar listener, which saves and broadcasts the
                    // preset value. Width and height come first so the listener's radius and top
                    // limits already use the new size.
                    updateSeekBar(ledViewWidthSeekBar, screenWidth, propertyWidth);
                    updateSeekBar(ledViewHeightSeekBar, screenHeight, propertyHeight);
                    updateSeekBar(ledViewLeftSeekBar, screenWidth - 1, propertyLeft);
                    topMinChange = true;
                    // The minimum is lowered before the top progress is set. For example, after a
                    // new height of 125 the minimum is -125, so a top of -31 is not clamped by an
                    // older minimum.
                    ledViewTopSeekBar.setMin(-propertyHeight);
                    topMinChange = false;
                    updateSeekBar(ledViewTopSeekBar, screenHeight - 1, propertyTop);
                    updateSeekBar(ledViewRadiusSeekBar, Math.min(propertyWidth, propertyHeight) / 2, propertyRadius);
                    // Returns to the placeholder so the same preset can be picked again; index 0
                    // does nothing.
                    applyPresetSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // associate shape spinner with dropdown options
        List<String> shapeList = new ArrayList<>();
        // The order must match the shape listener's indices and the restore mapping at the end of
        // setup: 0 is circle, 1 is rectangle.
        shapeList.add("Circle");
        shapeList.add("Rectangle");

        ArrayAdapter<String> shapeAdapter = new ArrayAdapter<>(mainActivity, android.R.layout.simple_spinner_item, shapeList);
        shapeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shapeSpinner.setAdapter(shapeAdapter);

        // associate shape spinner listener
        shapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any other index leaves the shape as it was, but it is still saved and broadcast
                // below.
                if(i == 0) {
                    propertyShape = "circle";
                    radiusLayout.setVisibility(View.GONE);
                } else if(i == 1) {
                    propertyShape = "rectangle";
                    radiusLayout.setVisibility(View.VISIBLE);
                }
                // Saves and broadcasts even if the shape did not change.
                updateShape(propertyShape);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // set seek bar ranges and initial progress from saved properties
        updateSeekBar(showSeekBar, 60, propertyShowInterval);
        // Both intervals are limited to 0 to 60.
        updateSeekBar(hideSeekBar, 60, propertyHideInterval);
        // Must run before the bars below, which take their maximums from screenWidth and
        // screenHeight.
        updateScreenDimensions();
        updateSeekBar(ledViewWidthSeekBar, screenWidth, propertyWidth);
        updateSeekBar(ledViewHeightSeekBar, screenHeight, propertyHeight);
        updateSeekBar(ledViewLeftSeekBar, screenWidth - 1, propertyLeft);
        // The minimum goes in before the progress. Otherwise a saved negative top, such as -37
        // with height 150, would be clamped to the older minimum and saved that way.
        topMinChange = true;
        ledViewTopSeekBar.setMin(-propertyHeight);
        topMinChange = false;
        updateSeekBar(ledViewTopSeekBar, screenHeight - 1, propertyTop);
        // Set after width and height so the cap uses the loaded sizes.
        updateSeekBar(ledViewRadiusSeekBar, Math.min(propertyWidth, propertyHeight) / 2, propertyRadius);

        // if first time run, set preset to S10
        if(firstRun) {
            // Position 1 runs the first preset branch, which sizes and places the overlay from the
            // screen width.
            applyPresetSpinner.setSelection(1);
            shapeSpinner.setSelection(0);
            // Applied once: a later setup keeps what the user has set since.
            firstRun = false;
        } else {
            // Any saved shape other than "rectangle" selects the circle entry.
            int selectNumber = propertyShape.equals("rectangle") ? 1 : 0;
            shapeSpinner.setSelection(selectNumber);
        }

        // set flag to indicate setup has been completed
        settingUp = false;
    }

    @Override
    public void onClick(View view) {
        // The plus and minus buttons move their bar by one step. The bar keeps the value inside
        // its range, and the change then goes through the shared listener, which saves it.
        switch(view.getId()) {
            case R.id.defaultColor:
                colorPicker();
                break;

            case R.id.heightMinus:
                ledViewHeightSeekBar.incrementProgressBy(-1);
                break;

            case R.id.heightPlus:
                ledViewHeightSeekBar.incrementProgressBy(1);
                break;

            case R.id.hideMinus:
                hideSeekBar.incrementProgressBy(-1);
                break;

            case R.id.hidePlus:
                hideSeekBar.incrementProgressBy(1);
                break;

            case R.id.leftMinus:
                ledViewLeftSeekBar.incrementProgressBy(-1);
                break;

            case R.id.leftPlus:
                ledViewLeftSeekBar.incrementProgressBy(1);
                break;

            // The switch has already toggled when its click arrives, so isChecked gives the new
            // state.
            case R.id.previewSwitch:
                Intent intentPreview = new Intent(propertyChangeActionString);
                intentPreview.putExtra("preview", previewSwitch.isChecked());
                mainActivity.sendBroadcast(intentPreview);
                break;

            case R.id.radiusMinus:
                ledViewRadiusSeekBar.incrementProgressBy(-1);
                break;

            case R.id.radiusPlus:
                ledViewRadiusSeekBar.incrementProgressBy(1);
                break;

            case R.id.showMinus:
                showSeekBar.incrementProgressBy(-1);
                break;

            case R.id.showPlus:
                showSeekBar.incrementProgressBy(1);
                break;

            case R.id.topMinus:
                ledViewTopSeekBar.incrementProgressBy(-1);
                break;

            case R.id.topPlus:
                ledViewTopSeekBar.incrementProgressBy(1);
                break;

            case R.id.widthMinus:
                ledViewWidthSeekBar.incrementProgressBy(-1);
                break;

            case R.id.widthPlus:
                ledViewWidthSeekBar.incrementProgressBy(1);
                break;

            default:
                break;
        }
    }

    /**
     * Common path for every integer property: a preference write, then a broadcast carrying the
     * same key and value.
     */
    private void updateProperty(String key, int value){
        // shared preferences update
        sharedPreferences.edit().putInt(key, value).apply();

        // broadcast intent
        Intent intent = new Intent(propertyChangeActionString);
        intent.putExtra(key, value);
        mainActivity.sendBroadcast(intent);
    }

    /**
     * Same save-then-broadcast path as updateProperty, but for the string shape value.
     */
    private void updateShape(String value){
        // shared preferences update
        sharedPreferences.edit().putString("shape", value).apply();

        // broadcast intent
        Intent intent = new Intent(propertyChangeActionString);
        intent.putExtra("shape", value);
        mainActivity.sendBroadcast(intent);
    }

    /**
     * May be called before finishSetup has run, when previewSwitch is still null. The broadcast
     * goes out in either case.
     */
    public void previewSwitchOff() {
        if(previewSwitch != null) {
            previewSwitch.setChecked(false);
        }

        //send intent to turn preview switch off
        Intent intentPreview = new Intent(propertyChangeActionString);
        intentPreview.putExtra("preview", false);
        mainActivity.sendBroadcast(intentPreview);
    }

    /**
     * The maximum is set before the progress. Otherwise a progress of 150 against an older maximum
     * of 0 would be clamped to 0.
     */
    private void updateSeekBar(SeekBar seekBar, int max, int progress) {
        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }

    private void updateScreenDimensions() {
        // getRealSize gives the full display size in its current rotation, including system bars.
        WindowManager windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * A null, empty or "-1" value falls back to Color.BLUE's hex string without a leading '#' and
     * shows the null_color drawable. A stored value like that takes the other branch on the next
     * load, which adds the '#'.
     */
    private void updateDefaultColor(String colorHexString) {
        String colorString = colorHexString;
        if(colorHexString == null || colorHexString.isEmpty() || colorHexString.equals("-1")) {
            colorString = Integer.toHexString(Color.BLUE);
            defaultColorView.setBackgroundResource(R.drawable.null_color);
        } else {
            if(colorString.charAt(0) != '#') {
                colorString = '#' + colorString;
            }
            // Color.parseColor receives the string with '#' added, so both six- and eight-digit
            // hex forms work.
            defaultColorView.setBackgroundColor(Color.parseColor(colorString));
        }

        // shared preferences update
        sharedPreferences.edit().putString("defaultcolor", colorString).apply();

        // broadcast intent
        Intent intent = new Intent(propertyChangeActionString);
        intent.putExtra("defaultcolor", colorString);
        mainActivity.sendBroadcast(intent);
    }

    @SuppressLint("InflateParams")
    private void colorPicker() {
        // No parent is passed, because the dialog builder attaches the view itself.
        View dialog = LayoutInflater.from(mainActivity).inflate(R.layout.app_color_dialog, null);

        final ColorPickerView colorPickerView = dialog.findViewById(R.id.colorPickerView);
        final ColorPickerPreferenceManager colorPickerPreferenceManager = ColorPickerPreferenceManager.getInstance(mainActivity);
        BrightnessSlideBar brightnessSlideBar = dialog.findViewById(R.id.brightnessSlide);
        final ImageView colorSwatch = dialog.findViewById(R.id.colorSwatch);
        final EditText colorSwatchHex = dialog.findViewById(R.id.colorSwatchHex);
        // Display only: the hex text is written by the color listener and cannot be typed.
        colorSwatchHex.setEnabled(false);

        // With this preference name the picker keeps its selection under "defaultColor", which the
        // Ok button saves and the Default button clears.
        colorPickerView.setPreferenceName("defaultColor");
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                colorSwatch.setBackgroundColor(envelope.getColor());
                // Updates the swatch and label on every color change in the picker; nothing is
                // saved until Ok.
                colorSwatchHex.setText(String.format(colorHexString, envelope.getHexCode()));
            }
        });

        new AlertDialog.Builder(mainActivity)
                .setTitle("Default Color")
                .setView(dialog)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        colorPickerPreferenceManager.saveColorPickerData(colorPickerView);
                        // Saves the picker's own state, then stores, paints and broadcasts the
                        // picked hex. updateDefaultColor adds '#' if it is missing.
                        updateDefaultColor(colorPickerView.getColorEnvelope().getHexCode());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Closes the dialog without saving, so the stored default color stays as
                        // it was.
                        dialogInterface.dismiss();
                    }
                })
                .setNeutralButton("Default", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        colorPickerPreferenceManager.clearSavedColor("defaultColor");
                        // Clears the picker's saved selection and resets the stored default to
                        // Color.BLUE.
                        updateDefaultColor(Integer.toHexString(Color.BLUE));
                    }
                })
                .show();
    }
}
