/*
 * Declares the Room queries on the SCHEDULE table that ScheduleRepository runs: varargs insert and
 * update, deletes by id or of all rows, and reads of one row by id or of all rows in ascending id.
 */
package com.galnolor.ledmeknow.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galnolor.ledmeknow.room.entity.Schedule;

import java.util.List;

@Dao
public interface ScheduleDao {

    /**
     * ABORT makes a clashing id fail the call, so the repository looks the id up before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertSchedule(Schedule... schedules);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateSchedule(Schedule... schedules);

    @Query("DELETE FROM SCHEDULE WHERE id = :id")
    void deleteScheduleById(int id);

    @Query("DELETE FROM SCHEDULE")
    void deleteAllSchedules();

    @Query("SELECT * FROM SCHEDULE ORDER BY id asc")
    List<Schedule> getAllSchedules();

    @Query("SELECT * FROM SCHEDULE WHERE id = :id LIMIT 1")
    Schedule getSchedule(int id);
}
