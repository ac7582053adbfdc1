/*
 * Provides a search card for the app list. The inflated search field forwards every text change
 * and submission to a QueryCallback. An expand button slides open or closed an options area
 * holding the system-app and disabled-app rows. toggleEnabled lets the owner lock or unlock these
 * controls together.
 */
package com.galnolor.ledmeknow.object;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.util.AnimationHelper;

public class CustomAppSearchCard extends RelativeLayout {

    private final LinearLayout showSystemAppsLayout;
    private final LinearLayout showDisabledAppsLayout;
    private final LinearLayout expandedLayout;
    private final SearchView appSearch;
    private final ImageView expandButton;
    private Constants.QueryCallback queryCallback;
    /**
     * Records the search field's last applied state, so toggleEnabled rewrites the input type only
     * when it changes. It starts true, so a first call with enabled true leaves the field alone.
     */
    private boolean appSearchEnabled = true;

    public CustomAppSearchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        inflater.inflate(R.layout.custom_app_search_card, this, true);
        appSearch = findViewById(R.id.appSearch);
        appSearch.setFocusable(false);
        appSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submit and change both run the same query, so results follow each keystroke.
            // Returning false leaves SearchView's default handling in place.
            @Override
            public boolean onQueryTextSubmit(String query) {
                queryApp(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                queryApp(newText);
                return false;
            }
        });

        expandButton = findViewById(R.id.expandButton);
        expandedLayout = findViewById(R.id.expandedLayout);
        showSystemAppsLayout = findViewById(R.id.showSystemAppsLayout);
        showDisabledAppsLayout = findViewById(R.id.showDisabledAppsLayout);
        expandButton.setOnClickListener(v -> {
            // The options area's visibility decides the direction. When it is open, the arrow
            // turns to -180 degrees over 200 ms and the area collapses; otherwise the arrow turns
            // back to 0 and the area expands.
            boolean isExpanded = expandedLayout.getVisibility() == View.VISIBLE;
            if (isExpanded) {
                expandButton.animate().setDuration(200).rotation(-180).start();
                AnimationHelper.collapse(expandedLayout);
            } else {
                expandButton.animate().setDuration(200).rotation(0).start();
                AnimationHelper.expand(expandedLayout);
            }
        });
    }

    public void setQueryCallback(Constants.QueryCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    /**
     * With toggleSearch false, only the buttons and rows change. With it true, the search field is
     * switched as well, but only if its state differs from appSearchEnabled.
     */
    public void toggleEnabled(boolean enabled, boolean toggleSearch) {
        if (toggleSearch) {
            if (enabled != appSearchEnabled) {
                appSearchEnabled = enabled;
                appSearch.clearFocus();
                if (enabled) {
                    appSearch.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_CLASS_TEXT);
                } else {
                    // TYPE_NULL stops text entry from the keyboard. The enabled branch restores a
                    // plain text type with suggestions off.
                    appSearch.setInputType(InputType.TYPE_NULL);
                }
            }
        }
        expandButton.setEnabled(enabled);
        showSystemAppsLayout.setEnabled(enabled);
        showDisabledAppsLayout.setEnabled(enabled);
    }

    private void queryApp(String queryString) {
        // With no callback set, queries are dropped silently.
        if (queryCallback != null) queryCallback.performAction(queryString);
    }
}
