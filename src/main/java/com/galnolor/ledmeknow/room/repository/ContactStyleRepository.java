/*
 * Wraps the ContactStyleDao from the shared TheDatabase instance. Writes run on new threads.
 * deleteAllContactStyles always waits for its thread, updateContactStyleTask waits only when
 * asked, and the rest return at once. Reads query on the caller's thread.
 */
package com.galnolor.ledmeknow.room.repository;

import android.content.Context;

import com.galnolor.ledmeknow.room.TheDatabase;
import com.galnolor.ledmeknow.room.dao.ContactStyleDao;
import com.galnolor.ledmeknow.room.entity.ContactStyle;

import java.util.List;

public class ContactStyleRepository {
    private final ContactStyleDao contactStyleDao;

    public ContactStyleRepository(Context context) {
        contactStyleDao = TheDatabase.getInstance(context).getContactStyleDao();
    }

    /**
     * A new style still has id 0, so the lookup finds nothing and it is inserted with a generated
     * id. A style carrying the id of an existing row is skipped rather than overwritten.
     */
    public void insertContactStyleTask(ContactStyle contactStyle) {
        new Thread(() -> {
            ContactStyle contains = contactStyleDao.getContactStyle(contactStyle.getId());
            if(contains == null) contactStyleDao.insertContactStyle(contactStyle);
        }).start();
    }

    /**
     * With waitForUpdate true, the caller blocks until the row is written, so a read right after
     * sees the change. With false, the method returns at once.
     */
    public void updateContactStyleTask(ContactStyle contactStyle, boolean waitForUpdate) {
        Thread th = new Thread(() -> contactStyleDao.updateContactStyle(contactStyle));
        th.start();
        if(waitForUpdate) {
            try { th.join(); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    public List<ContactStyle> getAllContactStyleTask() { return contactStyleDao.getAllContactStyle(); }

    public ContactStyle getContactStyleTask(int id) {
        return contactStyleDao.getContactStyle(id);
    }

    /**
     * Not awaited, so a read made right after this call may still return the row.
     */
    public void deleteContactStyleTaskById(int id) { new Thread(() -> contactStyleDao.deleteContactStyleById(id)).start(); }

    /**
     * Blocks until the table is emptied, so a following insert or read sees an empty table.
     */
    public void deleteAllContactStyles() {
        Thread th = new Thread(contactStyleDao::deleteAllContactStyles);
        th.start();
        try { th.join(); } catch (InterruptedException e) { e.printStackTrace(); }
    }
}
