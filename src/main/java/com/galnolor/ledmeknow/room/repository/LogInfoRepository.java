/*
 * Wraps the LogInfoDao from the shared TheDatabase instance. Inserts always wait for their thread
 * to finish, and updates wait only when asked. The list getters turn a null DAO result into an
 * empty list. removeOldLogInfo returns at once and passes the DAO a cutoff of one day before now.
 */
package com.galnolor.ledmeknow.room.repository;

import android.content.Context;

import com.galnolor.ledmeknow.room.TheDatabase;
import com.galnolor.ledmeknow.room.dao.LogInfoDao;
import com.galnolor.ledmeknow.room.entity.LogInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogInfoRepository {
    private final LogInfoDao logInfoDao;

    public LogInfoRepository(Context context) {
        logInfoDao = TheDatabase.getInstance(context).getLogInfoDao();
    }

    /**
     * The caller always blocks until the row is written, unlike updateLogInfoTask, which waits
     * only when asked.
     */
    public void insertLogInfoTask(LogInfo logInfo) {
        Thread th = new Thread(() -> logInfoDao.insertLogInfo(logInfo));
        th.start();
        try { th.join(); } catch (InterruptedException e) { e.printStackTrace(); }
    }

    public void updateLogInfoTask(LogInfo logInfo, boolean waitForUpdate) {
        Thread th = new Thread(() -> logInfoDao.updateLogInfo(logInfo));
        th.start();
        if(waitForUpdate) {
            try { th.join(); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    public LogInfo getLogInfoTask(String uidKey) { return logInfoDao.getLogInfo(uidKey); }

    /**
     * A null result from the DAO is replaced by a new empty list, so callers can iterate without a
     * null check.
     */
    public List<LogInfo> getAllCurrentLogInfoTask() {
        List<LogInfo> list = logInfoDao.getAllCurrentLogInfo();
        if(list == null) return new ArrayList<>();
        return list;
    }

    public List<LogInfo> getAllPastLogInfoTask() {
        List<LogInfo> list = logInfoDao.getAllPastLogInfo();
        if(list == null) return new ArrayList<>();
        return list;
    }

    public void removeOldLogInfo() {
        // The cutoff is the current time minus 86,400,000 ms. For example, if the current time is
        // 100,000,000 ms, the cutoff passed is 13,600,000. The Date round trip returns the same
        // number, and the method does not wait for the delete.
        new Thread(() -> logInfoDao.deleteOldLogInfo(new Date(System.currentTimeMillis()-TimeUnit.DAYS.toMillis(1)).getTime())).start();
    }
}
