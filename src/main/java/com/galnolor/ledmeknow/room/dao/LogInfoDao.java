/*
 * Declares log-entry storage operations: varargs insert and update, lookup by string key, current
 * and past listings, and removal by timestamp.
 */
package com.galnolor.ledmeknow.room.dao;

import com.galnolor.ledmeknow.room.entity.LogInfo;

import java.util.List;

public interface LogInfoDao  {
    void insertLogInfo(LogInfo... logInfos);

    void updateLogInfo(LogInfo... logInfos);

    LogInfo getLogInfo(String uidKey);

    List<LogInfo> getAllCurrentLogInfo();

    List<LogInfo> getAllPastLogInfo();

    void deleteOldLogInfo(long timestamp);
}
