/*
 * Declares the Room data-access operations on the CONTACT_STYLE table, whose rows are addressed by
 * an integer id: batch insert that aborts on conflict, batch update that replaces conflicting
 * rows, delete of one row by id or of every row, all rows sorted by contact_name, and lookup of
 * one row by id.
 */
package com.galnolor.ledmeknow.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galnolor.ledmeknow.room.entity.ContactStyle;

import java.util.List;

@Dao
public interface ContactStyleDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    public void insertContactStyle(ContactStyle... contactStyles);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public void updateContactStyle(ContactStyle... contactStyles);

    @Query("DELETE FROM CONTACT_STYLE WHERE id = :id")
    public void deleteContactStyleById(int id);

    @Query("DELETE FROM CONTACT_STYLE")
    public void deleteAllContactStyles();

    @Query("SELECT * FROM CONTACT_STYLE ORDER BY contact_name asc")
    public List<ContactStyle> getAllContactStyle();

    @Query("SELECT * FROM CONTACT_STYLE WHERE id=:id")
    public ContactStyle getContactStyle(int id);

}
