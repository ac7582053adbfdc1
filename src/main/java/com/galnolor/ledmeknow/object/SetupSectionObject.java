/*
 * Shows the setup page with an enabled switch and a hide-AOD switch, keeping their state in a
 * private shared preferences file and broadcasting each change. The constructor loads both
 * booleans into fields once; finishSetup, run each time the section becomes visible, looks up the
 * switches, applies those fields and fills in the help texts. onClick and
 * initialPermissionsGranted change the switches and pass each change to updateProperty, which
 * saves the value, updates the matching field and sends a broadcast. The hide-AOD switch's enabled
 * state follows the enabled property.
 */
package com.galnolor.ledmeknow.object;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;

public class SetupSectionObject extends SectionObject {
    private SharedPreferences sharedPreferences;
    private Switch enabledSwitch;
    private Switch hideAODSwitch;
    private boolean propertyEnabled;
    private boolean propertyHideAOD;

    public SetupSectionObject(String title, int detailsViewResourceID, MainActivity mainActivity) {
        super(title, detailsViewResourceID, mainActivity);
        // Both keys default to false when nothing has been stored yet.
        this.sharedPreferences = mainActivity.getSharedPreferences("com.galnolor.ledmeknow", Context.MODE_PRIVATE);
        this.propertyEnabled = this.sharedPreferences.getBoolean("enabled", false);
        this.propertyHideAOD = this.sharedPreferences.getBoolean("hideaod", false);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // Running finishSetup on every show looks the switches up again and resets them from the
        // fields that updateProperty keeps current.
        if(visible) this.finishSetup();
    }

    @Override
    public void finishSetup() {
        // The inflated layout must already be set, since findViewById is called on it directly.
        View view = this.getInflatedView();
        this.enabledSwitch = view.findViewById(R.id.enabledSwitch);
        this.enabledSwitch.setChecked(this.propertyEnabled);

        this.hideAODSwitch = view.findViewById(R.id.hideAODSwitch);
        this.hideAODSwitch.setChecked(this.propertyHideAOD);
        // The hide-AOD switch is greyed out while the feature is off, the same rule onClick
        // applies.
        this.hideAODSwitch.setEnabled(this.propertyEnabled);

        //update some strings
        String appName = this.mainActivity.getAppName();

        TextView alwaysAODDescription = view.findViewById(R.id.alwaysAODDescription);
        alwaysAODDescription.setText("In order for \"" +
                appName +
                "\" to work properly when the screen is off, the \"Always On Display\" must be set to always show. Set this by going to:\n\n" +
                "\"Settings\" -> \"Lock screen\" -> \"Always On Display\"\n\n" +
                "Then, toggle \"Off\" to \"On\", and set the \"Display mode\" to \"Show always\". It is also recommended to increase the brightness to th maximum for the best results.\n\n" +
                "All other settings can be customized to your liking.");

        TextView hideAODDescription = view.findViewById(R.id.hideAODDescription);
        hideAODDescription.setText("If you do not want to see the AOD clock at all, please change your AOD Clock style to the edge option:\n\n" +
                "\"Settings\" -> \"Lock screen\" -> \"Clock style\" -> \"Always On Display\" -> Scroll all the way to the right -> Select the edge option");

        TextView improvementsDescription = view.findViewById(R.id.improvementsDescription);
        improvementsDescription.setText("More features, customization options, and stabilization are currently in development for \"" +
                appName +
                "\".\n\n" +
                "In the meantime, please provide your feedback and suggestions via a Google Play Store rating, and if you are feeling generous, donations can be made from the action bar above.\n\n" +
                "Thank you for your patience and support!");

        //set buttons
        Button ratingButton = view.findViewById(R.id.ratingButton);
        // The R.string.rate resource is used as a format pattern, with the app name as its one
        // argument.
        ratingButton.setText(String.format(mainActivity.getResources().getString(R.string.rate), appName));
    }

    @Override
    public void onClick(View view) {
        //handle switch clicks
        if(view == this.enabledSwitch){
            //handle the enabled switch click
            if(this.mainActivity.checkPermissions()) {
                // This is read only after checkPermissions succeeds; otherwise the else branch
                // forces everything off, whatever the user tapped.
                boolean isChecked = this.enabledSwitch.isChecked();

                //enable all other switches only if the enabler is on
                this.hideAODSwitch.setEnabled(isChecked);

                //when we are turning off the enabler, we will also turn off the other switches and set their appropriate property to false
                if (!isChecked) this.hideAODSwitch.setChecked(false);

                //broadcast the updated properties
                this.updateProperty("enabled", isChecked);
                // When the feature is being turned off, this sends false, because the hide-AOD
                // switch was unchecked just above.
                this.updateProperty("hideaod", this.hideAODSwitch.isChecked());
            }else {
                //disable all switches if we don't have the required permissions
                this.enabledSwitch.setChecked(false);
                this.hideAODSwitch.setChecked(false);
                this.hideAODSwitch.setEnabled(false);

                //update property
                this.updateProperty("enabled", false);
                this.updateProperty("hideaod", false);
            }
        }else if(view == this.hideAODSwitch){
            //handle the hide AOD switch click
            this.updateProperty("hideaod", this.hideAODSwitch.isChecked());
        }
    }

    private void updateProperty(String key, boolean value){
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // this call does not block the UI thread.
        this.sharedPreferences.edit().putBoolean(key, value).apply();
        // The fields follow, so the next finishSetup shows what is stored.
        if (key.equals("enabled")) this.propertyEnabled = value;
        else if (key.equals("hideaod")) this.propertyHideAOD = value;

        //broadcast the property change
        Intent intent = new Intent("com.galnolor.ledmeknow.PROPERTY_CHANGE");
        // The extra's name matches the preference key, so each broadcast carries one boolean, for
        // example "hideaod" set to false.
        intent.putExtra(key, value);
        // Each call sends its own intent, so one click on the enabled switch sends two broadcasts.
        this.mainActivity.sendBroadcast(intent);
    }

    /**
     * A switch whose field is still null, as before finishSetup has run, is skipped, and its
     * preference is left unchanged.
     */
    public void initialPermissionsGranted(){
        //handle when the required permissions have been granted
        if(this.enabledSwitch != null) {
            this.enabledSwitch.setChecked(true);
            //broadcast the property change
            this.updateProperty("enabled", true);
        }

        if(this.hideAODSwitch != null) {
            // The hide-AOD switch becomes usable but is stored as off.
            this.hideAODSwitch.setEnabled(true);
            //broadcast the property change
            this.updateProperty("hideaod", false);
        }
    }
}
