package com.galnolor.ledmeknow.room.dao;

import com.galnolor.ledmeknow.room.entity.LogInfo;

import java.util.List;

public interface LogInfoDao  {
    /**
     * Varargs: callers may pass several LogInfo entries at once, or none.
     */
    void insertLogInfo(LogInfo... ledPreset);

    void updateLogInfo(LogInfo... ledPreset);

    LogInfo getLogInfo(String packageId);

    List<LogInfo> getAllCurrentLogInfo();

    List<LogInfo> getAllPastLogInfo();

    void deleteOldLogInfo(long timestamp);
}
