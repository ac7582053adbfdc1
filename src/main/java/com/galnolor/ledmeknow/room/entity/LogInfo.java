/*
 * Defines the Room row for the "log_info" table: a timestamp, a details text, a current flag and a
 * uidKey. LogInfoRepository looks single rows up by uidKey and lists rows as current or past. The
 * constructor leaves id at 0 so Room can generate it on insert. After construction, only current
 * and id can be changed.
 */
package com.galnolor.ledmeknow.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity( tableName = "log_info" )
public class LogInfo {
    public static final String COLUMN_UID_KEY = "uid_key";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_DETAILS = "details";
    public static final String COLUMN_CURRENT = "current";

    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = COLUMN_UID_KEY) @NonNull private String uidKey;
    /**
     * Room cannot store a Date directly, and Converters.DateConverter maps it to epoch
     * milliseconds.
     */
    @ColumnInfo(name = COLUMN_TIMESTAMP) private Date timestamp;
    @ColumnInfo(name = COLUMN_DETAILS) private String details;
    @ColumnInfo(name = COLUMN_CURRENT) private boolean current;

    public LogInfo(Date timestamp, String details, boolean current, String uidKey) {
        this.timestamp = timestamp;
        this.details = details;
        this.current = current;
        this.uidKey = uidKey;
    }

    public void setId(Integer id) { this.id = id; }
    public int getId() { return id; }

    public Date getTimestamp() { return timestamp; }

    public String getDetails() { return details; }

    public boolean isCurrent() { return current; }
    /**
     * The only field besides id that can change after construction, which is done through
     * updateLogInfoTask.
     */
    public void setCurrent(boolean current) { this.current = current; }

    public String getUidKey() { return uidKey; }
}
