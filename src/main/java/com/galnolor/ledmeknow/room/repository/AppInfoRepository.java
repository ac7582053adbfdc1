/*
 * Wraps the AppInfoDao from the shared TheDatabase instance. Writes run on newly started threads.
 * Only bulkUpdateAppInfoTask waits for its thread, and the other write methods return before their
 * work is done. The get methods query on the caller's own thread.
 */
package com.galnolor.ledmeknow.room.repository;

import android.content.Context;

import com.galnolor.ledmeknow.room.TheDatabase;
import com.galnolor.ledmeknow.room.dao.AppInfoDao;
import com.galnolor.ledmeknow.room.entity.AppInfo;

import java.util.List;

public class AppInfoRepository {
    private final AppInfoDao appInfoDao;

    public AppInfoRepository(Context context) {
        appInfoDao = TheDatabase.getInstance(context).getAppInfoDao();
    }

    /**
     * Inserts only when no row has this package name yet. The check and the insert both run on the
     * new thread, so the caller returns before either happens.
     */
    public void insertAppInfoTask(AppInfo appInfo) {
        new Thread(() -> {
            AppInfo contains = appInfoDao.getAppInfo(appInfo.getPackageName());
            if(contains == null) appInfoDao.insertAppInfo(appInfo);
        }).start();
    }

    public void updateAppInfoTask(AppInfo appInfo) {
        new Thread(() -> appInfoDao.updateAppInfo(appInfo)).start();
    }

    /**
     * All updates run on one thread, and the caller is blocked until every update is done. If the
     * wait is interrupted, the stack trace is printed and the method returns while updates may
     * still be running.
     */
    public void bulkUpdateAppInfoTask(List<AppInfo> appInfos) {
        Thread thread = new Thread(() -> {
            for(AppInfo i : appInfos) appInfoDao.updateAppInfo(i);
        });
        thread.start();
        try { thread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
    }

    /**
     * Runs the query synchronously on the calling thread.
     */
    public List<AppInfo> getAllAppInfoTask() { return appInfoDao.getAllAppInfo(); }

    public AppInfo getAppInfoTask(String packageName) { return appInfoDao.getAppInfo(packageName); }

    /**
     * Deletes every stored package name that is missing from installedApps, matched with
     * List.contains on exact strings. For example, stored [a, b] with installed [a] removes b. The
     * method returns at once.
     */
    public void removeStaleApps(List<String> installedApps) {
        new Thread(() -> {
            List<String> packageNames = appInfoDao.getAllPackageNames();
            for(String packageName : packageNames) {
                if(!installedApps.contains(packageName)) {
                    deleteAppInfoTaskByPackageName(packageName);
                }
            }
        }).start();
    }

    /**
     * Each delete starts a thread of its own, and nothing waits for it.
     */
    private void deleteAppInfoTaskByPackageName(String packageName) { new Thread(() -> appInfoDao.deleteAppInfoByPackageName(packageName)).start(); }
}
