/*
 * Shows the About screen: the app version, the about and licence texts, an improvements note and a
 * rating button label, most of them formatted with the app name. It needs a MainActivity host,
 * which it registers with on attach and from which it reads its Constants.
 */
package com.galnolor.ledmeknow.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;

public class AboutFragment extends Fragment {

    private MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host is stored and told of the attach; any other host is only
        // logged.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            mainActivity.fragmentAttached(this);
        } else {
            Log.d("AboutFragment", "context must be MainActivity");
        }
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    /**
     * Reads every text through mainActivity, so it needs the MainActivity host stored in onAttach.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Read once and reused by the improvements and rating texts.
        final String appName = getConstants().getAppName();
        try {
            // The version line fills its format with the version name and the long version code;
            // if the package is not found, the stack trace is printed and the view keeps its
            // layout text.
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            ((TextView) view.findViewById(R.id.version)).setText(String.format(getConstants().getResourceString(R.string.version), pInfo.versionName, pInfo.getLongVersionCode()));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        TextView aboutTextView = view.findViewById(R.id.aboutTextView);
        TextView aboutTextViewLicense = view.findViewById(R.id.aboutTextViewLicense);
        // The about text takes the app name, and the licence text is shown as stored.
        aboutTextView.setText(String.format(getConstants().getResourceString(R.string.about_text), getConstants().getAppName()));
        aboutTextViewLicense.setText(getConstants().getResourceString(R.string.about_license));

        ((TextView) view.findViewById(R.id.improvementsDescription)).setText(String.format(getConstants().getResourceString(R.string.improvements), appName));
        ((Button) view.findViewById(R.id.ratingButton)).setText(String.format(getConstants().getResourceString(R.string.rate), appName));
        return view;
    }
}
