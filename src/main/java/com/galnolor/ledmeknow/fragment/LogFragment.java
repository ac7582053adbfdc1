package com.galnolor.ledmeknow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.adapter.LogInfoAdapter;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.LogInfo;
import com.galnolor.ledmeknow.room.repository.LogInfoRepository;
import com.galnolor.ledmeknow.service.NLService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows stored LogInfo entries in two sections, current and past, each headed by a title row.
 * Current entries are the ones that still match a notification in
 * NLService.statusBarNotifications.
 */
public class LogFragment extends Fragment {
    
    private MainActivity mainActivity;
    
    private LogInfoRepository logInfoRepository;
    private LogInfoAdapter logInfoAdapter;
    
    // ArrayList that serves as the DataSet for the LogInfo ArrayList
    private final ArrayList<LogInfo> logInfoList = new ArrayList<>();
    
    /**
     * Title rows are built once per fragment instance and reused on every rebuild. noneTitle is
     * one shared object, so it appears twice when both sections are empty.
     */
    private LogInfo currentTitle;
    private LogInfo noneTitle;
    private LogInfo pastTitle;
    
    /**
     * Lets only one rebuild run at a time. A call made while a rebuild is running is dropped, not
     * queued. The flag is cleared on the UI thread after the adapter is notified.
     */
    private boolean listUpdating = false;
    
    public void onAttach(Context context) {
        super.onAttach(context);
        
        // associate the activity @param context with the main activity
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            
            if (logInfoRepository == null) {
                // Instantiate the LogInfo Repository
                // which is needed to access the LogInfo database
                logInfoRepository = new LogInfoRepository(mainActivity);
            }
            
            // remove any old LogInfos
            removeOldLogInfo(mainActivity);
            
            // check if a service receiver has been created already
            if (mainActivity.getLogInfoServiceReceiver() == null) {
                // a service receiver has not been created already so create one and assign it to the main activity
                mainActivity.setLogInfoServiceReceiver(new LogInfoServiceReceiver());
    
                // create an intent filter and add the action that is used
                IntentFilter filter = new IntentFilter();
                // The receiver is created and registered only when the activity holds none, so
                // attaching again does not register a second one.
                filter.addAction(getConstants().NOTIFICATION_SERVICE_ACTION_STRING);
    
                // register the receiver
                mainActivity.registerReceiver(mainActivity.getLogInfoServiceReceiver(), filter);
            }
            
            // let the main activity know that a fragment has been attached
            mainActivity.fragmentAttached(this);
        } else {
            // mainActivity stays null here, so getConstants() and the later lifecycle steps would
            // throw a NullPointerException.
            Log.d("LogFragment", "context must be MainActivity");
        }
    }
    
    /**
     * Requires onAttach to have run with a MainActivity.
     */
    private Constants getConstants() {
        return mainActivity.getConstants();
    }
    
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View rootView = layoutInflater.inflate(R.layout.fragment_log, viewGroup, false);
        
        // The fragment may already hold a repository from onAttach or an earlier view, and it
        // keeps that one.
        if (logInfoRepository == null) {
            logInfoRepository = new LogInfoRepository(mainActivity);
        }
        
        // remove any old LogInfos
        removeOldLogInfo(mainActivity);
        
        // get the stored state of the Switch from Shared Preferences
        boolean logEnabled = getConstants().getPrefBoolean(getConstants().LOG_ENABLED, true);
        
        // ref to the Switch Button
        Switch logEnabledSwitch = rootView.findViewById(R.id.logEnabledSwitch);
        
        // assign the stored state to the Switch Button
        logEnabledSwitch.setChecked(logEnabled);
        
        // add a method that will save the state of the Switch Button if it changes
        logEnabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> { // button not used so named buttonView
            // save the state of the switch
            getConstants().updateBoolean(getConstants().LOG_ENABLED, isChecked, mainActivity);
        });
        
        // setup the Titles
        createTitles();
        
        // setup the Adapter used to fill an instance of a RecyclerView
        logInfoAdapter = new LogInfoAdapter(logInfoList, mainActivity);
        
        // setup the RecyclerView for the log information
        RecyclerView logInfoRecycler = rootView.findViewById(R.id.logInfoRecycler);
        logInfoRecycler.setNestedScrollingEnabled(false);
        // Content changes do not resize the RecyclerView itself, so it can skip a full re-layout
        // on notifyDataSetChanged.
        logInfoRecycler.setHasFixedSize(true);
        
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
        logInfoRecycler.setLayoutManager(linearLayoutManager);
        
        // add a line between items
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(logInfoRecycler.getContext(), DividerItemDecoration.VERTICAL);
        logInfoRecycler.addItemDecoration(itemDecoration);
        
        logInfoRecycler.setAdapter(logInfoAdapter);
    
        // update the LogInfoList which includes updating the RecyclerView
        updateList();
    
        return rootView;
    }
    
    /**
     * Builds each title only the first time, so calling it on every rebuild is cheap. The Date
     * stored is the time the title was created.
     */
    private void createTitles() {
        if (currentTitle == null) {
            currentTitle = new LogInfo(
                    new Date(),
                    getConstants().getResourceString(R.string.current_notifications),
                    true,
                    "TITLE");
        }

        if (noneTitle == null) {
            noneTitle = new LogInfo(
                    new Date(),
                    getConstants().getResourceString(R.string.none_notifications),
                    false,
                    "TITLE");
        }

        if (pastTitle == null) {
            pastTitle = new LogInfo(
                    new Date(),
                    getConstants().getResourceString(R.string.past_notifications),
                    true,
                    "TITLE");
        }
    }
    
    /**
     * Callers outside the fragment can use this too; it creates the repository first if there is
     * none.
     */
    public void removeOldLogInfo(MainActivity mainActivity) {
        //create an instance of the Repository
        if (logInfoRepository == null) {
            logInfoRepository = new LogInfoRepository(mainActivity);
        }
        
        // remove any stored LogInfo objects that are older than the period of time defined
        logInfoRepository.removeOldLogInfo();
    }
    
    /**
     * Rebuilds logInfoList on a background thread. A stored current entry whose uid key matches no
     * visible notification is set to past and written back. The list is then current title,
     * current entries or none, past title, past entries or none. With nothing stored it is four
     * rows: current title, none, past title, none.
     */
    public void updateList() {
        if (!listUpdating) {
            listUpdating = true;
    
            //create an instance of the Repository
            if (logInfoRepository == null) {
                logInfoRepository = new LogInfoRepository(mainActivity);
            }
    
            // database operation
            new Thread(() -> {
                // get the current notifications in the database
                List<LogInfo> currentLogInfoList = logInfoRepository.getAllCurrentLogInfoTask();
        
                // create another list from the database List
                List<LogInfo> editableCurrentList;
        
                // A copy, so entries can be removed while currentLogInfoList is iterated; removing
                // from the iterated list would throw ConcurrentModificationException.
                editableCurrentList = new ArrayList<>(currentLogInfoList);
        
                // Get all the currently visible notifications from the NLService
                StatusBarNotification[] sbnArrayNS = NLService.statusBarNotifications;
        
                // loop through the Log Info list
                for (LogInfo logInfo : currentLogInfoList) {
                    // The uid key is the notification key, then "|", then the post time. A
                    // notification posted again under the same key with a new post time therefore
                    // counts as not found.
                    boolean found = false;
            
                    // cycle through all discovered notifications
                    for (StatusBarNotification nsSBN : sbnArrayNS) {
                        // create the uidKey from a discovered notification
                        String nsLogUID = nsSBN.getKey() + "|" + nsSBN.getPostTime();
                
                        // if the uid of the log matches the uid of the discovered notification
                        if (logInfo.getUidKey().equals(nsLogUID)) {
                            found = true;
                            break;
                        }
                    }
            
                    // if no discovered notification's uid matches the uid of the log
                    // mark it as past by setting the current value of the LogInfo to false
                    if (!found) {
                        // mark as past
                        logInfo.setCurrent(false);
                
                        // remove from the temporary list so that you are left
                        // with currently visible notifications only
                        editableCurrentList.remove(logInfo);
                
                        // An ArrayIndexOutOfBoundsException from the write is ignored, and the
                        // entry still drops out of the current section.
                        try {
                            // update the notification in the database
                            logInfoRepository.updateLogInfoTask(logInfo, false);
                        } catch (ArrayIndexOutOfBoundsException ignored) {
                        }
                    }
                }
        
                // get all the past notifications in the database
                List<LogInfo> pastLogInfoList = logInfoRepository.getAllPastLogInfoTask();
        
                // create the titles
                createTitles();
        
                try {
                    Thread.sleep(50);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
                // The list and notifyDataSetChanged are changed on the UI thread, where the
                // adapter reads the list. listUpdating is reset there as well, so no new rebuild
                // starts until this result has reached the adapter.
                mainActivity.runOnUiThread(() -> {
                    // clear the LogInfoList
                    logInfoList.clear();

                    // assign the titles to the LogInfoList
                    logInfoList.add(currentTitle);
                    if (editableCurrentList.isEmpty()) {
                        logInfoList.add(noneTitle);
                    } else {
                        logInfoList.addAll(editableCurrentList);
                    }
                    logInfoList.add(pastTitle);
                    if (pastLogInfoList.isEmpty()) {
                        logInfoList.add(noneTitle);
                    } else {
                        logInfoList.addAll(pastLogInfoList);
                    }

                    // updateList can run before onCreateView has built the adapter; the flag is
                    // still cleared.
                    if (logInfoAdapter != null) {
                        // notify the adapter so that it can update the RecyclerView
                        logInfoAdapter.notifyDataSetChanged();
                    }
                    listUpdating = false;
                });
            }).start();
        }
    }
    
    // BroadcastReceiver used to process messages sent from the NLService
    public class LogInfoServiceReceiver extends BroadcastReceiver {
        
        /**
         * Rebuilds only when the action matches, the LOG_INFO_UPDATE extra is present and the
         * fragment is resumed. Broadcasts that arrive while it is not resumed are dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the intent's action
            String action = intent.getAction();
    
            // if the message is from the NLService and the LogInfo has been updated
            if (action != null && action.equals(getConstants().NOTIFICATION_SERVICE_ACTION_STRING) && intent.hasExtra(getConstants().LOG_INFO_UPDATE)) {
                
                // if the fragment is active
                if (isResumed()) {
                    // update the list
                    updateList();
                }
            }
        }
    }
    
}
