package com.galnolor.ledmeknow.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.SplashScreenCard;
import com.galnolor.ledmeknow.service.LEDNotificationService;

/**
 * Checks four setup requirements and marks each card valid or not: accessibility service,
 * notification access, always-on display mode and device brand. It records the first unmet one so
 * getInvalidView can point at it.
 */
public class SplashScreenFragment extends Fragment {
    
    private MainActivity mainActivity;
    
    /**
     * 0 means all requirements met, 1 accessibility, 2 notification access, 3 always-on display, 4
     * brand check. Only validate() sets it.
     */
    private int splashInvalidInt;
    
    private SplashScreenCard notificationCard;
    private SplashScreenCard accessibilityCard;
    private SplashScreenCard aodCard;
    
    public void onAttach(Context context) {
        super.onAttach(context);
        
        // associate the activity @param context with the main activity
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            
            // let the activity know that a fragment has been attached
            mainActivity.fragmentAttached(this);
        } else {
            Log.d("SplashScreenFragment", "context must be MainActivity");
        }
    }
    
    private Constants getConstants() {
        return mainActivity.getConstants();
    }
    
    // create the Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        
        View startTutorialButton = rootView.findViewById(R.id.startTutorialButton);
        startTutorialButton.setOnClickListener(v -> mainActivity.hideStartTutorial(v));
        
        SplashScreenCard helpCard = rootView.findViewById(R.id.helpCard);
        helpCard.setHelp();
        // Opens the first entry of VIDEO_TUTORIAL_ARRAY with ACTION_VIEW.
        helpCard.setAnkerCallback( () ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.VIDEO_TUTORIAL_ARRAY[0])))
        );
        
        SplashScreenCard privacyCard = rootView.findViewById(R.id.privacyCard);
        privacyCard.setPrivacy();
        privacyCard.setAnkerCallback( () -> mainActivity.privacyButtonClick(null));
        
        accessibilityCard = rootView.findViewById(R.id.accessibilityCard);
        accessibilityCard.setAnkerCallback( () -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
            View dialogView = LayoutInflater.from(mainActivity).inflate(R.layout.accessibility_alert, null);
            
            ScrollView scrollView = dialogView.findViewById(R.id.scrollView);
            
            TextView messageText = dialogView.findViewById(R.id.messageText);
            messageText.setText(R.string.accessibility_permission_disclosure);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                messageText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }
            
            dialogBuilder.setTitle(R.string.accessibility_permission_disclosure_title);
            dialogBuilder.setCancelable(true);
            // The listener is null here because the real one is attached after show(). A listener
            // passed to the builder would always dismiss the dialog, even when the text has not
            // been scrolled to the end.
            dialogBuilder.setPositiveButton(R.string.continue_, null);
            dialogBuilder.setNegativeButton(R.string.cancel, (d, i) -> { });
            dialogBuilder.setView(dialogView);
            dialogBuilder.create();
            
            AlertDialog dialog = dialogBuilder.show();
    
            // getButton returns the button only after the dialog is shown.
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                // Continues only once the bottom of the text is within the scrolled viewport;
                // otherwise it scrolls to the end and keeps the dialog open. For example, with
                // 1200 px of text, a 500 px viewport and scrollY 700, 1200 <= 1200, so it
                // proceeds.
                if (messageText.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
                    dialog.dismiss();
                    Intent accessibleIntent = new Intent();
    
                    accessibleIntent.setAction("com.samsung.accessibility.installed_service");
    
                    // If the device-specific accessibility screen is missing, the general
                    // accessibility settings open instead.
                    try {
                        startActivity(accessibleIntent);
                    } catch (ActivityNotFoundException exception) {
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                    
                } else {
                    scrollView.post(() -> scrollView.smoothScrollTo(0, messageText.getBottom()));
                }
            });
    
            dialog.show();
        });
        
        notificationCard = rootView.findViewById(R.id.notificationCard);
        notificationCard.setAnkerCallback( () -> {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
        });
    
        // always-on display
        aodCard = rootView.findViewById(R.id.aodCard);
        aodCard.setAnkerCallback( () -> {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.LOCKSCREEN_SETTINGS");
            startActivity(intent);
        });
    
        // validate each requirement and display the status
        validate();
        
        return rootView;
    }
    
    /**
     * Returns true only when all four requirements are met. The checks run in a fixed order, so
     * splashInvalidInt names the first one that fails. On a non-matching brand, every call shows a
     * dialog that cannot be cancelled, and its Close button finishes the activity.
     */
    public boolean validate() {
        boolean valid = true;
        
        boolean isAccessibilityOn = isAccessibilityOn();
        boolean isNotificationOn = isNotificationOn();
        
        // get the current state of Always On Display
        AOD_MODE aodMode = getAODMode();
        // SCHEDULE counts only when the AOD_IGNORE preference is set; OFF and TAP never count.
        boolean isAOD = aodMode.equals(AOD_MODE.ALWAYS) || (aodMode.equals(AOD_MODE.SCHEDULE) && getConstants().getPrefBoolean(getConstants().AOD_IGNORE, false));
        
        // The cards are null until onCreateView has run, so validate() can be called before the
        // view exists.
        if (accessibilityCard != null) {
            accessibilityCard.setValid(isAccessibilityOn);
        }
        
        if (notificationCard != null) {
            notificationCard.setValid(isNotificationOn);
        }
    
        if (aodCard != null) {
            aodCard.setAODMode(aodMode);
        }
        
        // whether this is a Samsung device
        boolean isSamsung = true;
    
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        // The check passes if either the brand or the manufacturer matches.
        if (!brand.equalsIgnoreCase("samsung") && !manufacturer.equalsIgnoreCase("samsung")) {
            isSamsung = false;
    
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
            dialogBuilder.setMessage(R.string.not_samsung_message)
                    .setTitle(R.string.not_samsung);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton(R.string.close, (dialog, id) ->{
                dialog.dismiss();
                mainActivity.finish();
            });
            dialogBuilder.create();
            dialogBuilder.show();
        }
        
        if (!isAccessibilityOn) {
            // accessibility permission is not On
            // so indicate the problem
            valid = false;
            
            // set the splashInvalidInt
            splashInvalidInt = 1;
        } else if (!isNotificationOn) {
            // notification permission is not On
            // so indicate the problem
            valid = false;
            
            // set the splashInvalidInt
            splashInvalidInt = 2;
        } else if (!isAOD) {
            // always-on display is not set up as required
            // so indicate the problem
            valid = false;
            
            // set the splashInvalidInt
            splashInvalidInt = 3;
        } else if (!isSamsung) {
            // this is not a Samsung device
            valid = false;
            
            // set the splashInvalidInt
            splashInvalidInt = 4;
        } else {
            // every requirement is met
            splashInvalidInt = 0;
        }
        return valid;
    }

    public View getInvalidView() {
        View view = null;
        
        // Codes 0 and 4 have no card, so callers get null for them.
        switch (splashInvalidInt) {
            case 1:
                view = accessibilityCard;
                break;
            
            case 2:
                view = notificationCard;
                break;
            
            case 3:
                view = aodCard;
                break;
        }
        
        return view;
    }
    
    // helper method to see if the accessibility service is On or Off
    private boolean isAccessibilityOn() {
        // Build the service name from this app's package ID and class name
        final String service = mainActivity.getPackageName() + "/" + LEDNotificationService.class.getCanonicalName();
        
        // The service string is the package name, "/" and the canonical class name. It is matched,
        // ignoring case, against each colon-separated entry of ENABLED_ACCESSIBILITY_SERVICES.
        boolean accessibilityEnabled = false;
        int accessibility = -1;
        try {
            // ask for the state of the Accessibility Service
            accessibility = Settings.Secure.getInt(
                    getConstants().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException exception) {
            // log an error if the Accessibility Service is not found
            Log.d("SplashScreenFragment", "Could not find the accessibility permission");
            // A missing setting is treated as off.
            return false;
        }
        // create a text splitter for Accessibility Service list
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        
        // if Accessibility is On
        if (accessibility == 1) {
            // ask for the list of available Accessibility Services
            String list = Settings.Secure.getString(getConstants().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            
            // if the list of Settings is not empty
            if (list != null) {
                // set the list as the current string being split
                splitter.setString(list);
                
                // cycle through the list
                while (splitter.hasNext()) {
                    // if the item matches the app's service name
                    // indicate this Accessibility Service is running
                    if (splitter.next().equalsIgnoreCase(service)) {
                        accessibilityEnabled = true;
                    }
                }
            }
        }
        return accessibilityEnabled;
    }
    
    // check if this Notification Service is running
    private boolean isNotificationOn() {
        String enabledNotificationListeners = Settings.Secure.getString(getConstants().getContentResolver(), getConstants().ENABLED_NOTIFICATION_LISTENERS);
    
        // This is a substring match, so any listener entry containing the package name plus
        // ".service.NLService" counts.
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(mainActivity.getPackageName() + ".service.NLService");
    }
    
    // get the current Always On Display mode
    private AOD_MODE getAODMode() {
        // aod_mode 0 gives OFF. Otherwise aod_tap_to_show_mode 1 gives TAP. Otherwise start and
        // end times both 0 give ALWAYS, and anything else gives SCHEDULE. Missing settings read as
        // 0, so a device without them reports OFF.
        AOD_MODE aodMode;
        
        // always-on display: 0 is Off, 1 is On
        int aodDisplayedInt = Settings.System.getInt(getConstants().getContentResolver(), "aod_mode", 0);
    
        // if Always On Display is Off
        if (aodDisplayedInt == 0) {
            aodMode = AOD_MODE.OFF;
        } else {
            // aod ENABLED so figure out which mode Tap or Always
            // or using a schedule
            
            // always-on display tap to show mode: 0 is not enabled, 1 is enabled
            int singleTouchInt = Settings.System.getInt(getConstants().getContentResolver(), "aod_tap_to_show_mode", 0);
            
            // check if mode is enabled
            if (singleTouchInt == 1) {
                // a tap will display AOD
                aodMode = AOD_MODE.TAP;
            } else {
                int startInt = Settings.System.getInt(getConstants().getContentResolver(), "aod_mode_start_time", 0);
                int endInt = Settings.System.getInt(getConstants().getContentResolver(), "aod_mode_end_time", 0);
    
                // Always Show
                if (startInt == 0 && endInt == 0) {
                    aodMode = AOD_MODE.ALWAYS;
                // AOD is using a schedule
                } else {
                    aodMode = AOD_MODE.SCHEDULE;
                }
            }
        }
        return aodMode;
    }
    
    public enum AOD_MODE {
        OFF,
        TAP,
        ALWAYS,
        SCHEDULE
    }
    
}
