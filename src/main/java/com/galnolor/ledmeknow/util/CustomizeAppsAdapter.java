/*
 * Lists installed apps in a RecyclerView, one row each with a name, an icon, an enable switch and
 * a colour swatch, and filters the rows by name. Each row edits that app's stored AppInfo.
 * Toggling the switch or choosing a colour in the picker dialog saves the row through
 * AppInfoRepository and sends a package-scoped broadcast on the notification-service action, which
 * NLService's receiver uses to refresh its per-app caches. Rows are drawn from the filtered list,
 * and filtering reads from the full list in both of its branches.
 */
package com.galnolor.ledmeknow.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.object.AppInfoObject;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import java.util.ArrayList;
import java.util.List;

public class CustomizeAppsAdapter extends RecyclerView.Adapter<CustomizeAppsAdapter.RowHolder> implements Filterable {

    /**
     * Source list that the filter searches; notifyFullDataSetChanged replaces it with a copy of
     * the rows currently shown.
     */
    private List<AppInfoObject> appInfoObjectList;
    /**
     * List the rows are bound from and counted against; the constructor points it at the same list
     * object as appInfoObjectList.
     */
    private List<AppInfoObject> appInfoObjectListFiltered;
    /**
     * Action shared with NLService's receiver, which ignores broadcasts carrying any other action.
     */
    private final String notificationServiceActionString = "com.galnolor.ledmeknow.NOTIFICATION_SERVICE";
    private AppInfoRepository appInfoRepository;
    private Context context;

    public CustomizeAppsAdapter(Context context, List<AppInfoObject> appInfoObjectList, AppInfoRepository appInfoRepository) {
        this.context = context;
        this.appInfoObjectList = appInfoObjectList;
        this.appInfoObjectListFiltered = appInfoObjectList;
        this.appInfoRepository = appInfoRepository;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customize_app_row, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, int position) {
        // Reads the holder's current adapter position rather than the position argument, then
        // picks the entry from the filtered list.
        int pos = holder.getAdapterPosition();
        final AppInfoObject appInfoObject = appInfoObjectListFiltered.get(pos);
        final AppInfo appInfo = appInfoObject.getAppInfo();
        holder.title.setText(appInfo.getAppName());
        // Detach the listener of a recycled row so it does not fire for the previous app
        holder.enabledSwitch.setOnCheckedChangeListener(null);
        holder.enabledSwitch.setChecked(appInfo.isEnabled());

        Drawable appIcon = appInfoObject.getAppIcon();
        // A recycled row drops the previous app's icon first.
        holder.icon.setBackground(null);
        holder.icon.setImageDrawable(null);
        // Only two drawable kinds are drawn. A BitmapDrawable is set as the background directly,
        // and an AdaptiveIconDrawable is first drawn into a bitmap. Any other kind leaves the icon
        // blank, as does an exception in either branch.
        if(appIcon != null) {
            if (appIcon instanceof BitmapDrawable) {
                try {
                    holder.icon.setBackground(appIcon);
                } catch (NullPointerException e) {
                }
            } else if (appIcon instanceof AdaptiveIconDrawable) {
                try {
                    Bitmap bitmap = getBitmapFromDrawable(appIcon);
                    holder.icon.setImageBitmap(bitmap);
                } catch (Exception e) {
                }
            }
        }

        // Shows the stored colour on the swatch. This call also writes the AppInfo to the
        // repository and broadcasts its colour, so both happen on every bind.
        updateAppInfoColor(holder, appInfoObject, appInfo.getColor());
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker(holder, appInfoObject);
            }
        });

        // Attached only after setChecked above, so applying the bound state saves and broadcasts
        // nothing. A user toggle updates the shared AppInfo, persists it and tells the service
        // under update_app_enabled.
        holder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appInfo.setEnabled(isChecked);
                appInfoRepository.updateAppInfoTask(appInfo);
                sendEnabledBroadcast(appInfo.getPackageName(), isChecked);
            }
        });
    }

    @Override
    public int getItemCount() { return appInfoObjectListFiltered.size(); }

    /**
     * Draws the drawable into a bitmap at its intrinsic size in ARGB_8888. A drawable without a
     * positive intrinsic width and height makes Bitmap.createBitmap throw, and the bind code
     * catches that.
     */
    @NonNull
    private Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        Bitmap bmp = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bmp);
        // Bounds must be set before drawing, because a drawable's default bounds are empty.
        // Matching the canvas size fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Takes the rows currently shown as the new filter source, so later queries search only those
     * rows.
     */
    public final void notifyFullDataSetChanged() {
        this.appInfoObjectList = new ArrayList<>(appInfoObjectListFiltered);
    }

    /**
     * An empty, null or "-1" code means no custom colour; it shows the null_color drawable and is
     * stored as null. Otherwise a missing '#' is added, so "FF336699" becomes "#FF336699" before
     * Color.parseColor, which throws on a code it cannot parse. The result is saved and broadcast
     * in both cases.
     */
    private void updateAppInfoColor(RowHolder holder, AppInfoObject appInfoObject, String hex) {
        if(hex == null || hex.isEmpty() || hex.equals("-1")) {
            hex = null;
            holder.colorView.setBackgroundResource(R.drawable.null_color);
        } else {
            if(hex.charAt(0) != '#') {
                hex = '#' + hex;
            }
            holder.colorView.setBackgroundColor(Color.parseColor(hex));
        }

        AppInfo appInfo = appInfoObject.getAppInfo();
        appInfo.setColor(hex);
        appInfoRepository.updateAppInfoTask(appInfo);
        sendColorBroadcast(appInfo.getPackageName(), hex);
    }

    /**
     * Tells the service whether notifications from packageName count; setPackage limits delivery
     * to this app.
     */
    private void sendEnabledBroadcast(String packageName, boolean enabled) {
        Intent i = new Intent(notificationServiceActionString);
        i.setPackage(context.getPackageName());
        i.putExtra("update_app_enabled", packageName);
        i.putExtra("enabled", enabled);
        context.sendBroadcast(i);
    }

    /**
     * Sends the normalised code, or null once the colour is cleared, under update_custom_color;
     * the service caches it as given.
     */
    private void sendColorBroadcast(String packageName, String hex) {
        Intent i = new Intent(notificationServiceActionString);
        i.setPackage(context.getPackageName());
        i.putExtra("update_custom_color", packageName);
        i.putExtra("color", hex);
        context.sendBroadcast(i);
    }

    /**
     * Opens a dialog with a colour wheel and a brightness slider for one app. Ok stores the picker
     * state and applies its hex code, Default removes the stored picker state and clears the app's
     * colour, and Cancel changes nothing.
     */
    @SuppressLint("InflateParams")
    private void colorPicker(final RowHolder holder, final AppInfoObject appInfoObject) {
        final String appName = appInfoObject.getAppInfo().getAppName();
        View colorPickerLayout = LayoutInflater.from(context).inflate(R.layout.app_color_dialog, null);
        final ColorPickerView colorPickerView = colorPickerLayout.findViewById(R.id.colorPickerView);
        final BrightnessSlideBar brightnessSlider = colorPickerLayout.findViewById(R.id.brightnessSlide);
        final ImageView colorSwatch = colorPickerLayout.findViewById(R.id.colorSwatch);
        final EditText colorSwatchHex = colorPickerLayout.findViewById(R.id.colorSwatchHex);
        // The hex field only displays the current pick and cannot be edited.
        colorSwatchHex.setEnabled(false);

        // The picker's saved state is keyed by app name, so each app keeps its own remembered
        // colour, which Ok saves and Default clears under the same name.
        colorPickerView.setPreferenceName(appName);
        colorPickerView.attachBrightnessSlider(brightnessSlider);
        // Live preview only: updates the swatch and hex text while the user drags, without saving
        // anything.
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                colorSwatch.setBackgroundColor(envelope.getColor());
                colorSwatchHex.setText((String.format(context.getResources().getString(R.string.color_hex), envelope.getHexCode())));
            }
        });

        new AlertDialog.Builder(context)
                .setTitle(appName + " Color")
                .setView(colorPickerLayout)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ColorPickerPreferenceManager.getInstance(context).saveColorPickerData(colorPickerView);
                        updateAppInfoColor(holder, appInfoObject, colorPickerView.getColorEnvelope().getHexCode());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNeutralButton("Default", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ColorPickerPreferenceManager.getInstance(context).clearSavedColor(appName);
                        updateAppInfoColor(holder, appInfoObject, null);
                    }
                })
                .show();
    }

    @Override
    public Filter getFilter() { return queryFilter; }

    /**
     * As with any Filter, performFiltering runs on a worker thread and publishResults runs on the
     * main thread.
     */
    private Filter queryFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<AppInfoObject> filteredList = new ArrayList<>();

            // A null or empty query keeps every app. Otherwise the query is lowercased and
            // trimmed, then matched as a substring of the lowercased name, so "  mail " matches
            // "My Mail App".
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(appInfoObjectList);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (AppInfoObject appInfoObject : appInfoObjectList) {
                    if (appInfoObject.getAppInfo().getAppName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(appInfoObject);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the filtered list's contents in place, then redraws every row.
            appInfoObjectListFiltered.clear();
            appInfoObjectListFiltered.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    class RowHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        ImageView colorView;
        Switch enabledSwitch;

        RowHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.enabledSwitch = view.findViewById(R.id.enabledSwitch);
            this.icon = view.findViewById(R.id.icon);
            this.colorView = view.findViewById(R.id.colorView);
        }
    }
}
