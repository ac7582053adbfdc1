/*
 * Wraps ScheduleDao so each write runs on its own new thread and then calls
 * Constants.checkSchedule; reads run on the caller's thread. Only the update (when asked) and the
 * delete-all wait for their worker.
 */
package com.galnolor.ledmeknow.room.repository;

import android.content.Context;

import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.TheDatabase;
import com.galnolor.ledmeknow.room.dao.ScheduleDao;
import com.galnolor.ledmeknow.room.entity.Schedule;

import java.util.List;

/**
 * Every write sets the schedule alarms again once it is stored, so a change takes effect at once.
 */
public class ScheduleRepository {
    private final ScheduleDao scheduleDao;
    private final Context context;

    public ScheduleRepository(Context context) {
        // The application context outlives any Activity passed in, and the worker threads keep
        // using it.
        this.context = context.getApplicationContext();
        scheduleDao = TheDatabase.getInstance(context).getScheduleDao();
    }

    private void scheduleChanged() {
        Constants.simpleInstance(context).checkSchedule(context);
    }

    /**
     * Returns at once. Duplicates are detected by id only.
     */
    public void insertScheduleTask(Schedule schedule) {
        new Thread(() -> {
            // A check followed by a separate insert, so an id already stored is skipped instead of
            // hitting ABORT.
            Schedule contains = scheduleDao.getSchedule(schedule.getId());
            if(contains == null) scheduleDao.insertSchedule(schedule);
            // Runs even when nothing was inserted.
            scheduleChanged();
        }).start();
    }

    /**
     * With waitForUpdate, blocks until the update finishes.
     */
    public void updateScheduleTask(Schedule schedule, boolean waitForUpdate) {
        Thread th = new Thread(() -> {
            scheduleDao.updateSchedule(schedule);
            scheduleChanged();
        });
        th.start();
        if(waitForUpdate) {
            // On interrupt the trace is printed and the method returns while the update may still
            // be running.
            try { th.join(); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    /**
     * Runs on the caller's thread; never null.
     */
    public List<Schedule> getAllSchedulesTask() { return scheduleDao.getAllSchedules(); }

    /**
     * Runs on the caller's thread and returns null when no row has the id.
     */
    public Schedule getScheduleTask(int id) { return scheduleDao.getSchedule(id); }

    public void deleteScheduleTask(int id) {
        new Thread(() -> {
            scheduleDao.deleteScheduleById(id);
            scheduleChanged();
        }).start();
    }

    public void deleteAllSchedules() {
        Thread th = new Thread(() -> {
            scheduleDao.deleteAllSchedules();
            scheduleChanged();
        });
        th.start();
        // Waits for the worker, unless interrupted, so the table is empty and checkSchedule has
        // run on return.
        try { th.join(); } catch (InterruptedException e) { e.printStackTrace(); }
    }
}
