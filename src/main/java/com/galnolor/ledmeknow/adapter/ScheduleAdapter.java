/*
 * Edits a list of schedules, each row holding four LED checkboxes, copy and delete buttons, and a
 * nested list of weekday/time ranges with an add button. Every change is written straight into the
 * bound Schedule and saved through ScheduleRepository; copy and delete go through the repository
 * and then ask MainActivity to reload the list. The inner ScheduleDayTimeListAdapter keeps its own
 * list of a schedule's day/time entries, rebuilt by updateList, which also notifies the outer
 * adapter. Each bind first removes old listeners, then sets widget state, then attaches new
 * listeners, so setting state on a recycled row never fires a listener tied to another schedule.
 */
package com.galnolor.ledmeknow.adapter;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.entity.Schedule;
import com.galnolor.ledmeknow.room.repository.ScheduleRepository;
import com.galnolor.ledmeknow.util.ThemeHelper;
import com.google.android.material.chip.Chip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.RowHolder> {
    private final List<Schedule> scheduleList;
    private final MainActivity mainActivity;
    private final ScheduleRepository scheduleRepository;

    /**
     * The schedule list is stored by reference; MainActivity supplies the dialog context and the
     * Constants helper.
     */
    public ScheduleAdapter(final MainActivity mainActivity, final List<Schedule> scheduleList, final ScheduleRepository scheduleRepository) {
        this.mainActivity = mainActivity;
        this.scheduleList = scheduleList;
        this.scheduleRepository = scheduleRepository;
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_row, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, final int position) {
        // Uses the holder's current adapter position to pick the schedule, as the log adapter
        // does.
        int adapterPosition = holder.getAdapterPosition();
        final Schedule schedule = scheduleList.get(adapterPosition);

        // Null out listeners when recycling the view to prevent the stale listener patterns
        // This will be set below but needs nulling out here
        holder.notificationLED.setOnCheckedChangeListener(null);
        holder.chargingLED.setOnCheckedChangeListener(null);
        holder.fullyChargedLED.setOnCheckedChangeListener(null);
        holder.lowBatteryLED.setOnCheckedChangeListener(null);
        // Detaches the previous nested adapter before a fresh one is attached below.
        holder.scheduleDayTimeListRecycler.setAdapter(null);

        // Null out onClickListeners
        holder.copy.setOnClickListener(null);
        holder.delete.setOnClickListener(null);
        holder.addButton.setOnClickListener(null);

        // Set the state of each LED checkbox
        updateLED(holder, schedule, 0, schedule.getNotificationLED());
        // Listeners are null at this point, so the setChecked calls inside updateLED do not
        // trigger the save listeners; updateLED still saves the schedule itself, once per LED, on
        // every bind.
        updateLED(holder, schedule, 1, schedule.getChargingLED());
        updateLED(holder, schedule, 2, schedule.getFullyChargedLED());
        updateLED(holder, schedule, 3, schedule.getLowBatteryLED());

        // Add onCheckedChangeListeners
        holder.notificationLED.setOnCheckedChangeListener((compoundButton, b) -> {
            // Each LED listener changes the bound Schedule object in place and saves it with the
            // false flag, as the other LED edits do.
            schedule.setNotificationLED(b);
            scheduleRepository.updateScheduleTask(schedule, false);
        });

        holder.chargingLED.setOnCheckedChangeListener((compoundButton, b) -> {
            schedule.setChargingLED(b);
            scheduleRepository.updateScheduleTask(schedule, false);
        });

        holder.fullyChargedLED.setOnCheckedChangeListener((compoundButton, b) -> {
            schedule.setFullyChargedLED(b);
            scheduleRepository.updateScheduleTask(schedule, false);
        });

        holder.lowBatteryLED.setOnCheckedChangeListener((compoundButton, b) -> {
            schedule.setLowBatteryLED(b);
            scheduleRepository.updateScheduleTask(schedule, false);
        });

        // The copy is built from the four LED values and the day/time list, without an id; after
        // the insert request MainActivity reloads the list so the copy can appear.
        holder.copy.setOnClickListener(v -> {
            // Create the copy of the schedule with a unique id (aka don't pass id)
            Schedule newSchedule = new Schedule(schedule.getNotificationLED(), schedule.getChargingLED()
                    , schedule.getFullyChargedLED(), schedule.getLowBatteryLED(), schedule.getScheduleDayTimeList());

            // Insert the schedule
            scheduleRepository.insertScheduleTask(newSchedule);
            mainActivity.updateScheduleList();
        });

        // Delete Button on row should have a pop up asking for confirmation
        holder.delete.setOnClickListener(v -> {
            // Deleting asks for confirmation first; only the positive button touches the
            // repository.
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(mainActivity);
            deleteDialog.setTitle(getConstants().getResourceString(R.string.confirm_delete_schedule_title));
            deleteDialog.setMessage(getConstants().getResourceString(R.string.confirm_delete_schedule_message));

            deleteDialog.setPositiveButton(getConstants().getResourceString(R.string.delete), (dialogInterface, i) -> {
                // Deletes by id, then reloads the list from MainActivity.
                scheduleRepository.deleteScheduleTask(schedule.getId());
                mainActivity.updateScheduleList();
            });

            deleteDialog.setNegativeButton(getConstants().getResourceString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());

            deleteDialog.show();
        });

        // Add the ScheduleDayTimeListAdapter to the scheduleDayTimeListRecycler
        final ScheduleDayTimeListAdapter scheduleDayTimeListAdapter = new ScheduleDayTimeListAdapter(schedule, this);
        // A new nested adapter is made on each bind and given this adapter so its updateList can
        // notify the outer list too.
        holder.scheduleDayTimeListRecycler.setAdapter(scheduleDayTimeListAdapter);

        // addButton adds a new scheduleDayTime to the schedule
        holder.addButton.setOnClickListener(view -> {
            // Appends an empty entry to the schedule, saves it, then rebuilds the nested list so
            // the new row shows.
            Schedule.ScheduleDayTime newScheduleDayTime = new Schedule.ScheduleDayTime();
            schedule.addScheduleDayTime(newScheduleDayTime);
            scheduleRepository.updateScheduleTask(schedule, false);
            scheduleDayTimeListAdapter.updateList();
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return scheduleList == null ? 0 : scheduleList.size();
    }

    /**
     * Non-static so it can use the outer mainActivity, scheduleRepository and getConstants. Its
     * list holds the objects returned by schedule.getScheduleDayTimeList, so listeners that edit
     * an entry change those objects and then save the whole schedule.
     */
    private class ScheduleDayTimeListAdapter extends RecyclerView.Adapter<ScheduleDayTimeListAdapter.RowHolder> {
        private final List<Schedule.ScheduleDayTime> scheduleDayTimeList = new ArrayList<>();
        /**
         * ColorStateList takes the first matching state: the negated state_checked entry matches
         * unchecked chips (transparent), and the second matches checked chips (theme accent
         * colour).
         */
        private final ColorStateList chipColors =
                new ColorStateList(new int[][]
                        {{
                                -android.R.attr.state_checked},
                                {android.R.attr.state_checked
                                }},
                        new int[]{Color.TRANSPARENT
                                , ThemeHelper.getThemeColor(mainActivity.getResources(), ThemeHelper.ColorType.ACCENT)
                        });
        /**
         * Five E letters ask Android's formatter for the narrow weekday form, so chips get short
         * localized labels.
         */
        private final SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEEE", Locale.getDefault());
        /**
         * 12-hour clock without a leading zero; for example 13:05 formats as "1:05 PM".
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        private Schedule schedule;
        private ScheduleAdapter scheduleAdapter;

        /**
         * Fills the list at once, so the first layout already has rows.
         */
        private ScheduleDayTimeListAdapter(final Schedule schedule, final ScheduleAdapter scheduleAdapter) {
            this.schedule = schedule;
            this.scheduleAdapter = scheduleAdapter;
            updateList();
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_day_time_row, parent, false);
            return new RowHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RowHolder holder, final int position) {
            final int adapterPosition = holder.getAdapterPosition();
            // Each entry stores seven weekday flags and start/end times as ints, with -1 meaning
            // not set.
            final Schedule.ScheduleDayTime scheduleDayTime = scheduleDayTimeList.get(adapterPosition);


            // Null out click listeners and checkchangelisteners when recycling the view to prevent the stale listener patterns
            // Cancel-out all the listeners
            holder.delete.setOnClickListener(null);

            holder.startTime.setOnClickListener(null);
            holder.endTime.setOnClickListener(null);

            holder.sunday.setOnCheckedChangeListener(null);
            holder.monday.setOnCheckedChangeListener(null);
            holder.tuesday.setOnCheckedChangeListener(null);
            holder.wednesday.setOnCheckedChangeListener(null);
            holder.thursday.setOnCheckedChangeListener(null);
            holder.friday.setOnCheckedChangeListener(null);
            holder.saturday.setOnCheckedChangeListener(null);

            // Set the state of each day checkbox
            holder.sunday.setChecked(scheduleDayTime.isSunday());
            holder.monday.setChecked(scheduleDayTime.isMonday());
            holder.tuesday.setChecked(scheduleDayTime.isTuesday());
            holder.wednesday.setChecked(scheduleDayTime.isWednesday());
            holder.thursday.setChecked(scheduleDayTime.isThursday());
            holder.friday.setChecked(scheduleDayTime.isFriday());
            holder.saturday.setChecked(scheduleDayTime.isSaturday());

            // Create a calendar
            Calendar calendar = Calendar.getInstance();

            // Set each checkbox text to its respective day of the week
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            // Setting DAY_OF_WEEK moves the calendar to that weekday within its week, so
            // formatting it gives the locale's label for that day.
            holder.sunday.setText(dayOfWeekFormat.format(calendar.getTime()));

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            holder.monday.setText(dayOfWeekFormat.format(calendar.getTime()));

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            holder.tuesday.setText(dayOfWeekFormat.format(calendar.getTime()));

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            holder.wednesday.setText(dayOfWeekFormat.format(calendar.getTime()));

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            holder.thursday.setText(dayOfWeekFormat.format(calendar.getTime()));

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            holder.friday.setText(dayOfWeekFormat.format(calendar.getTime()));

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            holder.saturday.setText(dayOfWeekFormat.format(calendar.getTime()));

            // Default is "Start Time" and "End Time"
            final int startTimeInt = scheduleDayTime.getStartTime();
            final int endTimeInt = scheduleDayTime.getEndTime();
            // A value of -1 shows the "Start Time"/"End Time" placeholder; any other value is
            // turned into a Calendar and formatted with timeFormat.
            holder.startTime.setText(startTimeInt == -1 ? getConstants().getResourceString(R.string.start_time) :
                    timeFormat.format(Schedule.ScheduleDayTime.hourMinuteToCalendar(startTimeInt).getTime()));

            holder.endTime.setText(endTimeInt == -1 ? getConstants().getResourceString(R.string.end_time) :
                    timeFormat.format(Schedule.ScheduleDayTime.hourMinuteToCalendar(endTimeInt).getTime()));

            // An end time of 0 is midnight at the end of the day, so show it as 12 AM+
            if (endTimeInt == 0) {
                holder.endTime.setText(holder.endTime.getText() + "+");
            }

            // Add an onChangedListener to each day checkbox to update the schedule
            holder.sunday.setOnCheckedChangeListener((compoundButton, b) -> {
                // Each day chip changes its flag on the shared entry and saves the whole schedule
                // with the false flag.
                scheduleDayTime.setSunday(b);
                scheduleRepository.updateScheduleTask(schedule, false);
            });

            holder.monday.setOnCheckedChangeListener((compoundButton, b) -> {
                scheduleDayTime.setMonday(b);
                scheduleRepository.updateScheduleTask(schedule, false);
            });

            holder.tuesday.setOnCheckedChangeListener((compoundButton, b) -> {
                scheduleDayTime.setTuesday(b);
                scheduleRepository.updateScheduleTask(schedule, false);
            });

            holder.wednesday.setOnCheckedChangeListener((compoundButton, b) -> {
                scheduleDayTime.setWednesday(b);
                scheduleRepository.updateScheduleTask(schedule, false);
            });

            holder.thursday.setOnCheckedChangeListener((compoundButton, b) -> {
                scheduleDayTime.setThursday(b);
                scheduleRepository.updateScheduleTask(schedule, false);
            });

            holder.friday.setOnCheckedChangeListener((compoundButton, b) -> {
                scheduleDayTime.setFriday(b);
                scheduleRepository.updateScheduleTask(schedule, false);
            });

            holder.saturday.setOnCheckedChangeListener((compoundButton, b) -> {
                scheduleDayTime.setSaturday(b);
                scheduleRepository.updateScheduleTask(schedule, false);
            });

            // Both time buttons open the same picker; the boolean selects start (true) or end
            // (false).
            holder.startTime.setOnClickListener(view -> showTimePicker(scheduleDayTime, holder, true));

            holder.endTime.setOnClickListener(view -> showTimePicker(scheduleDayTime, holder, false));

            // delete button removes a schedule day time from the schedule type
            holder.delete.setOnClickListener(view -> {
                // List.remove(Object) drops the first element equal to this entry from the local
                // list, and the schedule removes it from its own list; after the save with the
                // true flag, updateList rebuilds the local list from the schedule and notifies
                // both adapters.
                scheduleDayTimeList.remove(scheduleDayTime);
                schedule.removeScheduleDayTime(scheduleDayTime);

                scheduleRepository.updateScheduleTask(schedule, true);
                updateList();
            });
        }

        // TimePickerDialog
        private void showTimePicker(Schedule.ScheduleDayTime scheduleDayTime, RowHolder rowHolder, boolean start) {
            // Opens a 12-hour TimePickerDialog preset to the stored time, checks the picked time
            // against the other end of the range, then shows and saves it. Start and end are read
            // once when the dialog opens, and an invalid pick reopens a fresh dialog that reads
            // them again.
            Calendar calendar = Calendar.getInstance();
            int startTime = scheduleDayTime.getStartTime();
            int endTime = scheduleDayTime.getEndTime();
            int hour;
            int minute;
            // Chooses which stored value presets the dialog.
            int timeInt = start ? startTime : endTime;

            // For an unset value (-1) the calendar keeps the current clock time, so the picker
            // opens at now.
            if (timeInt != -1) {
                calendar.set(Calendar.HOUR_OF_DAY, Schedule.ScheduleDayTime.getHour(timeInt));
                calendar.set(Calendar.MINUTE, Schedule.ScheduleDayTime.getMinute(timeInt));
            }

            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);

            // Open a timepicker
            TimePickerDialog tpd = new TimePickerDialog(mainActivity, (timePicker, hourOfDay, minuteOfHour) -> {
                // Both calendars carry today's date, so only hour and minute set the order; both
                // have their seconds set to zero, so equal times compare equal.
                Calendar currentTime = Calendar.getInstance();
                Calendar thenTime = Calendar.getInstance();
                currentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                currentTime.set(Calendar.MINUTE, minuteOfHour);
                currentTime.set(Calendar.SECOND, 0);
                currentTime.set(Calendar.MILLISECOND, 0);
                thenTime.set(Calendar.SECOND, 0);
                thenTime.set(Calendar.MILLISECOND, 0);

                // Start time must not be after end time, unless end time is midnight
                if (start) {
                    // With no end time set, any start time is accepted.
                    if (endTime != -1) {
                        // Set thenTime to the endTime
                        thenTime.set(Calendar.HOUR_OF_DAY, Schedule.ScheduleDayTime.getHour(endTime));
                        thenTime.set(Calendar.MINUTE, Schedule.ScheduleDayTime.getMinute(endTime));

                        // Example: stored end 9:00, picked start 10:30 is after it and is
                        // rejected. A stored end of 0 (midnight) accepts every start.
                        if (currentTime.after(thenTime) && endTime != 0) {
                            // Toast the error
                            Toast.makeText(mainActivity, getConstants().getResourceString(R.string.start_before_end), Toast.LENGTH_LONG).show();
                            // Shows the picker again for the same field and drops this pick
                            // without saving.
                            showTimePicker(scheduleDayTime, rowHolder, true);
                            return;
                        }
                    }
                }
                // End time must not be before start time, unless it is midnight
                else {
                    // With no start time set, any end time is accepted.
                    if (startTime != -1) {
                        // Set thenTime to the startTime
                        thenTime.set(Calendar.HOUR_OF_DAY, Schedule.ScheduleDayTime.getHour(startTime));
                        thenTime.set(Calendar.MINUTE, Schedule.ScheduleDayTime.getMinute(startTime));

                        // Example: start 22:00, picked end 21:00 is rejected, but a picked end of
                        // 00:00 is accepted because it means midnight at the end of the day.
                        if (currentTime.before(thenTime) && !(hourOfDay == 0 && minuteOfHour == 0)) {
                            // Toast the error
                            Toast.makeText(mainActivity, getConstants().getResourceString(R.string.end_before_start), Toast.LENGTH_LONG).show();
                            showTimePicker(scheduleDayTime, rowHolder, false);
                            return;
                        }
                    }
                }

                // Create "Text" with correct time for TextView and convert to int and
                // then set the text for the TextView
                if (start) {
                    // The button text comes from the picked Calendar, and the stored value is the
                    // int made from it by calendarToHourMinute.
                    rowHolder.startTime.setText(timeFormat.format(currentTime.getTime()));
                    scheduleDayTime.setStartTime(Schedule.ScheduleDayTime.calendarToHourMinute(currentTime));
                } else {
                    rowHolder.endTime.setText(timeFormat.format(currentTime.getTime()));
                    scheduleDayTime.setEndTime(Schedule.ScheduleDayTime.calendarToHourMinute(currentTime));

                    // An end time of 0 is midnight at the end of the day, so show it as 12 AM+
                    if (scheduleDayTime.getEndTime() == 0) {
                        rowHolder.endTime.setText(rowHolder.endTime.getText() + "+");
                    }
                }

                // Save the new time
                scheduleRepository.updateScheduleTask(schedule, start);
            }, hour, minute, false); // 12 hour time

            tpd.show();
        }

        @Override
        public int getItemCount() {
            // Returns the size of the local list, which is zero when it is empty.
            return scheduleDayTimeList.isEmpty() ? 0 : scheduleDayTimeList.size();
        }

        // updates the list of schedule day times in the schedule
        private void updateList() {
            // Rebuilds the local list from the schedule's current list and redraws every nested
            // row.
            scheduleDayTimeList.clear();
            scheduleDayTimeList.addAll(schedule.getScheduleDayTimeList());
            this.notifyDataSetChanged();

            // Also update the scheduleAdapter
            try {
                // The first call comes from the constructor inside the outer onBindViewHolder,
                // where RecyclerView may throw if notified during layout; the catch discards any
                // such exception.
                scheduleAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {
                // Pass if the caller won't let us notify :(
            }
        }

        /**
         * Non-static so it can read chipColors; the chip colours are set once per holder, not on
         * each bind.
         */
        class RowHolder extends RecyclerView.ViewHolder {
            final ImageButton delete;
            final Button startTime, endTime;
            final Chip sunday, monday, tuesday, wednesday, thursday, friday, saturday;

            RowHolder(final View itemView) {
                super(itemView);

                delete = itemView.findViewById(R.id.delete);
                startTime = itemView.findViewById(R.id.startTimeButton);
                endTime = itemView.findViewById(R.id.endTimeButton);
                sunday = itemView.findViewById(R.id.sunday);
                monday = itemView.findViewById(R.id.monday);
                tuesday = itemView.findViewById(R.id.tuesday);
                wednesday = itemView.findViewById(R.id.wednesday);
                thursday = itemView.findViewById(R.id.thursday);
                friday = itemView.findViewById(R.id.friday);
                saturday = itemView.findViewById(R.id.saturday);

                // Set the button colors
                sunday.setChipBackgroundColor(chipColors);
                monday.setChipBackgroundColor(chipColors);
                tuesday.setChipBackgroundColor(chipColors);
                wednesday.setChipBackgroundColor(chipColors);
                thursday.setChipBackgroundColor(chipColors);
                friday.setChipBackgroundColor(chipColors);
                saturday.setChipBackgroundColor(chipColors);
            }
        }
    }

    /**
     * Non-static so it can use mainActivity for the layout manager. The nested list is set up once
     * per holder, with no nested scrolling, a fixed size, a vertical layout and one divider; doing
     * this on bind would add a new divider decoration every time.
     */
    class RowHolder extends RecyclerView.ViewHolder {
        final CheckBox notificationLED, chargingLED, fullyChargedLED, lowBatteryLED;
        final ImageButton copy, delete;
        final RecyclerView scheduleDayTimeListRecycler;
        final Button addButton;

        RowHolder(final View itemView) {
            super(itemView);

            notificationLED = itemView.findViewById(R.id.notificationLED);
            chargingLED = itemView.findViewById(R.id.chargingLED);
            fullyChargedLED = itemView.findViewById(R.id.fullyChargedLED);
            lowBatteryLED = itemView.findViewById(R.id.lowBatteryLED);
            copy = itemView.findViewById(R.id.copy);
            delete = itemView.findViewById(R.id.delete);
            scheduleDayTimeListRecycler = itemView.findViewById(R.id.scheduleDayTimeListRecycler);
            addButton = itemView.findViewById(R.id.addButton);

            scheduleDayTimeListRecycler.setNestedScrollingEnabled(false);
            scheduleDayTimeListRecycler.setHasFixedSize(true);
            scheduleDayTimeListRecycler.setLayoutManager(new LinearLayoutManager(mainActivity));
            scheduleDayTimeListRecycler.addItemDecoration(new DividerItemDecoration(scheduleDayTimeListRecycler.getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    /**
     * Maps ledType 0 to 3 onto the notification, charging, fully charged and low battery LEDs,
     * setting both the checkbox and the schedule field to the given state; any other ledType
     * changes nothing but still saves. Only onBindViewHolder calls it, passing each schedule's own
     * values, so the save writes back the same values it read.
     */
    private void updateLED(final RowHolder holder, final Schedule schedule, final int ledType, boolean state) {
        switch (ledType) {
            case 0: {
                holder.notificationLED.setChecked(state);
                schedule.setNotificationLED(state);
                break;
            }
            case 1: {
                holder.chargingLED.setChecked(state);
                schedule.setChargingLED(state);
                break;
            }
            case 2: {
                holder.fullyChargedLED.setChecked(state);
                schedule.setFullyChargedLED(state);
                break;
            }
            case 3: {
                holder.lowBatteryLED.setChecked(state);
                schedule.setLowBatteryLED(state);
                break;
            }
        }

        // Save the schedule
        scheduleRepository.updateScheduleTask(schedule, false);
    }
}
