/*
 * Declares the Room data-access operations on the APP_INFO table, implemented by AppInfoDao_Impl:
 * batch insert that aborts on conflict, batch update that replaces conflicting rows, delete and
 * single-row lookup by package_name, all rows sorted by app_name, and the list of every stored
 * package name.
 */
package com.galnolor.ledmeknow.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galnolor.ledmeknow.room.entity.AppInfo;

import java.util.List;

@Dao
public interface AppInfoDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAppInfo(AppInfo... customAppInfo);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAppInfo(AppInfo... customAppInfo);

    @Query("DELETE FROM APP_INFO WHERE package_name = :packageName")
    void deleteAppInfoByPackageName(String packageName);

    @Query("SELECT * FROM APP_INFO ORDER BY app_name asc")
    List<AppInfo> getAllAppInfo();

    @Query("SELECT * FROM APP_INFO WHERE package_name = :packageName LIMIT 1")
    AppInfo getAppInfo(String packageName);

    @Query("SELECT package_name FROM APP_INFO")
    List<String> getAllPackageNames();

}
