/*
 * Backs up and restores the user's preferences, custom app styles, contact styles and schedules as
 * a line-based text file, with every action gated on premium status. Export runs on a background
 * thread. It writes a header line, then the preferences sorted by key as key:value:type lines,
 * then each non-empty entity section under its own marker line, to either a private app file or a
 * document the user picked. Import reads a content URI and requires the header on the first line.
 * It then clears contact styles and schedules, and routes each later line by the current section
 * into preference updates or repository upserts run on their own threads. Documents the user picks
 * are requested through MainActivity.startActivityForResult, so those results are delivered to the
 * activity, which holds the URI that exportSettingsWrite, parseSettingsFile and share accept.
 * Every outcome reaches the user through showResponseMessage.
 */
package com.galnolor.ledmeknow.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.entity.Schedule;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;
import com.galnolor.ledmeknow.room.repository.ScheduleRepository;
import com.galnolor.ledmeknow.util.LocaleHelper;
import com.galnolor.ledmeknow.util.ThemeHelper;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Export and Import fragment includes buttons to export and import data from a file that is stored
 * locally to the device or in a chosen document.
 */
public class ExportImportFragment extends Fragment {

    /**
     * Derived from the runtime class's simple name and used only as the Log.d tag.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set only in onAttach when the context is a MainActivity; nearly every method dereferences
     * it, so the fragment is usable only inside MainActivity.
     */
    private MainActivity mainActivity;

    /**
     * Built in onCreateView, so exportSettingsWrite and parseSettingsFile depend on the view
     * having been created first.
     */
    private ScheduleRepository scheduleRepository;
    private ContactStyleRepository contactStyleRepository;
    private AppInfoRepository appInfoRepository;
    private View rootView;
    /**
     * Their enabled state is set by updatePremium and later changed by importSettings and by
     * showResponseMessage after a successful local export.
     */
    private Button exportButton, importButton, shareButton, exportButtonAdvanced, importButtonAdvanced, 
            shareButtonAdvanced, purchaseButton;
    // control layout elements
    private LinearLayout purchaseLayout;
    /** File header indicates a settings file */
    private final String OUTPUT_HEADER = "~LEDMEKNOW~";
    /** Section header indicates what section of the file is being passed */
    private final String CUSTOM_APPS = "~CustomApps~", CUSTOM_CONTACTS = "~CustomContacts~", SCHEDULE = "~Schedule~";
    /** Name of file to store */
    private final String FILENAME = "LEDMeKnowSettings.txt";
    /** Name of file to store without its extension */
    private final String customFilename = FILENAME.split("\\.txt")[0];
    /** Determine which import and export methods are used and whether the local file exists */
    private boolean advancedImport = false, advancedExport = false, basicExists = false;

    /**
     * Registers this fragment with the activity; any other host context is only logged and leaves
     * mainActivity null, which makes getConstants and every action fail later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            mainActivity.fragmentAttached(this);
        } else {
            Log.d(TAG, "context must be MainActivity");
        }
    }
    
    /**
     * Every preference, string resource and request code in this class is read through the
     * activity's Constants, so this throws NullPointerException before onAttach has set
     * mainActivity.
     */
    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView =  inflater.inflate(R.layout.fragment_export_import, container, false);
        appInfoRepository = new AppInfoRepository(mainActivity);
        contactStyleRepository = new ContactStyleRepository(mainActivity);
        scheduleRepository = new ScheduleRepository(mainActivity);
        // basic buttons
        exportButton = rootView.findViewById(R.id.exportButton);
        importButton = rootView.findViewById(R.id.importButton);
        shareButton = rootView.findViewById(R.id.shareButton);
        // advanced buttons
        exportButtonAdvanced = rootView.findViewById(R.id.exportButtonAdvanced);
        importButtonAdvanced = rootView.findViewById(R.id.importButtonAdvanced);
        shareButtonAdvanced = rootView.findViewById(R.id.shareButtonAdvanced);
        // purchase requirement controls
        purchaseLayout = rootView.findViewById(R.id.purchaseLayout);
        purchaseButton = rootView.findViewById(R.id.purchaseButton);
        // Called last because it reads and changes every button and the purchase layout found
        // above.
        updatePremium();
        return rootView;
    }
    
    /**
     * Recomputes whether the local file exists and sets the purchase controls and the six action
     * buttons from the premium status; it can be called again at any time to refresh them.
     */
    public void updatePremium() {
        try {
            // determine if file exists
            basicExists = Arrays.asList(mainActivity.fileList()).contains(FILENAME);
            // purchase button stays disabled unless a purchase is possible
            purchaseButton.setEnabled(false);
            // get premium status code: 0 is not purchased, 1 is pending, 2 is purchased
            int premiumStatus = getConstants().getDonateHelper().hasPremium();
            // Only status 0 enables the purchase button; at status 1 the text changes to pending
            // and the button stays disabled from the line above, and at status 2 the whole
            // purchase layout is hidden.
            if (premiumStatus == 0) {
                // set purchase text and request purchase when selected
                purchaseButton.setText(getConstants().getResourceString(R.string.purchase));
                purchaseButton.setEnabled(true);
            } else if (premiumStatus == 1) {
                // set purchase text to pending purchase
                purchaseButton.setText(getConstants().getResourceString(R.string.purchase_pending));
            }
            // Show/hide purchase layout and set enabled status of buttons based on premium status
            boolean hasPremium = premiumStatus == 2;
            // Any status other than 2, including pending, shows the purchase layout and disables
            // all six action buttons; the local import and share buttons additionally need the
            // local file, e.g. premium with no file enables export only.
            purchaseLayout.setVisibility(hasPremium ? View.GONE : View.VISIBLE);
            exportButton.setEnabled(hasPremium);
            importButton.setEnabled(hasPremium && basicExists);
            shareButton.setEnabled(hasPremium && basicExists);
            // do the same for advanced buttons
            exportButtonAdvanced.setEnabled(hasPremium);
            importButtonAdvanced.setEnabled(hasPremium);
            shareButtonAdvanced.setEnabled(hasPremium);
        } catch (Exception e) {
            // Any failure above is shown as a try-again toast only when no language change is
            // flagged and APP_RUNNING is true; otherwise it passes silently and the buttons keep
            // their previous state.
            if (!(getConstants().getPrefBoolean(Constants.CHANGE_LANGUAGE, false)) &&
                    getConstants().getPrefBoolean(getConstants().APP_RUNNING, false))
                Toast.makeText(mainActivity, getConstants().getResourceString(R.string.try_again), Toast.LENGTH_LONG)
                        .show();
        }
    }

    /**
     * Handles clicks on the buttons of this fragment
     */
    public void onClick(View view) {
        // Dispatches by view id; ids not listed here are ignored.
        final int id = view.getId();
        if (id == R.id.purchaseButton) {
            getConstants().getDonateHelper().purchase();
        } else if (id == R.id.exportButton) {
            // The mode flag is stored in a field before the call because exportSettings reads it,
            // and it keeps its value for any later call to exportSettings.
            advancedExport = false;
            exportSettings();
        } else if (id == R.id.importButton) {
            advancedImport = false;
            importSettings();
        } else if (id == R.id.shareButton) {
            // A null URI makes share fall back to the local file, if one exists.
            share(null);
        } else if (id == R.id.exportButtonAdvanced) {
            advancedExport = true;
            exportSettings();
        } else if (id == R.id.importButtonAdvanced) {
            advancedImport = true;
            importSettings();
        } else if (id == R.id.shareButtonAdvanced) {
            // Lets the user pick an existing text document to share; the activity receives the
            // result under SHARE_DOC_REQUEST_CODE, and no sharing happens here.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            mainActivity.startActivityForResult(intent, getConstants().SHARE_DOC_REQUEST_CODE);
        }
    }
    
    /**
     * Export button was clicked. Request permission to write to external storage so data can be 
     * saved to a accessible file either locally or externally
     */
    public void exportSettings() {
        // check if permissions have already been granted and request them if not
        if (mainActivity.hasNotWritePermission()) {
            // When write permission is missing, only the permission request is made under the
            // export request code and nothing is written during this call.
            mainActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    getConstants().ASSIST_PERMISSIONS_WRITE_EXPORT);
        } else {
            if (advancedExport) {
                // Asks the system to create a new text document named after the file without its
                // .txt extension, e.g. LEDMeKnowSettings; the chosen URI is returned to the
                // activity under WRITE_SETTINGS_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TITLE, customFilename);
                mainActivity.startActivityForResult(intent, getConstants().WRITE_SETTINGS_REQUEST_CODE);
            } else {
                // A null URI selects the app's private local file as the target.
                exportSettingsWrite(null);
            }
        }
    }

    /**
     * Take all user settings and store them to the local file when uri is null, otherwise to the
     * document at the given uri
     */
    public void exportSettingsWrite(final Uri uri) {
        // Runs on a new thread so the repository and file calls do not block the caller; all UI
        // feedback is posted back to the main thread by showResponseMessage.
        new Thread(() -> {
            // An empty string means no error so far; an exception replaces it with its message,
            // which can be null and then falls back to the try-again text.
            String errorMessage = "";
            try {
                ParcelFileDescriptor fileDescriptor = null;
                // Mode "w" opens the picked document for writing.
                if (uri != null) fileDescriptor = mainActivity.getContentResolver().openFileDescriptor(uri, "w");
                if (fileDescriptor != null || uri == null) {
                    FileOutputStream fileOutputStream;
                    // MODE_PRIVATE replaces any earlier local file with the same name rather than
                    // appending to it.
                    if (uri == null)
                        fileOutputStream = mainActivity.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                    else
                        fileOutputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());
                    // sort application list
                    List<AppInfo> appInfos = appInfoRepository.getAllAppInfoTask();
                    // Sorted case-insensitively by app name, e.g. "alpha" comes before "Beta", so
                    // the exported order does not depend on database order.
                    appInfos.sort(Comparator.comparing(i -> i.getAppName().toLowerCase()));
                    // grab contacts and schedules
                    List<ContactStyle> contactStyles = contactStyleRepository.getAllContactStyleTask();
                    List<Schedule> schedules = scheduleRepository.getAllSchedulesTask();
                    // Copying into a TreeMap orders the preference lines by key in natural string
                    // order.
                    Map<String, ?> prefs = getConstants().getPrefAll();
                    // sort preferences map by key
                    prefs = new TreeMap<>(prefs);
                    // add file header so the import can recognize the file format
                    fileOutputStream.write((OUTPUT_HEADER + "\n").getBytes());
                    // export user settings
                    for (Map.Entry<String, ?> entry : prefs.entrySet()) {
                        // Each value is tagged by its exact class; anything that is not Integer,
                        // Float or Boolean is written with the tag "string" using its toString
                        // form.
                        String type = "string";
                        if (entry.getValue().getClass() != String.class) {
                            if (entry.getValue().getClass() == Integer.class)
                                type = "int";
                            else if (entry.getValue().getClass() == Float.class)
                                type = "float";
                            else if (entry.getValue().getClass() == Boolean.class)
                                type = "bool";
                        }
                        // Written as key:value:type, e.g. a Float 1.5 becomes "key:1.5:float"; the
                        // importer accepts only lines that split into exactly three fields.
                        String key = entry.getKey();
                        // ignore any keys that are not intended to be exported
                        if (!Arrays.asList(getConstants().IGNORE_PREFERENCES).contains(key))
                            fileOutputStream.write((key + ":" + entry.getValue().toString() + ":" + type + "\n").getBytes());
                    }
                    // export user custom apps
                    if (!appInfos.isEmpty()) {
                        // Each section marker is written only when its list is non-empty, so an
                        // absent section simply leaves the importer in its previous state.
                        fileOutputStream.write((CUSTOM_APPS + "\n").getBytes());
                        for (AppInfo appInfo : appInfos)
                            fileOutputStream.write((appInfo.toExportString() + "\n").getBytes());
                    }
                    // export user custom contacts
                    if (!contactStyles.isEmpty()) {
                        fileOutputStream.write((CUSTOM_CONTACTS + "\n").getBytes());
                        for (ContactStyle contactStyle : contactStyles)
                            fileOutputStream.write((contactStyle.toExportString() + "\n").getBytes());
                    }
                    // export user schedules
                    if (!schedules.isEmpty()) {
                        fileOutputStream.write((SCHEDULE + "\n").getBytes());
                        for (Schedule schedule : schedules)
                            fileOutputStream.write((schedule.toExportString() + "\n").getBytes());
                    }
                    // The stream is closed before the descriptor it wraps is closed.
                    fileOutputStream.flush(); fileOutputStream.close();
                    if (fileDescriptor != null) fileDescriptor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            // show response message
            boolean successful = errorMessage != null && errorMessage.isEmpty();
            if (successful) errorMessage = getConstants().getResourceString(R.string.export_successful);
            else if (errorMessage == null) errorMessage = getConstants().getResourceString(R.string.try_again);
            // Only a local export can mark the local file as existing and enable its import and
            // share buttons.
            showResponseMessage(true, successful, errorMessage, uri == null);
        }).start();
    }

    /**
     * Import button was clicked. Request permission to write to external storage if needed, then
     * load data from the local file or a chosen document
     */
    public void importSettings() {
        // check if permissions have already been granted and request them if not
        if (mainActivity.hasNotWritePermission()) {
            // When write permission is missing, only the permission request is made under the
            // import request code and nothing is read during this call.
            mainActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    getConstants().ASSIST_PERMISSIONS_WRITE_IMPORT);
        } else {
            if (advancedImport) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/plain");
                // The picked document's URI is delivered to the activity under
                // OPEN_DOC_REQUEST_CODE.
                mainActivity.startActivityForResult(intent, getConstants().OPEN_DOC_REQUEST_CODE);
            } else if (basicExists) {
                // build file path from local directory and file name
                parseSettingsFile(FileProvider.getUriForFile(mainActivity,
                        "com.galnolor.ledmeknow.fileprovider", new File(mainActivity.getFilesDir(), FILENAME)));
            } else {
                // indicate that import is not possible and update buttons to show
                importButton.setEnabled(false);
                // Disabled here because basicExists is false, so the local import and share
                // buttons stay off until a local export succeeds.
                shareButton.setEnabled(false);
                // inform user that the file doesn't exist and thus can't be imported
                showResponseMessage(true, false, getConstants().getResourceString(R.string.basic_no_exist));
            }
        }
    }

    /**
     * Read line-by-line text document and parse all settings into the application preference
     * system. The user is informed if the document is not in the exported format or a line fails
     * to parse.
     */
    public void parseSettingsFile(Uri uri) {
        // Reading and preference updates happen on the calling thread; only the repository writes
        // for apps, contacts and schedules start their own threads.
        final Constants constants = getConstants();
        // import file
        try (InputStream inputStream = mainActivity.getContentResolver().openInputStream(uri); 
             BufferedReader reader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(inputStream)))) {
            // The loop condition checks validFile after each line is read, so a line that
            // invalidates the file still finishes its own processing before reading stops.
            String line;
            // used to validate file format is acceptable by looking for file header
            boolean firstLine = true;
            // cleared as soon as the file turns out to be invalid, which stops reading
            boolean validFile = true;
            // indicates where in file contents are being read
            // 0 is user settings, 1 is custom apps, 2 is contacts, 3 is schedule
            int state = 0;
            // remember language and theme to detect changes made by the import
            String language = constants.getPrefString(constants.LANGUAGE, null);
            String theme = constants.getPrefString(constants.APP_THEME, null);
            // An empty document never enters the loop, leaves validFile true and is treated as a
            // successful import.
            while ((line = reader.readLine()) != null && validFile) {
                // the file header has to be the first line
                if (firstLine && !line.equals(OUTPUT_HEADER)) {
                    // A missing header stops the import before anything is deleted or changed.
                    validFile = false;
                    continue;
                }
                // delete data just before it is replaced while retaining everything else; only
                // a file with the header replaces it
                if (firstLine) {
                    // Only contact styles and schedules are cleared; apps are upserted by their
                    // lookup key, so apps missing from the file keep their current entries.
                    contactStyleRepository.deleteAllContactStyles();
                    scheduleRepository.deleteAllSchedules();
                }
                firstLine = false;
                // see if file shifts into a different section
                if (line.equals(OUTPUT_HEADER)) continue;
                else if (line.equals(CUSTOM_APPS)) state = 1;
                else if (line.equals(CUSTOM_CONTACTS)) state = 2;
                else if (line.equals(SCHEDULE)) state = 3;
                else {
                    // Lines before the first marker are treated as preferences because state
                    // starts at 0.
                    switch (state) {
                        case 0: {
                            // preference settings
                            String[] preferenceSplit = line.split(":");
                            // Lines with a different field count, keys listed in
                            // IGNORE_PREFERENCES, and unknown type tags are all skipped without
                            // invalidating the file.
                            if (preferenceSplit.length == 3 && !Arrays.asList(constants.IGNORE_PREFERENCES).contains(preferenceSplit[0])) {
                                // attempt to add key and value as appropriate type
                                switch (preferenceSplit[2]) {
                                    case "string":
                                        constants.updateString(preferenceSplit[0], preferenceSplit[1], mainActivity);
                                        break;
                                    case "int":
                                        // attempt to parse as integer
                                        try {
                                            int num = Integer.parseInt(preferenceSplit[1]);
                                            constants.updateInteger(preferenceSplit[0], num, mainActivity);
                                        } catch (NumberFormatException | ParseException e) {
                                            Log.d(TAG, "Failed to parse as integer: " + preferenceSplit[1]);
                                            validFile = false;
                                        }
                                        break;
                                    case "float":
                                        // attempt to parse as float
                                        try {
                                            float num = Float.parseFloat(preferenceSplit[1]);
                                            // Floats are multiplied by ten and truncated into an
                                            // integer preference, e.g. "1.5" is stored as 15 and
                                            // "0.25" as 2.
                                            constants.updateInteger(preferenceSplit[0], (int) (num * 10), mainActivity);
                                        } catch (NumberFormatException | ParseException e) {
                                            Log.d(TAG, "Failed to parse as float: " + preferenceSplit[1]);
                                            validFile = false;
                                        }
                                        break;
                                    case "bool":
                                        // attempt to parse as boolean
                                        try {
                                            // Boolean.parseBoolean yields true only for "true" in
                                            // any letter case; any other text, e.g. "yes", yields
                                            // false.
                                            boolean bool = Boolean.parseBoolean(preferenceSplit[1]);
                                            constants.updateBoolean(preferenceSplit[0], bool, mainActivity);
                                        } catch (NumberFormatException | ParseException e) {
                                            Log.d(TAG, "Failed to parse as boolean: " + preferenceSplit[1]);
                                            validFile = false;
                                        }
                                        break;
                                }
                            }
                            break;
                        }
                        // Apps come in two layouts, told apart by field count: four fields, or
                        // fourteen or more.
                        case 1: {
                            // custom apps
                            String[] appSplit = line.split(":");
                            // The four-field layout is name:enabled:color:key, where "~" in the
                            // name stands for ":" and the key at index 3 is also used to look up
                            // an existing entry.
                            if (appSplit.length == 4) {
                                // The literal "null" and an empty field both leave the color at 0;
                                // text containing "#" goes through Color.parseColor, e.g.
                                // "#FF0000", and anything else is read as a decimal integer, e.g.
                                // "-65536".
                                String color = appSplit[2].equals("null") ? null : appSplit[2];
                                int convertedColor = 0;
                                if (color != null && !color.isEmpty()) {
                                    // parse as hex color if it looks like one, otherwise as integer
                                    if (color.contains("#")) {
                                        try {
                                            convertedColor = Color.parseColor(color);
                                        } catch (IllegalArgumentException e) {
                                            validFile = false;
                                        }
                                    } else {
                                        try {
                                            convertedColor = Integer.parseInt(color);
                                        } catch (NumberFormatException e) {
                                            validFile = false;
                                        }
                                    }
                                }
                                // add app
                                AppInfo appInfo = new AppInfo(appSplit[3], appSplit[0].replaceAll("~", ":"),
                                        convertedColor);
                                // A parse failure here or in the color sets validFile false, but
                                // the entry built from this line is still saved below.
                                try {
                                    appInfo.setEnabled(Boolean.parseBoolean(appSplit[1]));
                                } catch (ParseException e) {
                                    Log.d(TAG, "Failed to parse as boolean: " + appSplit[1]);
                                    validFile = false;
                                }
                                // The thread is not joined, so the import continues, and can
                                // report success, before this insert or update finishes.
                                new Thread(() -> {
                                    // add app documents
                                    if (appInfoRepository.getAppInfoTask(appSplit[3]) == null)
                                        appInfoRepository.insertAppInfoTask(appInfo);
                                    else
                                        appInfoRepository.updateAppInfoTask(appInfo);
                                }).start();
                            } else if (appSplit.length >= 14) {
                                // The extended layout: index 0 name, 1 enabled, 2 color as a
                                // decimal integer, 3 lookup key, 4 and 5 nullable booleans, 6
                                // shape, 7 to 13 nullable integers, and index 14 stroke width only
                                // when there are exactly 15 fields; fields beyond that are
                                // ignored.
                                boolean enabled = true;
                                int color = 0;
                                Boolean screenOn = null, disableWithDND = null;
                                String shape = null;
                                Integer showFor = null, hideFor = null, 
                                        width = null, height = null, left = null,
                                        top = null, radius = null, strokeWidth = null;
                                // values after a failed one stay at their defaults
                                try {
                                    // Each field equal to "null" becomes null instead of being
                                    // parsed; e.g. "null" at index 7 leaves showFor null.
                                    enabled = Boolean.parseBoolean(appSplit[1]);
                                    color = Integer.parseInt(appSplit[2]);
                                    screenOn = !appSplit[4].equals("null") ? Boolean.parseBoolean(appSplit[4]) : null;
                                    disableWithDND = !appSplit[5].equals("null") ?  Boolean.parseBoolean(appSplit[5]) : null;
                                    shape = !appSplit[6].equals("null") ? appSplit[6] : null;
                                    showFor = !appSplit[7].equals("null") ? Integer.parseInt(appSplit[7]) : null;
                                    hideFor = !appSplit[8].equals("null") ? Integer.parseInt(appSplit[8]) : null;
                                    width = !appSplit[9].equals("null") ? Integer.parseInt(appSplit[9]) : null;
                                    height = !appSplit[10].equals("null") ? Integer.parseInt(appSplit[10]) : null;
                                    left = !appSplit[11].equals("null") ? Integer.parseInt(appSplit[11]) : null;
                                    top = !appSplit[12].equals("null") ? Integer.parseInt(appSplit[12]) : null;
                                    radius = !appSplit[13].equals("null") ? Integer.parseInt(appSplit[13]) : null;
                                    if (appSplit.length == 15) 
                                        strokeWidth = !appSplit[14].equals("null") ? Integer.parseInt(appSplit[14]) : null;
                                } catch (NumberFormatException | ParseException e) {
                                    validFile = false;
                                }
                                // add app
                                AppInfo appInfo = new AppInfo(appSplit[3], appSplit[0].replaceAll("~", ":"),
                                        color, enabled, screenOn, disableWithDND, shape,
                                        showFor, hideFor,
                                        width, height, left, top,
                                        radius, strokeWidth);
                                // Inserted when no entry has this lookup key, otherwise updated;
                                // like the other writes, this runs unjoined and unordered.
                                new Thread(() -> {
                                    // add app documents
                                    if (appInfoRepository.getAppInfoTask(appSplit[3]) == null)
                                        appInfoRepository.insertAppInfoTask(appInfo);
                                    else
                                        appInfoRepository.updateAppInfoTask(appInfo);
                                }).start();
                            }
                            break;
                        }
                        case 2: {
                            // custom contacts
                            String[] contactSplit = line.split(":");
                            // Contact lines need exactly 17 fields: id, style name, app name, app
                            // package, contacts list, color, two nullable booleans, shape and
                            // eight nullable integers; any other count is skipped.
                            if (contactSplit.length == 17) {
                                String styleName = contactSplit[1], appName = contactSplit[2], appPackage = contactSplit[3],
                                        contactsList = contactSplit[4];
                                int id = 0, color = 0;
                                Boolean screenOn = null, disableWithDND = null;
                                String shape = null;
                                Integer showFor = null, hideFor = null, width = null, height = null, 
                                    left = null, top = null, radius = null, strokeWidth = null;
                                // values after a failed one stay at their defaults
                                try {
                                    // If the id fails to parse, it stays 0 and the remaining
                                    // fields keep their defaults.
                                    id  = Integer.parseInt(contactSplit[0]);
                                    color = Integer.parseInt(contactSplit[5]);
                                    screenOn = !contactSplit[6].equals("null") ? Boolean.parseBoolean(contactSplit[6]) : null;
                                    disableWithDND = !contactSplit[7].equals("null") ? Boolean.parseBoolean(contactSplit[7]) : null;
                                    shape = !contactSplit[8].equals("null") ? contactSplit[8] : null;
                                    showFor = !contactSplit[9].equals("null") ? Integer.parseInt(contactSplit[9]) : null;
                                    hideFor = !contactSplit[10].equals("null") ? Integer.parseInt(contactSplit[10]) : null;
                                    width = !contactSplit[11].equals("null") ? Integer.parseInt(contactSplit[11]) : null;
                                    height = !contactSplit[12].equals("null") ? Integer.parseInt(contactSplit[12]) : null;
                                    left = !contactSplit[13].equals("null") ? Integer.parseInt(contactSplit[13]) : null;
                                    top = !contactSplit[14].equals("null") ? Integer.parseInt(contactSplit[14]) : null;
                                    radius = !contactSplit[15].equals("null") ? Integer.parseInt(contactSplit[15]) : null;
                                    strokeWidth = !contactSplit[16].equals("null") ? Integer.parseInt(contactSplit[16]) : null;
                                } catch (NumberFormatException | ParseException e) {
                                    validFile = false;
                                }
                                // add contact
                                ContactStyle contactStyle =
                                        new ContactStyle(styleName.equals("null") ? null : styleName,
                                                appName.equals("null") ? null : appName,
                                                appPackage.equals("null") ? null : appPackage,
                                                contactsList.equals("null") ? null : contactsList,
                                                color, screenOn, disableWithDND, shape, showFor, hideFor,
                                                width, height, left, top, radius, strokeWidth);
                                // The exported id is kept so the lookup below finds any existing
                                // row with that id.
                                contactStyle.setId(id);
                                // Upserts by id on its own thread, using the same insert-or-update
                                // pattern as the app entries.
                                new Thread(() -> {
                                    if (contactStyleRepository.getContactStyleTask(contactStyle.getId()) == null)
                                        contactStyleRepository.insertContactStyleTask(contactStyle);
                                    else
                                        contactStyleRepository.updateContactStyleTask(contactStyle, false);
                                }).start();
                            }
                            break;
                        }
                        // Schedule lines have the form settings&dayTimes, e.g.
                        // "3:true:true:false:true&true:false:false:false:false:false:false:22:30",
                        // where several day-time groups are separated by "~".
                        case 3: {
                            // schedule
                            String[] scheduleSplit = line.split("&");
                            // A line with no day-time part, such as "3:true:true:true:true&",
                            // splits into a single field because String.split drops trailing empty
                            // strings, so the line is skipped.
                            if (scheduleSplit.length == 2) {
                                String[] settingsSplit = scheduleSplit[0].split(":");
                                // Settings need exactly five fields: id, then the notification,
                                // charging, fully charged and low battery flags.
                                if (settingsSplit.length == 5) {
                                    int id = 0;
                                    Boolean notificationLED = true, chargingLED = true, fullyChargedLED = true, lowBatteryLED = true;
                                    try {
                                        id = Integer.parseInt(settingsSplit[0]);
                                        notificationLED = Boolean.parseBoolean(settingsSplit[1]);
                                        chargingLED = Boolean.parseBoolean(settingsSplit[2]);
                                        fullyChargedLED = Boolean.parseBoolean(settingsSplit[3]);
                                        lowBatteryLED = Boolean.parseBoolean(settingsSplit[4]);
                                    } catch (NumberFormatException | ParseException e) {
                                        validFile = false;
                                    }
                                    // The schedule is built only when the file is still valid, so
                                    // its id and flags were all parsed.
                                    if (validFile) {
                                        List<Schedule.ScheduleDayTime> scheduleDayTimeList = new ArrayList<>();
                                        String[] scheduleDayTimeSplit = scheduleSplit[1].split("~");
                                        if (scheduleDayTimeSplit.length > 0) {
                                            for (String dayTimeSettings : scheduleDayTimeSplit) {
                                                String[] dayTimeSettingsSplit = dayTimeSettings.split(":");
                                                // A group that does not split into exactly nine
                                                // fields (seven day flags, hour, minute) is skipped
                                                // without invalidating the file.
                                                if (dayTimeSettingsSplit.length != 9) continue;
                                                boolean sunday = true, monday = true, tuesday = true, wednesday = true,
                                                        thursday = true, friday = true, saturday = true;
                                                // The -1 defaults survive only if parsing fails, and
                                                // such an entry is then not added because validFile
                                                // is false.
                                                int hour = -1, minute = -1;
                                                try {
                                                    sunday = Boolean.parseBoolean(dayTimeSettingsSplit[0]);
                                                    monday = Boolean.parseBoolean(dayTimeSettingsSplit[1]);
                                                    tuesday = Boolean.parseBoolean(dayTimeSettingsSplit[2]);
                                                    wednesday = Boolean.parseBoolean(dayTimeSettingsSplit[3]);
                                                    thursday = Boolean.parseBoolean(dayTimeSettingsSplit[4]);
                                                    friday = Boolean.parseBoolean(dayTimeSettingsSplit[5]);
                                                    saturday = Boolean.parseBoolean(dayTimeSettingsSplit[6]);
                                                    hour = Integer.parseInt(dayTimeSettingsSplit[7]);
                                                    minute = Integer.parseInt(dayTimeSettingsSplit[8]);
                                                } catch (NumberFormatException | ParseException e) {
                                                    validFile = false;
                                                }
                                                // add schedule day and time
                                                if (validFile)
                                                    scheduleDayTimeList.add(new Schedule.ScheduleDayTime(sunday, monday,
                                                            tuesday, wednesday, thursday, friday, saturday, hour, minute));
                                            }
                                        }
                                        // add schedule
                                        Schedule schedule = new Schedule(notificationLED,
                                                chargingLED, fullyChargedLED, lowBatteryLED,
                                                scheduleDayTimeList);
                                        // Keeping the exported id lets the lookup below decide
                                        // between insert and update.
                                        schedule.setId(id);
                                        new Thread(() -> {
                                            if (scheduleRepository.getScheduleTask(schedule.getId()) == null)
                                                scheduleRepository.insertScheduleTask(schedule);
                                            else
                                                scheduleRepository.updateScheduleTask(schedule, false);
                                        }).start();
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // These flags are set after every valid import, whatever the file contained, so
            // imported values for these keys do not survive.
            if (validFile) {
                // mark first run as done and presets as set, and turn off previews
                constants.updateBoolean(constants.FIRST_RUN, false, mainActivity);
                constants.updateBoolean(constants.PRESET_IS_SET_BASELINE, true, mainActivity);
                constants.updateBoolean(constants.PRESET_IS_SET_CHARGING, true, mainActivity);
                constants.updateBoolean(constants.PRESET_IS_SET_CHARGED, true, mainActivity);
                constants.updateBoolean(constants.PRESET_IS_SET_LOW_BATTERY, true, mainActivity);
                constants.updateBoolean(constants.PRESET_IS_SET_CONTACT, true, mainActivity);
                constants.updateBoolean(constants.PRESET_IS_SET_APP, true, mainActivity);
                constants.updateBoolean(constants.PREVIEW, false, mainActivity);
                constants.updateBoolean(constants.CHARGING_PREVIEW, false, mainActivity);
                constants.updateBoolean(constants.FULLY_CHARGED_PREVIEW, false, mainActivity);
                constants.updateBoolean(constants.LOW_BATTERY_PREVIEW, false, mainActivity);
                // Read again so they can be compared with the values saved before the loop.
                String newLanguage = constants.getPrefString(constants.LANGUAGE, null);
                String newTheme = constants.getPrefString(constants.APP_THEME, null);
                // update densityDPI
                DisplayMetrics displayMetrics = constants.getResources().getDisplayMetrics();
                // Replaced with this device's current density, so a value imported from another
                // device is not kept.
                constants.updateInteger(constants.DENSITY_DPI, displayMetrics.densityDpi, mainActivity);
                // also because active screen resolution may have changed, request an update
                constants.newScreenRes(mainActivity, false, true);
                // inform user about completion
                String message = constants.getResourceString(R.string.import_successful);
                // A language that was null before the import counts as changed, and a language
                // change takes precedence, so when both change only LocaleHelper.setLanguage is
                // called; the message is shown as a Toast in both change cases.
                if (language != null && language.equals(newLanguage)) {
                    if (theme != null && theme.equals(newTheme)) {
                        showResponseMessage(true, true, message);
                    } else {
                        showResponseMessage(false, true, message);
                        ThemeHelper.changeToTheme(mainActivity, newTheme);
                    }
                } else {
                    showResponseMessage(false, true, message);
                    LocaleHelper.setLanguage(mainActivity, newLanguage);
                }
            } else {
                // Preferences applied before the failing line, and entity writes already started,
                // are not rolled back.
                showResponseMessage(true, false, constants.getResourceString(R.string.parse_fail));
            }
        } catch (IOException e) {
            // An IOException while opening or reading the stream is reported with the same parse
            // failure message.
            showResponseMessage(true, false, constants.getResourceString(R.string.parse_fail));
        }
    }

    /**
     * Share the local file with a third-party application. This is the previously stored file when 
     * uri is null and advanced is false
     *
     * @param uri are the contents of the settings file or null if using the local copy
     */
    public void share(Uri uri) {
        // Sends the settings as a text/plain attachment through the system chooser.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // make sure there is a file to be sent
        if (uri == null && basicExists) {
            uri = FileProvider.getUriForFile(mainActivity, "com.galnolor.ledmeknow.fileprovider",
                    new File(mainActivity.getFilesDir(), FILENAME));
        }
        // include all the Intent.EXTRA data necessary for third party app to find the right content
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.putExtra(Intent.EXTRA_TITLE, getConstants().getResourceString(R.string.share_settings_title));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getConstants().getResourceString(R.string.share_settings_subject));
        // The share text gets the application's package name inserted through String.format.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getConstants().
                getResourceString(R.string.share_settings_text), "com.galnolor.ledmeknow"));
        startActivity(Intent.createChooser(sendIntent, getConstants().getResourceString(R.string.share_settings_title)));
    }
    
    /**
     * Leaves the local import and share buttons unchanged.
     */
    private void showResponseMessage(boolean setToSnackbar, boolean isSuccess, String message) {
        showResponseMessage(setToSnackbar, isSuccess, message, false);
    }

    private void showResponseMessage(boolean setToSnackbar, boolean isSuccess, String message,
            boolean updateLocalFileButtons) {
        // Only the Snackbar path posts to the main looper; the Toast path runs on the calling
        // thread.
        if (setToSnackbar) {
            // post to the main thread since this may be called from a background thread
            new Handler(Looper.getMainLooper()).post(() -> {
                // Only a successful local export sets basicExists and enables the local import and
                // share buttons, so the next import finds the file.
                if (isSuccess && updateLocalFileButtons) {
                    importButton.setEnabled(true);
                    shareButton.setEnabled(true);
                    basicExists = true;
                }
                int color = isSuccess ? Color.GREEN : Color.RED;
                Snackbar responseMessage = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
                // The empty listener still gives the Snackbar an OK button, which dismisses it
                // when tapped.
                responseMessage.setAction(getConstants().getResourceString(R.string.ok), view -> {});
                View snackView = responseMessage.getView();
                // snackbar_text is the message view id inside the Material Snackbar layout; its
                // text is colored green on success and red on failure.
                TextView msgText = snackView.findViewById(R.id.snackbar_text);
                msgText.setTextColor(color);
                // Allows up to three lines so that longer exception messages are not cut off at
                // the default limit.
                msgText.setMaxLines(3);
                responseMessage.show();
            });
        } else {
            Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
        }
    }

}
