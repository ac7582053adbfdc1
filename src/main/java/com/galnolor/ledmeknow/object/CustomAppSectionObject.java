package com.galnolor.ledmeknow.object;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Switch;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;
import com.galnolor.ledmeknow.util.CustomizeAppsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings page that lists the apps stored in the database. appInfoObjectList is the adapter's
 * backing list and is only replaced on the UI thread.
 */
public class CustomAppSectionObject extends SectionObject{
    private final ArrayList<AppInfoObject> appInfoObjectList = new ArrayList<>();
    private AppInfoRepository appInfoRepository;
    private CustomizeAppsAdapter customizeAppsAdapter;
    /**
     * Set from the start of a load until the recycler's next layout after the new list is shown.
     * While it is set, updateAppList and toggleAll do nothing.
     */
    private boolean listUpdating = false;
    private RecyclerView customizeAppRecycler;
    private CheckBox systemAppsCheckbox;
    private Switch toggleAllSwitch;
    private ProgressBar progressBar;
    private ImageButton refreshAppsList;
    private SearchView appSearch;

    public CustomAppSectionObject(String title, int detailsViewResourceID, MainActivity mainActivity) {
        super(title, detailsViewResourceID, mainActivity);
    }

    @Override
    public void finishSetup() {
        View view = this.getInflatedView();

        //setup enabled custom apps section
        this.appInfoRepository = new AppInfoRepository(this.mainActivity);
        // The adapter holds this same list instance, so clearing and refilling it in
        // updateAppListComplete is what the adapter displays.
        this.customizeAppsAdapter = new CustomizeAppsAdapter(this.mainActivity, this.appInfoObjectList, this.appInfoRepository);
        this.customizeAppRecycler = view.findViewById(R.id.customizeAppRecycler);
        this.customizeAppRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.mainActivity);
        this.customizeAppRecycler.setLayoutManager(linearLayoutManager);
        this.customizeAppRecycler.addItemDecoration(new DividerItemDecoration(this.customizeAppRecycler.getContext(), DividerItemDecoration.VERTICAL));
        this.customizeAppRecycler.setAdapter(this.customizeAppsAdapter);

        //setup widgets
        this.systemAppsCheckbox = view.findViewById(R.id.systemAppsCheckbox);
        this.toggleAllSwitch = view.findViewById(R.id.toggleAllSwitch);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.refreshAppsList = view.findViewById(R.id.refreshAppsList);
        this.appSearch = view.findViewById(R.id.appSearch);
        // Both submit and every keystroke refilter. Returning false leaves SearchView's default
        // handling in place.
        this.appSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { queryApp(query); return false; }

            @Override
            public boolean onQueryTextChange(String query) { queryApp(query); return false; }
        });

        //for initial screen load
        this.displayDatabaseRecords(false);
    }

    /**
     * A package scan starts only when the page is shown with an empty list. If the database yields
     * no displayable apps, every showing rescans.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        //if this page is made visible and there is no data, let's fill up the array list
        if (visible && this.appInfoObjectList.isEmpty()) this.updateAppList();
    }

    //process button click on the page
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refreshAppsList:
                this.updateAppList();
                break;

            case R.id.systemAppsCheckbox:
                this.displayDatabaseRecords(systemAppsCheckbox.isChecked());
                break;

            case R.id.toggleAllSwitch:
                this.toggleAll(this.toggleAllSwitch.isChecked());
                break;
        }
    }

    private void toggleButtonsEnabled(boolean enabled){
        this.appSearch.setEnabled(enabled);
        this.refreshAppsList.setEnabled(enabled);
        this.systemAppsCheckbox.setEnabled(enabled);
        this.toggleAllSwitch.setEnabled(enabled);
    }

    private void queryApp(String query){
        // A null query becomes an empty filter. Other text reaches the adapter trimmed and
        // lower-cased.
        if(query == null) query = "";
        else query = query.trim().toLowerCase();

        //update the query
        this.customizeAppsAdapter.getFilter().filter(query);
    }

    /**
     * Rebuilds the displayed list from database rows without checking listUpdating. The controls
     * stay disabled during a load, so the checkbox cannot start a second one.
     */
    private void displayDatabaseRecords(boolean displaySystemApps){
        //hide the buttons, disable buttons, show the progress bar to show task in progress and start loading
        this.toggleButtonsEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
        this.customizeAppRecycler.setVisibility(View.GONE);
        this.listUpdating = true;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread, so the database read and PackageManager lookups
                // stay off the UI thread.
                List<AppInfo> dbAppList = appInfoRepository.getAllAppInfoTask();
                List<AppInfoObject> tempAppInfoObjectList = new ArrayList<>();

                //update apps list and close the loading panel
                if(dbAppList.size() > 0) {
                    PackageManager packageManager = mainActivity.getPackageManager();
                    for (AppInfo dbAppInfo : dbAppList) {
                        try {
                            //get app details
                            String packageName = dbAppInfo.getPackageName();
                            // Packages uninstalled since the last scan throw NameNotFoundException
                            // and are dropped from the display. Their rows remain until
                            // removeStaleApps runs in the next updateAppList.
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);

                            //process only if the app information is valid
                            if (appInfo != null) {
                                //determine if the app is a system application or not
                                Drawable appIcon = appInfo.loadIcon(packageManager);
                                boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;

                                //based on user input, process the app details
                                if (displaySystemApps || (!isSystemApp))
                                    tempAppInfoObjectList.add(new AppInfoObject(dbAppInfo, appIcon, isSystemApp));
                            }
                        } catch (PackageManager.NameNotFoundException ex) {
                            //the app is no longer installed, so it is skipped
                        }
                    }
                }

                //update the view on the Main (UI) Thread
                updateAppListComplete(tempAppInfoObjectList);
            }
        });
    }

    private void updateAppListComplete(final List<AppInfoObject> appInfoList){
        this.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(appInfoList != null){
                    //sort the new app list
                    Collections.sort(appInfoList, new AppInfoObject.AppInfoObjectComparator(0, true));

                    //update the array list and notify the adapter
                    appInfoObjectList.clear();
                    appInfoObjectList.addAll(appInfoList);
                    customizeAppsAdapter.notifyDataSetChanged();
                    customizeAppRecycler.setVisibility(View.VISIBLE);

                    // The recycler was GONE until just above. Waiting for its next layout means
                    // notifyFullDataSetChanged and unlocking the controls happen only once the
                    // list is laid out. The listener removes itself, so it runs once per load.
                    customizeAppRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            customizeAppRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            customizeAppsAdapter.notifyFullDataSetChanged();

                            listUpdating = false;
                            progressBar.setVisibility(View.GONE);
                            toggleButtonsEnabled(true);
                        }
                    });
                }
            }
        });
    }

    private void updateAppList(){
        if(!this.listUpdating){
            //hide the buttons, disable buttons, show the progress bar to show task in progress and start loading
            this.toggleButtonsEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            this.customizeAppRecycler.setVisibility(View.GONE);
            this.listUpdating = true;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    PackageManager packageManager = mainActivity.getPackageManager();
                    // Flags 0 returns every installed package, system ones included. Each one is
                    // inserted, regardless of the system checkbox.
                    List<PackageInfo> appList = packageManager.getInstalledPackages(0);
                    List<String> packageNameList = new ArrayList<>();

                    //process the app list and append to the array list
                    for(int i = 0; i < appList.size(); i++){
                        //get app details
                        ApplicationInfo appInfo = appList.get(i).applicationInfo;
                        String packageName = appInfo.packageName;
                        String appName = appInfo.loadLabel(packageManager).toString();
                        packageNameList.add(packageName);

                        //add database record
                        AppInfo dbAppInfo = new AppInfo(packageName, appName, null);
                        appInfoRepository.insertAppInfoTask(dbAppInfo);
                    }

                    //remove stale records if any
                    appInfoRepository.removeStaleApps(packageNameList);

                    //update apps list and close the loading panel
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayDatabaseRecords(systemAppsCheckbox.isChecked());
                        }
                    });
                }
            });
        }
    }

    /**
     * Changes only the objects in appInfoObjectList. With the system checkbox unchecked, system
     * apps are not in that list and keep their setting.
     */
    private void toggleAll(boolean toggle){
        if(!this.listUpdating){
            //hide the buttons, disable buttons, show the progress bar to show task in progress and start loading
            this.toggleButtonsEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            this.customizeAppRecycler.setVisibility(View.GONE);
            this.listUpdating = true;

            //loop through each record and toggle the switch
            for(AppInfoObject appInfoObject : this.appInfoObjectList){
                appInfoObject.getAppInfo().setEnabled(toggle);
                this.appInfoRepository.updateAppInfoTask(appInfoObject.getAppInfo());
            }

            //update apps list and close the loading panel
            this.displayDatabaseRecords(this.systemAppsCheckbox.isChecked());
        }
    }
}
