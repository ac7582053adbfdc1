/*
 * Shows the saved contact styles to premium users and a purchase panel to everyone else.
 * onCreateView wires the views and calls updatePremium, which reads the premium state and either
 * hides the panel and loads the list or hides the list. displayDatabaseRecords reads all styles on
 * a worker thread after an optional delay and refills contactStyleList on the UI thread.
 * updateContactListComplete then refreshes the adapter and sets which views are visible. The
 * listUpdating flag stops two loads from overlapping, and the FAB inserts a blank style and then
 * reloads.
 */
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.adapter.CustomizeContactsAdapter;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.ContactStyle;
import com.galnolor.ledmeknow.room.repository.ContactStyleRepository;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class CustomizeContactsListFragment extends Fragment {
    /**
     * Set only when the host is MainActivity; the constants, repository and adapter are all built
     * from it.
     */
    private MainActivity mainActivity;

    /**
     * The adapter reads this list by reference, so it is only changed in place and on the UI
     * thread, and each change is followed by notifyDataSetChanged.
     */
    private final ArrayList<ContactStyle> contactStyleList = new ArrayList<>();
    private CustomizeContactsAdapter customizeContactsAdapter;
    private ContactStyleRepository contactStyleRepository;
    /**
     * Set before the worker thread starts and cleared once the list has been refilled.
     */
    private boolean listUpdating = false;

    private ProgressBar progressBar;
    private LinearLayout purchaseLayout;
    private Button purchaseButton;
    private RecyclerView customizeContactsRecycler;
    private FloatingActionButton createFAB;
    private TextView noStyles;

    /**
     * Hands this fragment to MainActivity.fragmentAttached; any other host is only logged and
     * leaves mainActivity null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            mainActivity.fragmentAttached(this);
        } else {
            Log.d("CustomContactsFragment", "context must be MainActivity");
        }
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment_view = inflater.inflate(R.layout.fragment_customize_contacts_list, container, false);

        noStyles = fragment_view.findViewById(R.id.noStyles);
        Button purchase_button = fragment_view.findViewById(R.id.purchaseButton);
        // This finds the same view as the purchaseButton field assigned below; a click starts the
        // donation purchase.
        purchase_button.setOnClickListener(view -> getConstants().getDonateHelper().purchase());
        createFAB = fragment_view.findViewById(R.id.createFAB);
        // Inserts a new default style, then reloads after a 50 ms pause with showProgress false,
        // so the list stays on screen while it refreshes.
        createFAB.setOnClickListener(view -> {
            ContactStyle style = new ContactStyle();
            contactStyleRepository.insertContactStyleTask(style);
            displayDatabaseRecords(50, false);
        });
        // The FAB listener above reads this field only when it is clicked, which is after this
        // assignment.
        contactStyleRepository = new ContactStyleRepository(mainActivity);

        customizeContactsAdapter = new CustomizeContactsAdapter(mainActivity, contactStyleList, contactStyleRepository);
        customizeContactsRecycler = fragment_view.findViewById(R.id.customizeContactsRecycler);
        // control scrolling of Recycler relative to main view, this Recycler won't scroll on its own
        customizeContactsRecycler.setNestedScrollingEnabled(false);
        customizeContactsRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
        customizeContactsRecycler.setLayoutManager(linearLayoutManager);
        customizeContactsRecycler.addItemDecoration(new DividerItemDecoration(customizeContactsRecycler.getContext(), DividerItemDecoration.VERTICAL));

        // set adapter for customizeContactsRecycler
        customizeContactsRecycler.setAdapter(customizeContactsAdapter);
        customizeContactsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Shows the button when the top item is fully in view or on an upward scroll of
                // more than 10 px, and hides it on any downward scroll. An upward scroll of 1 to
                // 10 px changes nothing.
                if ((linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) || (dy < -10))
                    createFAB.show();
                else if (dy > 0)
                    createFAB.hide();
            }
        });
        progressBar = fragment_view.findViewById(R.id.progressBar);

        purchaseLayout = fragment_view.findViewById(R.id.purchaseLayout);
        purchaseButton = fragment_view.findViewById(R.id.purchaseButton);

        // Chooses between the purchase panel and the list before the view is returned.
        updatePremium();

        return fragment_view;
    }

    // starts the donation purchase process
    public void onClick(View view) {
        if (view.getId() == R.id.purchaseButton)
            getConstants().getDonateHelper().purchase();
    }

    /**
     * hasPremium 0 gives an enabled purchase button, 1 a disabled pending button with no
     * background, and 2 hides the panel and loads the list with the spinner. Any value other than
     * 2 keeps the panel and hides the list. Values outside 0 to 2 leave the button text as it was.
     */
    public void updatePremium() {
        try {
            int has_premium = getConstants().getDonateHelper().hasPremium();

            if (has_premium == 0) {
                purchaseButton.setText(getConstants().getResourceString(R.string.purchase));
                purchaseButton.setEnabled(true);
            } else if (has_premium == 1) {
                purchaseButton.setText(getConstants().getResourceString(R.string.purchase_pending));
                purchaseButton.setEnabled(false);
                purchaseButton.setBackground(null);
            }

            if (has_premium == 2) {
                purchaseLayout.setVisibility(View.GONE);
                displayDatabaseRecords(0, true);
            } else {
                purchaseLayout.setVisibility(View.VISIBLE);
                // hide main layout contents when user needs to purchase
                noStyles.setVisibility(View.GONE);
                customizeContactsRecycler.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                createFAB.hide();
            }
        } catch (Exception e) {
            // A failure is silent unless the app is running and no language change is in progress;
            // only then is the retry toast shown.
            if ((!getConstants().getPrefBoolean(Constants.CHANGE_LANGUAGE, false)) && (getConstants().getPrefBoolean(getConstants().APP_RUNNING, false))) {
                Toast.makeText(mainActivity, getConstants().getResourceString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Calls made while a load is running are dropped, not queued. waitMillis delays the read, for
     * example 50 from the FAB or 0 from updatePremium. showProgress swaps the list for the spinner
     * until the load ends.
     */
    public void displayDatabaseRecords(final int waitMillis, boolean showProgress) {
        if (!listUpdating) {
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
                createFAB.hide();
                customizeContactsRecycler.setVisibility(View.GONE);
            }
            listUpdating = true;
            // The repository is read on a background thread. contactStyleList is cleared and
            // refilled on the UI thread, where the adapter reads it.
            Thread thread = new Thread(() -> {
                try {
                    // An interrupt only cuts the wait short; the read still happens.
                    Thread.sleep(waitMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                List<ContactStyle> list = contactStyleRepository.getAllContactStyleTask();
                mainActivity.runOnUiThread(() -> {
                    contactStyleList.clear();
                    // An empty result leaves the list cleared, and updateContactListComplete then
                    // shows the no-styles message.
                    if (!list.isEmpty())
                        contactStyleList.addAll(list);
                    updateContactListComplete();
                });
            });
            thread.start();
        }
    }

    private void updateContactListComplete() {
        // When called from displayDatabaseRecords this code is already on the UI thread, so
        // runOnUiThread runs it at once rather than posting it.
        mainActivity.runOnUiThread(() -> {
            customizeContactsAdapter.notifyDataSetChanged();
            // Cleared here so that the next displayDatabaseRecords call is accepted.
            listUpdating = false;

            // show the list whether or not progress was shown
            customizeContactsRecycler.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            createFAB.show();
            if (contactStyleList.isEmpty())
                noStyles.setVisibility(View.VISIBLE);
            else
                noStyles.setVisibility(View.GONE);
        });
    }
}
