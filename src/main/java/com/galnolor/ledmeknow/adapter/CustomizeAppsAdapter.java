/*
 * Binds a list of app entries to recycler rows, each showing the app's name, icon, an enabled
 * switch and a color swatch. Binding first clears what a recycled row kept from its last item,
 * then sets the new state and attaches fresh listeners that write changes back through the
 * repository. Tapping the swatch opens a color dialog whose buttons go through updateAppInfoColor,
 * which repaints the swatch and saves the color. Tapping the edit area opens a per-app screen only
 * for premium users and starts a purchase for everyone else. The optional callback runs whenever
 * the color dialog is dismissed.
 */
package com.galnolor.ledmeknow.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.AppInfoObject;
import com.galnolor.ledmeknow.object.ColorDialog;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.AppInfo;
import com.galnolor.ledmeknow.room.repository.AppInfoRepository;

import java.util.List;

public class CustomizeAppsAdapter extends RecyclerView.Adapter<CustomizeAppsAdapter.RowHolder> {

    /**
     * Backing list from the caller; if it is null, getItemCount reports zero rows.
     */
    private final List<AppInfoObject> appInfoObjectList;
    private final MainActivity mainActivity;
    private final AppInfoRepository appInfoRepository;
    /**
     * May be null, so it is checked before use when the color dialog closes.
     */
    private final Constants.AnkerCallback ankerCallback;
    private final Resources resources;

    public CustomizeAppsAdapter(final MainActivity mainActivity,
                                final List<AppInfoObject> appInfoObjectList,
                                final AppInfoRepository appInfoRepository,
                                final Constants.AnkerCallback ankerCallback) {
        this.mainActivity = mainActivity;
        this.resources = mainActivity.getResources();
        this.appInfoObjectList = appInfoObjectList;
        this.appInfoRepository = appInfoRepository;
        this.ankerCallback = ankerCallback;
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @Override
    public RowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customize_app_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, final int position) {
        // Uses the holder's current adapter position, not the position argument. The entry at that
        // index supplies both the shown data and the AppInfo object that the listeners change.
        final int index = holder.getAdapterPosition();
        final AppInfoObject appInfoObject = appInfoObjectList.get(index);
        final AppInfo appInfo = appInfoObject.getAppInfo();

        // Rows are reused, so the old icon and listeners are cleared first. Removing the switch
        // listener before setChecked keeps that programmatic change from writing to the
        // repository.
        holder.icon.setBackground(null);
        holder.icon.setImageBitmap(null);
        holder.icon.setImageDrawable(null);
        holder.colorSwatch.setOnClickListener(null);
        holder.enabledSwitch.setOnCheckedChangeListener(null);

        holder.title.setText(appInfo.getAppName());
        holder.enabledSwitch.setChecked(appInfo.isEnabled());

        final Drawable icon = appInfoObject.getAppIcon();
        if (icon != null) {
            // Bitmap and vector icons become the view background, and adaptive icons are turned
            // into a bitmap. Other drawable types are only logged, so the row shows no icon, and a
            // failure while setting the icon also leaves it empty.
            if (icon instanceof BitmapDrawable || icon instanceof VectorDrawable) {
                try {
                    holder.icon.setBackground(icon);
                } catch (final NullPointerException e) {
                }
            } else if (icon instanceof AdaptiveIconDrawable) {
                try {
                    holder.icon.setImageBitmap(Constants.getBitmapFromDrawable(icon));
                } catch (Exception e) {
                }
            } else {
                Log.d("customize", "icon is not bitmap or adaptive: " + appInfo.getAppName());
                Log.d("customize", "type: " + icon.getClass());
            }
        }

        // Premium users go to the customize screen with this entry and the baseline preview is
        // turned off; others are sent to the purchase flow.
        holder.editAppLayout.setOnClickListener(view -> {
            if (getConstants().getDonateHelper().hasPremiumSimple()) {
                try {
                    mainActivity.navigateToFragment(
                            R.id.nav_customize_app, appInfoObject);
                    mainActivity.baselinePreviewOff();
                } catch (final IllegalArgumentException e) {
                }
            } else {
                getConstants().getDonateHelper().purchase();
            }
        });

        // Passing true paints the swatch from the stored color and does not write to the
        // repository.
        updateAppInfoColor(true, holder, appInfo, appInfo.getColor());

        holder.colorSwatch.setOnClickListener(view -> colorPicker(holder, appInfoObject.getAppInfo()));

        // Each toggle changes the shared AppInfo in place and saves it.
        holder.enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            appInfo.setEnabled(isChecked);
            appInfoRepository.updateAppInfoTask(appInfo);
        });
    }

    @Override
    public int getItemCount() {
        return appInfoObjectList == null ? 0 : appInfoObjectList.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final Switch enabledSwitch;
        final LinearLayout editAppLayout;
        final TextView title;
        final ImageView colorSwatch;

        RowHolder(final View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.enabledSwitch = view.findViewById(R.id.enabledSwitch);
            this.editAppLayout = view.findViewById(R.id.editAppLayout);
            this.icon = view.findViewById(R.id.icon);
            this.colorSwatch = view.findViewById(R.id.colorSwatch);
        }
    }

    /**
     * When initialValue is true, this only repaints the swatch. When it is false, as from the
     * dialog buttons, it also stores the color on appInfo and saves it.
     */
    private void updateAppInfoColor(final boolean initialValue,
                                    final RowHolder holder,
                                    final AppInfo appInfo,
                                    final int color) {
        // A color of 0 means no custom color is set
        if (color == 0) {
            holder.colorSwatch.setBackgroundResource(R.drawable.null_color);
        } else {
            // A non-zero color becomes a swatch with a 1-pixel gray border and a 10 dp corner
            // radius, converted to pixels.
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
            gradientDrawable.setStroke(1, Color.GRAY);
            gradientDrawable.setCornerRadius(getConstants().dpToPixels(10));
            holder.colorSwatch.setBackground(gradientDrawable);

        }

        if (!initialValue) {
            appInfo.setColor(color);
            appInfoRepository.updateAppInfoTask(appInfo);
        }
    }

    /**
     * Builds a new dialog on each tap, preset to the stored color. The positive button saves the
     * selected color, while the neutral button saves 0, which means no custom color.
     */
    private void colorPicker(final RowHolder holder, final AppInfo appInfo) {
        final ColorDialog colorDialog = new ColorDialog(mainActivity);
        final ColorDialog.ColorDialogCallback callback = new ColorDialog.ColorDialogCallback() {
            @Override
            public void positiveClick() {
                updateAppInfoColor(false, holder, appInfo, colorDialog.getSelectedColor());
            }

            @Override
            public void neutralClick() {
                updateAppInfoColor(false, holder, appInfo, 0);
            }
        };

        colorDialog.setTitle(appInfo.getAppName() + " " + resources.getString(R.string.color));
        colorDialog.setColor(appInfo.getColor());
        // The callback is attached as the dismiss listener, so it runs whenever the dialog closes.
        colorDialog.setOnDismissListener(dialog -> {
            if (ankerCallback != null) {
                ankerCallback.performAction();
            }
        });
        colorDialog.setCallback(callback);
        colorDialog.show();
    }

}
