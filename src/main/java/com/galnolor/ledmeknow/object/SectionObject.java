/*
 * Holds one section's title, layout resource id, visibility flag and inflated view, with empty
 * finishSetup and onClick hooks for subclasses to override; a subclass's finishSetup reads the
 * layout through getInflatedView, so setInflatedView must run first.
 */
package com.galnolor.ledmeknow.object;

import android.view.View;

import com.galnolor.ledmeknow.activity.MainActivity;

public class SectionObject {
    final MainActivity mainActivity;
    private int detailsViewResourceID;
    private boolean visible = false;
    private View inflatedView = null;
    private String title;

    SectionObject(String title, int detailsViewResourceID, MainActivity mainActivity){
        // A null title is stored as an empty string, so getTitle never returns null.
        this.title = title == null ? "" : title;
        this.detailsViewResourceID = detailsViewResourceID;
        this.mainActivity = mainActivity;
    }

    public String getTitle(){ return this.title; }
    public int getDetailsViewResourceID(){ return this.detailsViewResourceID; }
    public boolean isVisible(){ return this.visible; }
    public void setVisible(boolean visible){ this.visible = visible; }
    public void setInflatedView(View inflatedView){ this.inflatedView = inflatedView; }
    View getInflatedView(){ return this.inflatedView; }

    //extend and override if needed
    public void finishSetup(){}
    public void onClick(View view){}
}
