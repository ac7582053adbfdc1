/*
 * Lists the apps stored in the app database so the user can switch each one on or off, and set
 * shared values for all of them at once. updateAppList copies every installed package into the
 * repository on a background thread and prunes removed ones. It then hands off to
 * displayDatabaseRecords, which reloads the rows, filters them by the two switches and the search
 * text, and refills the adapter's list on the UI thread. The listUpdating flag is set by each
 * loader and cleared only in updateAppListComplete, so a refresh or bulk toggle cannot start while
 * another runs. Bulk edits (toggle all, reset to baseline, override color) touch only the entries
 * currently listed.
 */
package com.galnolor.ledmeknow.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.adapter.CustomizeAppsAdapter;
import com.galnolor.ledmeknow.object.AppInfoObject;
import com.galnolor.ledmeknow.object.ColorDialog;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.CustomAppSearchCard;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs to be attached to a MainActivity: package lookups, preferences, UI-thread posting, dialogs
 * and broadcasts all go through mainActivity.
 */
public class CustomizeAppsListFragment extends Fragment {

    private CustomAppSearchCard appSearchCard;
    private ProgressBar progressBar;
    private SearchView appSearch;
    /**
     * Shared by reference with the adapter, so it is only cleared and refilled, never reassigned;
     * being created once per instance, it keeps its rows when the view is recreated.
     */
    private final ArrayList<AppInfoObject> appInfoObjectList = new ArrayList<>();
    private RecyclerView customizeAppRecycler;

    private AppInfoRepository appInfoRepository;
    private CustomizeAppsAdapter customizeAppsAdapter;

    private Switch showSystemAppsSwitch;
    private Switch showDisabledAppsSwitch;
    private Switch setAllAppsSwitch;

    private ImageView overrideColorView;

    /**
     * Zero means no override color is set; read from the OVERRIDE_COLOR preference and rewritten
     * by updateOverrideColor.
     */
    private int overrideColor;
    private MainActivity mainActivity;

    public CustomizeAppsListFragment() {
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only a MainActivity is kept and registered; with any other context mainActivity stays
        // null.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            mainActivity.fragmentAttached(this);
        } else {
            Log.d("CustomAppFragment", "context must be MainActivity");
        }
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_customize_apps_list, container, false);

        // Views are looked up and wired before updateAppList runs at the end, since the loaders
        // touch the progress bar, recycler, switches and search view.
        appInfoRepository = new AppInfoRepository(mainActivity);
        appSearchCard = view.findViewById(R.id.appSearchCard);
        appSearchCard.setQueryCallback(this::queryApp);

        // The adapter gets the same list instance the loaders refill, the shared repository, and
        // closeDialog as a callback.
        customizeAppsAdapter = new CustomizeAppsAdapter(mainActivity, appInfoObjectList, appInfoRepository, this::closeDialog);
        customizeAppRecycler = view.findViewById(R.id.customizeAppRecycler);
        customizeAppRecycler.setNestedScrollingEnabled(false);
        customizeAppRecycler.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        customizeAppRecycler.setLayoutManager(layoutManager);
        customizeAppRecycler.addItemDecoration(
                new DividerItemDecoration(customizeAppRecycler.getContext(), DividerItemDecoration.VERTICAL));
        customizeAppRecycler.setAdapter(customizeAppsAdapter);

        showSystemAppsSwitch = view.findViewById(R.id.showSystemAppsSwitch);
        showDisabledAppsSwitch = view.findViewById(R.id.showDisabledAppsSwitch);

        setAllAppsSwitch = view.findViewById(R.id.setAllAppsSwitch);
        setAllAppsSwitch.setOnCheckedChangeListener(toggleAllChangeListener);

        overrideColorView = view.findViewById(R.id.colorSwatch);
        overrideColorView.setOnClickListener(v -> colorPicker());

        overrideColor = getConstants().getPrefInt(getConstants().OVERRIDE_COLOR, 0);
        // The list field outlives view recreation, so this runs only while it is empty; the loop
        // in updateOverrideColor then writes no rows, and the call just paints the swatch,
        // re-saves the preference and broadcasts it. A filled list only has the new swatch
        // painted.
        if(appInfoObjectList.isEmpty()) {
            updateOverrideColor(overrideColor);
        } else if (overrideColor == 0) {
            overrideColorView.setBackgroundResource(R.drawable.null_color);
        } else {
            overrideColorView.setBackgroundColor(overrideColor);
        }

        progressBar = view.findViewById(R.id.progressBar);

        appSearch = view.findViewById(R.id.appSearch);
        // Starts the full refresh; the view is returned while it runs on a background thread with
        // the list hidden.
        updateAppList();

        return view;
    }


    /**
     * Initialized with the instance, before onCreateView, so it can be attached there;
     * updateAppListComplete detaches and reattaches it around its own setChecked calls.
     */
    CompoundButton.OnCheckedChangeListener toggleAllChangeListener = (compoundButton, b) -> toggleAll(b);

    /**
     * Each row layout shares a case with its switch: a tap on the layout toggles the switch first,
     * so both paths act on the switch's new state. For the all-apps row, toggle() also fires
     * toggleAllChangeListener, so toggleAll can be reached twice; whichever call comes second
     * returns on the listUpdating guard.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.setAllAppsResetBaseline:
                // Resetting asks for confirmation first; only the positive button calls
                // resetAllToBaseline.
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setMessage(R.string.use_baseline_all_message)
                        .setTitle(R.string.use_baseline_all);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.reset,
                        (dialog, id) -> resetAllToBaseline());
                builder.setNegativeButton(R.string.cancel,
                        (dialog, id) -> {
                            dialog.dismiss();
                        });
                builder.create();
                builder.show();
                break;

            case R.id.setAllAppsSwitch:
            case R.id.setAllAppsLayout:
                if (view.getId() == R.id.setAllAppsLayout) {
                    setAllAppsSwitch.toggle();
                }
                toggleAll(setAllAppsSwitch.isChecked());
                break;
            case R.id.showDisabledAppsSwitch:
			case R.id.showDisabledAppsLayout:
                if (view.getId() == R.id.showDisabledAppsLayout) {
                    showDisabledAppsSwitch.toggle();
                }
                // Re-filters the stored rows with the current search text; no package rescan
                // happens.
                displayDatabaseRecords(appSearch.getQuery().toString());
				break;
            case R.id.showSystemAppsLayout:
            case R.id.showSystemAppsSwitch:
                if (view.getId() == R.id.showSystemAppsLayout) {
                    showSystemAppsSwitch.toggle();
                }
                displayDatabaseRecords(appSearch.getQuery().toString());
				break;

		}
	}

    private void notifyDataSetChanged() {
        customizeAppsAdapter.notifyDataSetChanged();
    }

    private void toggleButtonsEnabled(boolean enabled) {
        toggleButtonsEnabled(enabled, true);
    }

    /**
     * alsoToggleClear is passed only to the search card; every other control follows enabled
     * directly.
     */
    private void toggleButtonsEnabled(boolean enabled, boolean alsoToggleClear) {
        appSearchCard.toggleEnabled(enabled, alsoToggleClear);
        mainActivity.toggleRefresh(true, enabled);

        showSystemAppsSwitch.setEnabled(enabled);
        showDisabledAppsSwitch.setEnabled(enabled);
        overrideColorView.setEnabled(enabled);
        setAllAppsSwitch.setEnabled(enabled);
    }

    /**
     * Null becomes an empty query, which matches every name, and the text is trimmed and
     * lowercased; it passes false as alsoToggleClear, unlike the other callers.
     */
    private void queryApp(String newText) {
        displayDatabaseRecords(newText == null
                ? ""
                : newText.trim().toLowerCase(), false);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void displayDatabaseRecords(final String queryString) {
        displayDatabaseRecords(queryString, true);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void displayDatabaseRecords(final String queryString, boolean alsoToggleClear) {
        // Controls are disabled and the list hidden until the reload completes. listUpdating is
        // set here too, though this method does not check it, so updateAppList and toggleAll stay
        // blocked until then.
        toggleButtonsEnabled(false, alsoToggleClear);
        progressBar.setVisibility(View.VISIBLE);
        customizeAppRecycler.setVisibility(View.GONE);
        listUpdating = true;
        new Thread(() -> {
            List<AppInfo> allAppInfo = appInfoRepository.getAllAppInfoTask();
            List<AppInfoObject> appInfoObjects = new ArrayList<>();
            boolean allEnabled = true;
            if (!allAppInfo.isEmpty()) {
                PackageManager pm = mainActivity.getPackageManager();
                for (AppInfo appInfo : allAppInfo) {
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(appInfo.getPackageName(), 0);
                        Drawable appIcon = ai.loadIcon(pm);

                        // check if application is a system package
                        boolean isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1;

                        // A row is dropped if it is a system app while system apps are hidden, if
                        // its lowercased name lacks the query (so "Mail" matches "ma"), or if it
                        // is disabled while disabled apps are hidden.
                        if ((!showSystemAppsSwitch.isChecked() && isSystemApp)
                                || !appInfo.getAppName().toLowerCase().contains(queryString.toLowerCase())
                                || (!showDisabledAppsSwitch.isChecked() && !appInfo.isEnabled())) {
                            continue;
                        }

                        appInfoObjects.add(new AppInfoObject(appInfo, appIcon, isSystemApp));
                        // Only kept rows count: with three shown apps, one of them disabled, this
                        // ends false and the all-apps switch is left unchecked. An empty result
                        // leaves it true, which updateAppListComplete ignores.
                        allEnabled = allEnabled && appInfo.isEnabled();

                    } catch (PackageManager.NameNotFoundException e) {
                        // package no longer installed, skip it
                    }
                }
            }

            appInfoObjects.sort(new AppInfoObject.AppInfoObjectComparator(0, true));

            // Refilled in place because the adapter was built with this same list instance, and
            // on the UI thread, where the adapter reads it.
            final boolean listAllEnabled = allEnabled;
            mainActivity.runOnUiThread(() -> {
                appInfoObjectList.clear();
                appInfoObjectList.addAll(appInfoObjects);
                updateAppListComplete(listAllEnabled);
            });
        }).start();
    }

    /**
     * The posted Runnable runs at once when already on the UI thread. Clearing listUpdating here
     * is what lets the next refresh or toggle start.
     */
    private void updateAppListComplete(final boolean allEnabled) {
        mainActivity.runOnUiThread(() -> {
            notifyDataSetChanged();
            listUpdating = false;
            customizeAppRecycler.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            toggleButtonsEnabled(true);
            // The listener is removed around setChecked so that syncing the switch to the data
            // does not start toggleAll and rewrite every row. With no rows, the switch is
            // unchecked and disabled after toggleButtonsEnabled(true) has just enabled it.
            if (appInfoObjectList.isEmpty()) {
                setAllAppsSwitch.setOnCheckedChangeListener(null);
                setAllAppsSwitch.setChecked(false);
                setAllAppsSwitch.setOnCheckedChangeListener(toggleAllChangeListener);
                setAllAppsSwitch.setEnabled(false);
            } else {
                setAllAppsSwitch.setOnCheckedChangeListener(null);
                setAllAppsSwitch.setChecked(allEnabled);
                setAllAppsSwitch.setOnCheckedChangeListener(toggleAllChangeListener);
                setAllAppsSwitch.setEnabled(true);
            }
        });
    }

    private boolean listUpdating = false;

    @SuppressLint("NotifyDataSetChanged")
    public void updateAppList() {

        // While any load or toggle is in flight the request is dropped, not queued.
        if (listUpdating) {
            return;
        }

        toggleButtonsEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        customizeAppRecycler.setVisibility(View.GONE);
        listUpdating = true;

        new Thread(() -> {
            PackageManager pm = mainActivity.getPackageManager();
            // Every installed package is written to the repository with its label; whether an
            // existing row is kept or replaced is up to insertAppInfoTask.
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            List<String> packageNames = new ArrayList<>();
            for (int i = 0; i < packages.size(); i++) {
                ApplicationInfo packageInfo = packages.get(i).applicationInfo;
                String packageName = packageInfo.packageName;
                String appName = packageInfo.loadLabel(pm).toString();
                packageNames.add(packageName);

                AppInfo appInfo = new AppInfo(packageName, appName, 0);
                appInfoRepository.insertAppInfoTask(appInfo);
            }
            // Rows whose package is not in this scan are removed, so uninstalled apps drop out of
            // the list.
            appInfoRepository.removeStaleApps(packageNames);

            mainActivity.runOnUiThread(() -> {
                // Back on the UI thread to read the search text and start the filtered reload,
                // which clears listUpdating when it finishes.
                displayDatabaseRecords(appSearch.getQuery().toString());
            });

        }).start();
    }

    /**
     * Sets enabled only on the entries currently listed, so while a search is active the hidden
     * apps keep their state. The objects are edited in place, saved in one bulk call, then
     * reloaded from the repository.
     */
    private void toggleAll(final boolean checked) {
        if (listUpdating) {
            return;
        }

        toggleButtonsEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        customizeAppRecycler.setVisibility(View.GONE);
        listUpdating = true;

        List<AppInfo> appInfos = new ArrayList<>();

        for (AppInfoObject object : appInfoObjectList) {
            AppInfo appInfo = object.getAppInfo();
            if (appInfo != null) {
                appInfo.setEnabled(checked);
                appInfos.add(appInfo);
            }
        }

        appInfoRepository.bulkUpdateAppInfoTask(appInfos);
        displayDatabaseRecords(appSearch.getQuery().toString());
    }

    /**
     * Clears every per-app override on the listed entries, with color 0 meaning no color, then
     * saves and reloads like toggleAll. Unlike toggleAll, it does not check listUpdating.
     */
    private void resetAllToBaseline() {

        List<AppInfo> appInfos = new ArrayList<>();

        for (AppInfoObject object : appInfoObjectList) {
            AppInfo appInfo = object.getAppInfo();
            if (appInfo != null) {
                appInfo.setScreenOn(null);
                appInfo.setDisableWithDND(null);
                appInfo.setColor(0);
                appInfo.setShape(null);
                appInfo.setScreenOn(null);
                appInfo.setDisableWithDND(null);
                appInfo.setShowFor(null);
                appInfo.setHideFor(null);
                appInfo.setStrokeWidth(null);
                appInfo.setWidth(null);
                appInfo.setHeight(null);
                appInfo.setLeft(null);
                appInfo.setTop(null);
                appInfo.setRadius(null);
                appInfos.add(appInfo);
            }
        }

        appInfoRepository.bulkUpdateAppInfoTask(appInfos);
        displayDatabaseRecords(appSearch.getQuery().toString());
    }

    /**
     * The positive button applies the picked color, and the neutral button clears it by passing 0;
     * dismissing the dialog drops search focus.
     */
    private void colorPicker() {

        final ColorDialog colorDialog = new ColorDialog(mainActivity);

        ColorDialog.ColorDialogCallback callback = new ColorDialog.ColorDialogCallback() {

            @Override
            public void positiveClick() {
                updateOverrideColor(colorDialog.getSelectedColor());
            }

            @Override
            public void neutralClick() {
                updateOverrideColor(0);
            }
        };

        Constants constants = getConstants();
        colorDialog.setTitle(constants.getResourceString(R.string.override_color));
        colorDialog.setColor(overrideColor);
        colorDialog.setOnDismissListener(dialog -> closeDialog());
        colorDialog.setCallback(callback);
        colorDialog.show();
    }

    /**
     * Applies one color in four places: the swatch, every listed row, the stored preference and a
     * broadcast. For 0, the swatch shows the null_color drawable and the rows and preference store
     * 0, but the broadcast carries Color.CYAN instead.
     */
    private void updateOverrideColor(int newColor) {

        boolean useNullColor = newColor == 0;

        int broadcastColor = newColor;
        if (useNullColor) {
            broadcastColor = Color.CYAN;
            overrideColorView.setBackgroundResource(R.drawable.null_color);
        } else {
            overrideColorView.setBackgroundColor(newColor);
        }

        overrideColor = newColor;

        List<AppInfo> appInfos = new ArrayList<>();

        for (AppInfoObject object : appInfoObjectList) {
            AppInfo appInfo = object.getAppInfo();
            if (appInfo != null) {
                appInfo.setColor(newColor);
                appInfos.add(appInfo);
            }
        }

        appInfoRepository.bulkUpdateAppInfoTask(appInfos);
        // Redraws the rows from the edited objects without reloading from the repository.
        notifyDataSetChanged();

        Constants constants = getConstants();
        constants.updateInteger(constants.OVERRIDE_COLOR, newColor, mainActivity);

        Intent i = new Intent(constants.PROPERTY_CHANGE_ACTION_STRING);
        i.putExtra(constants.OVERRIDE_COLOR, broadcastColor);
        mainActivity.sendBroadcast(i);
    }

    /**
     * Null-checked because appSearch is assigned late in onCreateView; clearing focusability as
     * well as focus keeps the search view from taking focus back on its own.
     */
    private void closeDialog() {
        if (appSearch != null) {
            appSearch.clearFocus();
            appSearch.setFocusable(false);
        }
    }
}
