/*
 * Shows log entries in a RecyclerView as two kinds of row: entries whose uid key is "TITLE" become
 * heading rows, and all others become timestamped detail rows. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it from
 * the same list. The list is stored by reference, so changes made to it elsewhere show here once
 * the adapter is notified. Errors while binding are caught, and a toast is shown only when the
 * stored preferences say the app is running and no language change is in progress.
 */
package com.galnolor.ledmeknow.adapter;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.LogInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LogInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<LogInfo> logInfoList;
    private final MainActivity mainActivity;
    /**
     * Pattern gives abbreviated weekday and month, day, a two-digit year after a literal
     * apostrophe (the doubled quote escapes it), 12-hour time with milliseconds, the AM/PM marker
     * and the zone name, all in the device locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd ''yy - hh:mm:ss.SSS a z", Locale.getDefault());

    public LogInfoAdapter(List<LogInfo> logInfoList, final MainActivity mainActivity) {
        this.logInfoList = logInfoList;
        this.mainActivity = mainActivity;

        // Add time zone
        sdf.setTimeZone(TimeZone.getDefault());
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a detail row and 1 is a title row, matching getItemViewType; any other
        // value throws.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.log_info_row, parent, false);
                return new LogInfoRowHolder(view);
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.log_info_row_title, parent, false);
                return new TitleRowHolder(view);
            }
            default:
                throw new IllegalArgumentException("viewType is illegal in LogInfoAdapter");
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // A null entry, a null uid key or an out-of-range position lands in the catch and falls
        // through to type 0, so such rows are drawn as detail rows.
        try {
            return logInfoList.get(position).getUidKey().equals("TITLE") ? 1 : 0;
        } catch (NullPointerException | IndexOutOfBoundsException ignored) {
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Reads the entry at the holder's current adapter position rather than the position
        // parameter.
        final int adapterPosition = holder.getAdapterPosition();
        final LogInfo logInfo = logInfoList.get(adapterPosition);

        try {
            switch (getItemViewType(adapterPosition)) {
                default:
                case 0: {
                    ((LogInfoRowHolder) holder).time.setText(sdf.format(logInfo.getTimestamp()));
                    ((LogInfoRowHolder) holder).appName.setText(logInfo.getDetails());
                    break;
                }
                // Rows are recycled, so each bind sets weight, underline and size explicitly: it
                // starts with the bold, underlined 16sp style and switches back to normal, plain
                // 14sp for any title that is not the current log.
                case 1: {
                    ((TitleRowHolder) holder).title.setText(logInfo.getDetails());
                    ((TitleRowHolder) holder).title.setTypeface(null, Typeface.BOLD);
                    ((TitleRowHolder) holder).title.setPaintFlags(((TitleRowHolder) holder).title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    ((TitleRowHolder) holder).title.setTextSize(16f);

                    // If this is not the current log, use the normal style
                    if (!logInfo.isCurrent()) {
                        ((TitleRowHolder) holder).title.setTypeface(null, Typeface.NORMAL);
                        ((TitleRowHolder) holder).title.setPaintFlags(((TitleRowHolder) holder).title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        ((TitleRowHolder) holder).title.setTextSize(14f);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // If the system is changing the language or the app isn't running, don't toast
            if (!getConstants().getPrefBoolean(Constants.CHANGE_LANGUAGE, false)
                    && getConstants().getPrefBoolean(getConstants().APP_RUNNING, false)) {
                e.printStackTrace();
                Toast.makeText(mainActivity, getConstants().getResourceString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return logInfoList == null ? 0 : logInfoList.size();
    }

    static class LogInfoRowHolder extends RecyclerView.ViewHolder {
        final TextView time, appName;

        LogInfoRowHolder(final View itemView) {
            super(itemView);

            time = itemView.findViewById(R.id.time);
            // The time text is underlined once when the holder is created; binding never clears
            // it.
            time.setPaintFlags(time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            appName = itemView.findViewById(R.id.appName);
        }
    }

    static class TitleRowHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleRowHolder(final View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            // Bind then keeps or removes this underline depending on whether the title is the
            // current log.
            title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
