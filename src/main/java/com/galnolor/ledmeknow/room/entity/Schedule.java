/*
 * Stores a schedule as a Room row: four flags choose which LED types it switches, and a list of
 * ScheduleDayTime windows, kept in one column by a converter, says on which weekdays and between
 * which times they are on. getNextTriggers works out from the current time whether a window holds
 * now and when that next changes. To do so it builds every window start and end for the coming
 * days and scans them in time order with isOn. ScheduleDayTime keeps times as hour * 100 + minute
 * and days as seven flags, and it can read back the colon-separated export form both classes
 * write.
 */
package com.galnolor.ledmeknow.room.entity;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Room entity for table SCHEDULE. A schedule switches the LED types whose flag is set on during its
 * day/time windows and off outside them.
 */
@Entity(tableName = "SCHEDULE", indices = {@Index(value = "id", unique = true)})
public class Schedule {
    // Column names used by @ColumnInfo; the DAO's SQL spells out the same names.
    public static final String COLUMN_NOTIFICATION_LED   = "notification_led";
    public static final String COLUMN_CHARGING_LED       = "charging_led";
    public static final String COLUMN_FULLY_CHARGED_LED  = "fully_charged_led";
    public static final String COLUMN_LOW_BATTERY_LED    = "low_battery_led";
    public static final String COLUMN_DAY_TIME_LIST      = "day_time_list";

    // Triggers are searched this many days ahead, enough to reach a window a week away.
    private static final int DAYS_AHEAD = 8;

    // Left at 0 for a new schedule so the insert assigns one; rows read back get it through setId.
    @PrimaryKey(autoGenerate = true)
    private int id;
    // All four LED types are switched by default.
    @ColumnInfo(name = COLUMN_NOTIFICATION_LED)     private boolean notificationLED  = true;
    @ColumnInfo(name = COLUMN_CHARGING_LED)         private boolean chargingLED      = true;
    @ColumnInfo(name = COLUMN_FULLY_CHARGED_LED)    private boolean fullyChargedLED  = true;
    @ColumnInfo(name = COLUMN_LOW_BATTERY_LED)      private boolean lowBatteryLED    = true;
    // Stored as one string column through the converter; @NonNull, and the field starts as an
    // empty list, so it is not null by default.
    @TypeConverters(Converters.ScheduleDayTimeListConverter.class)
    @ColumnInfo(name = COLUMN_DAY_TIME_LIST) @NonNull private List<ScheduleDayTime> scheduleDayTimeList = new ArrayList<>();

    // Gives all four flags true and an empty window list.
    public Schedule() {  }

    // The window list must not be null, since the loop walks it. Each window is rebuilt from its
    // export string, so later changes to the caller's windows do not reach this schedule.
    public Schedule(boolean notificationLED, boolean chargingLED, boolean fullyChargedLED, boolean lowBatteryLED,
                    List<ScheduleDayTime> scheduleDayTimeList) {
        this.notificationLED = notificationLED;
        this.chargingLED = chargingLED;
        this.fullyChargedLED = fullyChargedLED;
        this.lowBatteryLED = lowBatteryLED;
        // A copy, so that a copied schedule gets windows of its own.
        for (ScheduleDayTime scheduleDayTime : scheduleDayTimeList)
            this.scheduleDayTimeList.add(new ScheduleDayTime(scheduleDayTime.toExportString()));
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public boolean getNotificationLED() { return notificationLED; }
    public void setNotificationLED(boolean notificationLED) { this.notificationLED = notificationLED; }

    public boolean getChargingLED() { return chargingLED; }
    public void setChargingLED(boolean chargingLED) { this.chargingLED = chargingLED; }

    public boolean getFullyChargedLED() { return fullyChargedLED; }
    public void setFullyChargedLED(boolean fullyChargedLED) { this.fullyChargedLED = fullyChargedLED; }

    public boolean getLowBatteryLED() { return lowBatteryLED; }
    public void setLowBatteryLED(boolean lowBatteryLED) { this.lowBatteryLED = lowBatteryLED; }

    // Returns the live list, not a copy; changes to it change this schedule.
    @NonNull
    public List<ScheduleDayTime> getScheduleDayTimeList() { return scheduleDayTimeList; }

    // Appends without checking for duplicates or completeness; incomplete windows are skipped when
    // triggers are computed.
    public void addScheduleDayTime(ScheduleDayTime scheduleDayTime) { scheduleDayTimeList.add(scheduleDayTime); }

    // ScheduleDayTime does not override equals, so only that very object is removed; an
    // equal-looking copy leaves the list unchanged.
    public void removeScheduleDayTime(ScheduleDayTime scheduleDayTime) { scheduleDayTimeList.remove(scheduleDayTime); }

    /**
     * One entry per LED type, in the order notification, charging, fully charged, low battery.
     * An entry is null when this schedule does not switch that type or has no complete window.
     * Otherwise first is the next time the type is switched (null when that never happens within
     * a week) and second is whether the type is on now.
     */
    public List<Pair<Calendar, Boolean>> getNextTriggers() {
        // nextTrigger depends only on the windows, not the flags, so every enabled type receives
        // the same Pair object.
        List<Pair<Calendar, Boolean>> triggers = new ArrayList<>();
        Pair<Calendar, Boolean> next = nextTrigger(Calendar.getInstance());
        // A type whose flag is off gets null. A type whose flag is on also gets null when
        // nextTrigger returns null because no complete window yields an edge.
        triggers.add(notificationLED ? next : null);
        triggers.add(chargingLED ? next : null);
        triggers.add(fullyChargedLED ? next : null);
        triggers.add(lowBatteryLED ? next : null);
        return triggers;
    }

    // For each complete window and each of the nine dates from today, on the dates whose weekday
    // the window covers, it adds the window's start and end as calendars. It then sorts them and
    // returns the first one after now where isOn differs from the current state, paired with that
    // current state.
    private Pair<Calendar, Boolean> nextTrigger(Calendar now) {
        List<Calendar> edges = new ArrayList<>();
        for (ScheduleDayTime dayTime : scheduleDayTimeList) {
            if (!dayTime.isComplete()) continue;
            // day runs from 0 to DAYS_AHEAD inclusive, which is nine dates starting today.
            for (int day = 0; day <= DAYS_AHEAD; day++) {
                // The start is today at the window's time, shifted forward by day days, and the
                // weekday is checked on that shifted date.
                Calendar start = ScheduleDayTime.hourMinuteToCalendar(dayTime.getStartTime());
                start.add(Calendar.DAY_OF_YEAR, day);
                if (!dayTime.isOn(start.get(Calendar.DAY_OF_WEEK))) continue;
                Calendar end = ScheduleDayTime.hourMinuteToCalendar(dayTime.getEndTime());
                // An end of 0 means the midnight after the start day, so it moves one day further.
                // Example: window 2200 to 0 on day 0 gives a start of today 22:00 and an end of
                // tomorrow 00:00.
                end.add(Calendar.DAY_OF_YEAR, dayTime.getEndTime() == 0 ? day + 1 : day);
                edges.add(start);
                edges.add(end);
            }
        }
        // Reached when no complete window covers any of the nine dates; the caller then gets null.
        if (edges.isEmpty()) return null;
        // Sorted by time so the first edge that flips the state is also the earliest.
        edges.sort(Calendar::compareTo);
        // Example: a window 0900 to 1700 every day with now at 08:00 gives on false, and today's
        // 09:00 edge has isOn true, so the result is (today 09:00, false). At 10:00 the first flip
        // is today 17:00, giving (today 17:00, true). Where one window ends just as another
        // begins, the state stays the same and that edge is skipped.
        boolean on = isOn(now);
        for (Calendar edge : edges) {
            if (edge.after(now) && isOn(edge) != on) return new Pair<>(edge, on);
        }
        // Every future edge keeps the current state. Example: a window from 0 to 0 on all seven
        // days keeps isOn true at every edge, giving (null, true).
        return new Pair<>(null, on);
    }

    // Converts hour * 100 + minute to minutes since midnight, e.g. 1730 becomes 17 * 60 + 30 =
    // 1050.
    private static int minuteOfDay(int hourMinute) {
        return ScheduleDayTime.getHour(hourMinute) * 60 + ScheduleDayTime.getMinute(hourMinute);
    }

    // Whether a complete window holds this moment.
    private boolean isOn(Calendar time) {
        // Seconds and milliseconds are ignored, so the whole minute counts; the edges are built at
        // second 0 anyway.
        int minute = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        for (ScheduleDayTime dayTime : scheduleDayTimeList) {
            // Incomplete windows are skipped, and a window counts only on the weekdays it lists,
            // judged by the moment's own weekday.
            if (!dayTime.isComplete() || !dayTime.isOn(time.get(Calendar.DAY_OF_WEEK))) continue;
            int start = minuteOfDay(dayTime.getStartTime());
            // An end of 0 becomes 1440, so the window runs to the end of the day. The interval is
            // half-open: the end minute itself is outside it.
            int end = dayTime.getEndTime() == 0 ? 24 * 60 : minuteOfDay(dayTime.getEndTime());
            if (minute >= start && minute < end) return true;
        }
        return false;
    }

    /**
     * id:notification:charging:fullyCharged:lowBattery&dayTime~dayTime…, as the import parses it.
     */
    public String toExportString() {
        // The day/time part uses the same converter call that fills the database column.
        return getId() + ":" + getNotificationLED() + ":" + getChargingLED() + ":" + getFullyChargedLED() + ":" +
                getLowBatteryLED() + "&" + Converters.ScheduleDayTimeListConverter.fromScheduleDayTime(getScheduleDayTimeList());
    }

    /**
     * One window: the days it applies to and its start and end time as hour * 100 + minute. -1 is
     * unset, and an end time of 0 is midnight at the end of the day.
     */
    public static class ScheduleDayTime {
        /**
         * A new window applies to all seven days.
         */
        private boolean sunday = true, monday = true, tuesday = true, wednesday = true, thursday = true,
                friday = true, saturday = true;
        /**
         * -1 until set; isComplete needs both times set before a window is used.
         */
        private int startTime = -1, endTime = -1;

        public ScheduleDayTime() {  }

        /**
         * Reads toExportString's form; a malformed string leaves the defaults.
         */
        public ScheduleDayTime(String exportString) {
            // Example: "true:false:true:true:true:true:false:900:1730" splits into nine parts,
            // giving every day but Monday and Saturday, from 09:00 to 17:30. Any other part count
            // returns with every default kept.
            String[] split = exportString.split(":");
            if (split.length != 9) return;
            // The times are parsed first, so a bad number returns before any day flag changes. Day
            // text other than "true" in any letter case reads as false.
            try {
                startTime = Integer.parseInt(split[7]);
                endTime = Integer.parseInt(split[8]);
            } catch (NumberFormatException e) {
                return;
            }
            sunday = Boolean.parseBoolean(split[0]);
            monday = Boolean.parseBoolean(split[1]);
            tuesday = Boolean.parseBoolean(split[2]);
            wednesday = Boolean.parseBoolean(split[3]);
            thursday = Boolean.parseBoolean(split[4]);
            friday = Boolean.parseBoolean(split[5]);
            saturday = Boolean.parseBoolean(split[6]);
        }

        public ScheduleDayTime(boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday,
                               boolean friday, boolean saturday, int startTime, int endTime) {
            this.sunday = sunday;
            this.monday = monday;
            this.tuesday = tuesday;
            this.wednesday = wednesday;
            this.thursday = thursday;
            this.friday = friday;
            this.saturday = saturday;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public boolean isSunday() { return sunday; }
        public void setSunday(boolean sunday) { this.sunday = sunday; }
        public boolean isMonday() { return monday; }
        public void setMonday(boolean monday) { this.monday = monday; }
        public boolean isTuesday() { return tuesday; }
        public void setTuesday(boolean tuesday) { this.tuesday = tuesday; }
        public boolean isWednesday() { return wednesday; }
        public void setWednesday(boolean wednesday) { this.wednesday = wednesday; }
        public boolean isThursday() { return thursday; }
        public void setThursday(boolean thursday) { this.thursday = thursday; }
        public boolean isFriday() { return friday; }
        public void setFriday(boolean friday) { this.friday = friday; }
        public boolean isSaturday() { return saturday; }
        public void setSaturday(boolean saturday) { this.saturday = saturday; }

        public int getStartTime() { return startTime; }
        public void setStartTime(int startTime) { this.startTime = startTime; }
        public int getEndTime() { return endTime; }
        public void setEndTime(int endTime) { this.endTime = endTime; }

        /**
         * Both times must be set; trigger computation skips a window otherwise.
         */
        boolean isComplete() { return startTime != -1 && endTime != -1; }

        // dayOfWeek as Calendar.DAY_OF_WEEK gives it.
        boolean isOn(int dayOfWeek) {
            // Any value other than Sunday through Friday, not only SATURDAY, falls through to the
            // Saturday flag.
            switch (dayOfWeek) {
                case Calendar.SUNDAY: return sunday;
                case Calendar.MONDAY: return monday;
                case Calendar.TUESDAY: return tuesday;
                case Calendar.WEDNESDAY: return wednesday;
                case Calendar.THURSDAY: return thursday;
                case Calendar.FRIDAY: return friday;
                default: return saturday;
            }
        }

        /**
         * Example: 1730 gives hour 17 and getMinute gives 30; -1 gives 0 and -1, so these fit only
         * set times.
         */
        public static int getHour(int hourMinute) { return hourMinute / 100; }

        public static int getMinute(int hourMinute) { return hourMinute % 100; }

        /**
         * Today at that hour and minute.
         */
        public static Calendar hourMinuteToCalendar(int hourMinute) {
            // Calendar.getInstance starts at the current time in the default time zone, so the
            // date part is today.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, getHour(hourMinute));
            calendar.set(Calendar.MINUTE, getMinute(hourMinute));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar;
        }

        /**
         * Inverse of hourMinuteToCalendar for the time of day, e.g. 17:30 gives 1730; seconds are
         * dropped.
         */
        public static int calendarToHourMinute(Calendar calendar) {
            return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        }

        /**
         * sunday:…:saturday:startTime:endTime
         */
        public String toExportString() {
            // Nine fields in the order the String constructor reads them, so a window round-trips
            // through this text.
            return sunday + ":" + monday + ":" + tuesday + ":" + wednesday + ":" + thursday + ":" + friday + ":" +
                    saturday + ":" + startTime + ":" + endTime;
        }
    }
}
