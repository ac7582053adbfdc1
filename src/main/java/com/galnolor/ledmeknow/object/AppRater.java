/*
 * Decides, each time it is constructed, whether to ask the user for a rating. It uses a launch
 * counter and a first-launch time kept in preferences through the activity's Constants. The
 * dialog's buttons either postpone the prompt, turn it off for good, or hand off to the activity's
 * rate handler. Each construction counts as one launch.
 */
package com.galnolor.ledmeknow.object;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;

public class AppRater {

    private MainActivity mainActivity;

    public AppRater(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // Once the user has chosen never, the counter and the date are no longer updated.
        if (getConstants().getPrefBoolean(getConstants().RATE_DONT_SHOW_AGAIN, false)) {
            return;
        }
        long launchCount = getConstants().getPrefLong(getConstants().LAUNCH_COUNT);
        launchCount++;
        // Capping at 5 keeps the stored count small while still passing the >= 5 check on every
        // later launch.
        if (launchCount > 5) {
            launchCount = 5;
        }
        getConstants().putPrefLong(getConstants().LAUNCH_COUNT, launchCount);
        long dateFirstLaunch = getConstants().getPrefLong(getConstants().LAUNCH_DATE);
        // A stored 0 is read as no first launch recorded yet, so the time is written only once.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            getConstants().putPrefLong(getConstants().LAUNCH_DATE, dateFirstLaunch);
        }
        if (launchCount >= 5) {
            // The prompt needs both five launches and at least one hour (3600000 ms) since the
            // first recorded launch.
            if (System.currentTimeMillis() >= dateFirstLaunch +
                    3600000) {
                showRateDialog();
            }
        }
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater ll = LayoutInflater.from(mainActivity);
        View view = ll.inflate(R.layout.rate_dialog, null);
        builder.setView(view)
                .setCancelable(false)
                .setTitle(String.format(getConstants().getResourceString(R.string.rate), getConstants().getAppName()))
                .setPositiveButton(getConstants().getResourceString(R.string.remind_me), (dialog, which) -> {
                    // Setting -2 means seven more constructions (-1, 0, … 5) before the count
                    // reaches 5 again. The first-launch date is not reset, so only the count
                    // delays the next prompt.
                    getConstants().putPrefLong(getConstants().LAUNCH_COUNT, -2L);
                    dialog.dismiss();
                })
                .setNeutralButton(getConstants().getResourceString(R.string.never), (dialog, which) -> {
                    getConstants().updateBoolean(getConstants().RATE_DONT_SHOW_AGAIN, true, mainActivity
                    );
                    dialog.dismiss();
                });
        AlertDialog ratingDialog = builder.show();
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        // Any touch-down on the stars dismisses the dialog and calls the activity's rate handler.
        // Returning false leaves the event to the rating bar.
        ratingBar.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                ratingDialog.dismiss();
                mainActivity.rateButtonClick(v);
            }
            return false;
        });
        Button ratingButton = view.findViewById(R.id.ratingButton);
        ratingButton.setText(String.format(getConstants().getResourceString(R.string.rate), getConstants().getAppName()));
        ratingButton.setOnClickListener(v -> {
            ratingDialog.dismiss();
            mainActivity.rateButtonClick(v);
        });
    }

}
