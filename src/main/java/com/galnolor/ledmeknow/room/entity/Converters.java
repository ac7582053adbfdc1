/*
 * Holds the Room type converters. DateConverter maps a Date to its epoch milliseconds and back,
 * passing null through unchanged. ScheduleDayTimeListConverter stores a list of
 * Schedule.ScheduleDayTime as a single string. Each element is written with toExportString() and
 * joined by "~", and each piece is read back through the ScheduleDayTime(String) constructor.
 */
package com.galnolor.ledmeknow.room.entity;

import androidx.room.TypeConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Converters {
    public static class DateConverter {
        @TypeConverter
        public static Date toDate(Long dateLong) { return dateLong == null ? null : new Date(dateLong); }

        @TypeConverter
        public static Long fromDate(Date date) { return date == null ? null : date.getTime(); }
    }

    public static class ScheduleDayTimeListConverter {
        @TypeConverter
        public static List<Schedule.ScheduleDayTime> toScheduleDayTime(String scheduleDayTimeListString) {
            List<Schedule.ScheduleDayTime> scheduleDayTimeList = new ArrayList<>();
            // "~" is the element separator, so an element's export string containing "~" would be
            // split into two entries. A null column value makes split throw.
            String[] splits = scheduleDayTimeListString.split("~");
            // An empty list is stored as "", which splits into one empty string and no entry.
            for(String split : splits) if(!split.isEmpty()) scheduleDayTimeList.add(new Schedule.ScheduleDayTime(split));
            return scheduleDayTimeList;
        }

        @TypeConverter
        public static String fromScheduleDayTime(List<Schedule.ScheduleDayTime> scheduleDayTimeList) {
            StringBuilder stringBuilder = new StringBuilder();
            for(Schedule.ScheduleDayTime scheduleDayTime : scheduleDayTimeList) {
                stringBuilder.append(scheduleDayTime.toExportString()).append("~");
            }
            // Removes the trailing "~", turning "A~B~" into "A~B". The length check keeps an empty
            // list stored as "" and avoids calling deleteCharAt(-1).
            if(stringBuilder.length() > 0) stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        }
    }
}
