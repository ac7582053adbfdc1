/*
 * Collects a name and feedback text and hands them to an email app. onCreateView keeps the two
 * input fields, and sendFeedback, which this class never calls itself, validates them and sends an
 * ACTION_SEND intent.
 */
package com.galnolor.ledmeknow.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;

public class FeedbackFragment extends Fragment {
    private MainActivity mainActivity;
    private EditText nameView;
    private EditText feedbackContentView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            mainActivity.fragmentAttached(this);
        } else {
            Log.d("FeedbackFragment", "context must be MainActivity");
        }
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment_view = inflater.inflate(R.layout.fragment_feedback, container, false);

        nameView = fragment_view.findViewById(R.id.name);
        feedbackContentView = fragment_view.findViewById(R.id.feedbackContent);
        return fragment_view;
    }

    /**
     * Checks the trimmed name first, then the trimmed text, and shows a toast only for the first
     * one that is empty. Text made only of spaces counts as empty.
     */
    public void sendFeedback() {
        if (nameView.getText().toString().trim().isEmpty()) {
            Toast.makeText(mainActivity, getConstants().getResourceString(R.string.enter_name), Toast.LENGTH_LONG).show();
        } else if (feedbackContentView.getText().toString().trim().isEmpty()) {
            Toast.makeText(mainActivity, getConstants().getResourceString(R.string.provide_feedback), Toast.LENGTH_LONG).show();
        } else {
            // Stays empty if the package lookup fails, so the subject then has no version suffix;
            // otherwise versionName X and version code N give " (vX, N)".
            String version_info = "";
            try {
                PackageInfo package_info = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                if (package_info != null)
                    version_info = " (v" + package_info.versionName + ", " + package_info.getLongVersionCode() + ")";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Intent email_intent = new Intent(Intent.ACTION_SEND);
            email_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@devteam.example"});
            email_intent.setType("plain/text");
            // The subject is the app name, a fixed label and the version suffix.
            email_intent.putExtra(Intent.EXTRA_SUBJECT, getConstants().getAppName() + " Application Feedback" + version_info);
            // The body uses the untrimmed text and name as typed, wrapped in a fixed greeting and
            // sign-off.
            email_intent.putExtra(Intent.EXTRA_TEXT, "Dear Dev Team,\n\n" + feedbackContentView.getText().toString() + "\n\nRegards,\n\n" + nameView.getText().toString());
            startActivity(email_intent);
        }
    }
}
