package com.galnolor.ledmeknow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.adapter.ScheduleAdapter;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.Schedule;
import com.galnolor.ledmeknow.room.repository.ScheduleRepository;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored Schedules and adds new ones from the FAB. The list, FAB and progress bar appear
 * only when hasPremium() returns 2; for any other value the purchase layout is shown instead.
 */
public class ScheduleFragment extends Fragment {
    
    // FAB used to create new schedules
    // not initialized until the Fragment's view is created
    private FloatingActionButton createFAB;
    
    // the main activity
    // not initialized until the Fragment is attached
    private MainActivity mainActivity;
    
    // RecyclerView Adapter used to fill an instance of a RecyclerView
    // not initialized until the Fragment's view is created
    private ScheduleAdapter scheduleAdapter;
    
    // ArrayList that serves as the Dataset for the Schedule ArrayList
    private final ArrayList<Schedule> scheduleList = new ArrayList<>();
    
    // the RecyclerView
    // not initialized until the Fragment's view is created
    private RecyclerView scheduleRecycler;
    
    // TextView displayed if there are no Schedules to show
    // not initialized until the Fragment's view is created
    private TextView noSchedules;
    
    // the ProgressBar
    // not initialized until the Fragment's view is created
    private ProgressBar progressBar;
    
    // the Repository needed to access the Database from the Activity
    // not initialized until the Fragment's view is created
    private ScheduleRepository scheduleRepository;
    
    // a Button used to upgrade the app
    // not initialized until the Fragment's view is created
    private Button purchaseButton;
    
    // a Layout that holds the Purchase Button and other text information
    // not initialized until the Fragment's view is created
    private LinearLayout purchaseLayout;
    
    // a boolean that is used to know when the list is being updated
    private boolean listUpdating = false;
    
    // method called when the Fragment is attached to the Main Activity
    public void onAttach(Context context) {
        super.onAttach(context);
        
        // associate the activity @param context with the main activity
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            
            // let the activity know that a fragment has been attached
            mainActivity.fragmentAttached(this);
        } else {
            Log.d("ScheduleFragment", "context must be MainActivity");
        }
    }
    
    private Constants getConstants() {
        return mainActivity.getConstants();
    }
    
    // handles clicks on the Purchase Button
    public void onClick(View view) {
        if (view.getId() == R.id.purchaseButton) {
            getConstants().getDonateHelper().purchase();
        }
    }
    
    // create the Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        
        // get a ref to the TextView
        noSchedules = rootView.findViewById(R.id.noSchedules);
        
        // Starts the purchase flow from the button in this layout.
        rootView.findViewById(R.id.purchaseButton).setOnClickListener(v -> {
            getConstants().getDonateHelper().purchase();
        });
        
        // ref to the FAB
        createFAB = rootView.findViewById(R.id.createFAB);
        
        // add a click listener to the FAB that will create a new Schedule immediately
        createFAB.setOnClickListener(v -> {
            // create a new Schedule
            Schedule schedule = new Schedule();
            
            // insert the Schedule into the DB
            scheduleRepository.insertScheduleTask(schedule);
            // The 50 ms wait gives the insert time to land before the list is read again. updateUI
            // false keeps the list on screen without the progress bar. If a load is already
            // running, this refresh is skipped.
            displayDatabaseRecords(50, false);
        });
        
        // instantiate the Database Repository
        scheduleRepository = new ScheduleRepository(mainActivity);
        
        // the RecyclerView Adapter is responsible for displaying each item in the list
        scheduleAdapter = new ScheduleAdapter(mainActivity, scheduleList, scheduleRepository);
        
        // ref to the RecyclerView
        scheduleRecycler = rootView.findViewById(R.id.scheduleRecycler);
        scheduleRecycler.setNestedScrollingEnabled(false);
        // The RecyclerView keeps its own size when items change, so adding a schedule does not
        // re-measure it.
        scheduleRecycler.setHasFixedSize(true);
        
        // the RecyclerView Layout Manager is responsible for measuring and positioning item views within a RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
        scheduleRecycler.setLayoutManager(linearLayoutManager);
        
        // add a line between items
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(scheduleRecycler.getContext(), DividerItemDecoration.VERTICAL);
        scheduleRecycler.addItemDecoration(itemDecoration);
        
        scheduleRecycler.setAdapter(scheduleAdapter);
        
        // used to help determine if FAB should be shown or hidden
        scheduleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            
            // scroll listener for the RecyclerView where FAB will be either shown or hidden
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // get index of first visible item on the screen
                int firstPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                
                // Shows the FAB when item 0 is fully visible or the list moves up more than 10 px
                // in one event. Any downward movement hides it. Upward steps of 0 to 10 px leave
                // it unchanged. findFirstCompletelyVisibleItemPosition returns -1 when no item is
                // fully visible.
                if (firstPos == 0 || dy < -10) {
                    // If at top of list or user scrolled up fast,
                    // show the FAB
                    createFAB.show();
                } else if (dy > 0) {
                    // scrolling down, so hide the FAB
                    createFAB.hide();
                }
            }
        });
        
        // ref to the ProgressBar
        progressBar = rootView.findViewById(R.id.progressBar);
        
        // ref to the LinearLayout that holds the upgrades
        purchaseLayout = rootView.findViewById(R.id.purchaseLayout);
        
        // ref to the Purchase Button
        purchaseButton = rootView.findViewById(R.id.purchaseButton);
        
        // update what to display depending on the app's current Lite/Premium status
        updatePremium();
        
        return rootView;
    }
    
    /**
     * Codes: 0 shows an enabled purchase button; 1 shows a disabled pending button with its
     * background removed; 2 hides the purchase layout and loads every schedule. Any other value
     * keeps the layout visible, leaves the button unchanged and hides the schedules. Every
     * exception is caught, including one from views that do not exist yet.
     */
    public void updatePremium() {
        try {
            int purchase = getConstants().getDonateHelper().hasPremium();
            
            if (purchase == 0) {
                purchaseButton.setText(getConstants().getResourceString(R.string.purchase));
                purchaseButton.setEnabled(true);
            } else if (purchase == 1) {
                purchaseButton.setText(getConstants().getResourceString(R.string.purchase_pending));
                purchaseButton.setEnabled(false);
                purchaseButton.setBackground(null);
            }
            
            // A separate if, so codes 0 and 1 both reach the Lite branch below.
            if (purchase == 2) {
                purchaseLayout.setVisibility(View.GONE);
                
                // app is Premium and all Schedules will be shown
                displayDatabaseRecords(0, true);
            } else {
                purchaseLayout.setVisibility(View.VISIBLE);
                
                // app is Lite so do not show any Schedules
                noSchedules.setVisibility(View.GONE);
                scheduleRecycler.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                createFAB.hide();
            }
        } catch (Exception ignored) {
            // an error occurred checking the Premium status
            // show a toast message unless the language is being changed or the app is not running
            if (!getConstants().getPrefBoolean(Constants.CHANGE_LANGUAGE, false) && getConstants().getPrefBoolean(getConstants().APP_RUNNING, false)) {
                // the app is running and not changing the language
                Toast.makeText(mainActivity, getConstants().getResourceString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    // displays Schedules depending on the wait time
    public void displayDatabaseRecords(final int waitTime, boolean updateUI) {
        // Only one load runs at a time. Calls made during a load are dropped, including the
        // refresh after a FAB insert.
        if (!listUpdating) {
            if (updateUI) {
                // make the progress bar visible
                progressBar.setVisibility(View.VISIBLE);
                
                // hide the FAB
                createFAB.hide();
                
                // hide the RecyclerView
                scheduleRecycler.setVisibility(View.GONE);
            }
            
            listUpdating = true;
            
            // The wait and the database read happen off the UI thread; the list is refilled on it.
            // All view changes go through updateSchedulesComplete.
            new Thread(() -> {
                // take some time for database operations to complete
                try {
                    // waitTime is in milliseconds; 0 reloads at once.
                    Thread.sleep(waitTime);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
                
                // retrieve the schedules from the repository
                List<Schedule> scheduleListParam = scheduleRepository.getAllSchedulesTask();

                mainActivity.runOnUiThread(() -> {
                    // clear the Schedule list as it may have values from previous calls to displayDatabaseRecords()
                    scheduleList.clear();

                    // if the temporary list is not empty
                    if (!scheduleListParam.isEmpty()) {
                        // add the schedules contained the newly list to the main list
                        scheduleList.addAll(scheduleListParam);
                    }

                    updateSchedulesComplete();
                });
            }).start();
        }
    }
    
    /**
     * Runs on the UI thread. It always shows the list and the FAB and hides the progress bar, even
     * when the load was started with updateUI false.
     */
    private void updateSchedulesComplete() {
        mainActivity.runOnUiThread(() -> {
            // notify the adapter so that it can update the RecyclerView
            scheduleAdapter.notifyDataSetChanged();
            
            // Cleared right after the adapter is notified, so the next displayDatabaseRecords call
            // is accepted from here on.
            listUpdating = false;
    
            // unhide the RecyclerView
            scheduleRecycler.setVisibility(View.VISIBLE);
            
            // hide the progress bar as it is not needed any longer
            progressBar.setVisibility(View.GONE);
            
            // unhide the FAB
            createFAB.show();
            
            // if there are no schedules to show
            if (scheduleList.isEmpty()) {
                // show the TextView
                noSchedules.setVisibility(View.VISIBLE);
            } else {
                // hide the TextView
                noSchedules.setVisibility(View.GONE);
            }
        });
    }
    
}
