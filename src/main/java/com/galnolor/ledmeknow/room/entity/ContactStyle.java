/*
 * Defines the Room row for the "contact_styles" table, where each row is one display style tied to
 * an app and a contacts list. Every style setting is a boxed field whose null means "not set",
 * except color, where 0 plays that role. Both constructors leave appName as "(ALL APPS)" when no
 * usable name is given. isDefault() tests whether any style setting has been chosen.
 * toExportString() flattens the whole row into one colon-separated line.
 */
package com.galnolor.ledmeknow.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "contact_styles")
public class ContactStyle {
    public static final String COLUMN_STYLE_NAME    = "style_name";
    public static final String COLUMN_APP_NAME      = "app_name";
    public static final String COLUMN_APP_PACKAGE   = "app_package";
    public static final String COLUMN_CONTACTS_LIST = "contacts_list";
    public static final String COLUMN_SHAPE         = "shape";
    public static final String COLUMN_COLOR         = "color";
    public static final String COLUMN_WIDTH         = "width";
    public static final String COLUMN_HEIGHT        = "height";
    public static final String COLUMN_LEFT          = "left";
    public static final String COLUMN_TOP           = "top";
    public static final String COLUMN_RADIUS        = "radius";
    public static final String COLUMN_STROKE_WIDTH  = "stroke_width";
    public static final String COLUMN_SHOW_FOR      = "show_for";
    public static final String COLUMN_HIDE_FOR      = "hide_for";
    public static final String COLUMN_SCREEN_ON     = "screen_on";
    public static final String COLUMN_DISABLE_DND   = "disable_with_dnd";

    /**
     * The field stays 0 until Room inserts the row and assigns a generated key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = COLUMN_STYLE_NAME)               private String  styleName       = null;
    /**
     * The same "(ALL APPS)" text is the fallback in setAppName, so the two must be changed
     * together.
     */
    @ColumnInfo(name = COLUMN_APP_NAME)                 private String  appName         = "(ALL APPS)";
    @ColumnInfo(name = COLUMN_APP_PACKAGE)              private String  appPackage      = null;
    @ColumnInfo(name = COLUMN_CONTACTS_LIST)            private String  contactsList    = null;
    /**
     * This is a primitive int, so it can never be null, and isDefault() treats 0 as "no color
     * chosen".
     */
    @ColumnInfo(name = COLUMN_COLOR)                    private int     color           = 0;
    /**
     * From here down the fields are boxed types, so null can be stored as SQL NULL to mean "not
     * set" rather than false or 0.
     */
    @ColumnInfo(name = COLUMN_SCREEN_ON)                private Boolean screenOn        = null;
    @ColumnInfo(name = COLUMN_DISABLE_DND)              private Boolean disableWithDND  = null;
    @ColumnInfo(name = COLUMN_SHAPE)                    private String  shape           = null;
    @ColumnInfo(name = COLUMN_SHOW_FOR)                 private Integer showFor         = null;
    @ColumnInfo(name = COLUMN_HIDE_FOR)                 private Integer hideFor         = null;
    @ColumnInfo(name = COLUMN_STROKE_WIDTH)             private Integer strokeWidth     = null;
    @ColumnInfo(name = COLUMN_WIDTH)                    private Integer width           = null;
    @ColumnInfo(name = COLUMN_HEIGHT)                   private Integer height          = null;
    @ColumnInfo(name = COLUMN_LEFT)                     private Integer left            = null;
    @ColumnInfo(name = COLUMN_TOP)                      private Integer top             = null;
    @ColumnInfo(name = COLUMN_RADIUS)                   private Integer radius          = null;

    /**
     * Keeps every field default, so a style built here reports isDefault() as true.
     */
    public ContactStyle() {  }

    public ContactStyle(String styleName, String appName, String appPackage, String contactsList, int color,
                        Boolean screenOn, Boolean disableWithDND, String shape, Integer showFor, Integer hideFor,
                        Integer width, Integer height, Integer left, Integer top, Integer radius, Integer strokeWidth) {
        this.styleName = styleName;
        // Goes through the setter so a null or empty appName becomes "(ALL APPS)" instead of being
        // stored as given.
        this.setAppName(appName);
        this.appPackage = appPackage;
        this.contactsList = contactsList;
        this.color = color;
        this.screenOn = screenOn;
        this.disableWithDND = disableWithDND;
        this.shape = shape;
        this.showFor = showFor;
        this.hideFor = hideFor;
        this.strokeWidth = strokeWidth;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.radius = radius;
    }

    public int getId() { return id; }
    /**
     * Takes an Integer but stores an int, so passing null throws NullPointerException when it is
     * unboxed.
     */
    public void setId(Integer id) { this.id = id; }

    public String getStyleName() { return styleName; }
    public void setStyleName(String styleName) { this.styleName = styleName; }

    public String getAppName() { return appName; }
    /**
     * For example, setAppName("") and setAppName(null) both store "(ALL APPS)", while
     * setAppName("Mail") stores "Mail".
     */
    public void setAppName(String appName) { this.appName = appName == null || appName.isEmpty() ? "(ALL APPS)" : appName; }

    public String getAppPackage() { return appPackage; }
    public void setAppPackage(String appPackage) { this.appPackage = appPackage; }

    public String getContactsList() { return contactsList; }
    public void setContactsList(String contactsList) { this.contactsList = contactsList; }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }

    /**
     * Returns a Boolean that may be null for "not set", so assigning it to a primitive boolean
     * throws on null.
     */
    public Boolean isScreenOn() { return screenOn; }
    public void setScreenOn(Boolean screenOn) { this.screenOn = screenOn; }

    public Boolean isDisableWithDND() { return disableWithDND; }
    public void setDisableWithDND(Boolean disableWithDND) { this.disableWithDND = disableWithDND; }

    public String getShape() { return shape; }
    public void setShape(String shape) { this.shape = shape; }

    public Integer getShowFor() { return showFor; }
    public void setShowFor(Integer showFor) { this.showFor = showFor; }

    public Integer getHideFor() { return hideFor; }
    public void setHideFor(Integer hideFor) { this.hideFor = hideFor; }

    public Integer getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(Integer strokeWidth) { this.strokeWidth = strokeWidth; }

    public Integer getWidth() { return width; }
    public void setWidth(Integer width) { this.width = width; }

    public Integer getHeight() { return height; }
    public void setHeight(Integer height) { this.height = height; }

    public Integer getLeft() { return left; }
    public void setLeft(Integer left) { this.left = left; }

    public Integer getTop() { return top; }
    public void setTop(Integer top) { this.top = top; }

    public Integer getRadius() { return radius; }
    public void setRadius(Integer radius) { this.radius = radius; }

    /**
     * Only the style settings are checked; styleName, appName, appPackage and contactsList are
     * ignored. For example, a style whose only change is a color of 0xFF00FF00 returns false, and
     * one with every setting null and color 0 returns true.
     */
    public boolean isDefault() {
        return  this.getColor() == 0 &&
                this.isScreenOn() == null &&
                this.isDisableWithDND() == null &&
                this.getShape() == null &&
                this.getShowFor() == null &&
                this.getHideFor() == null &&
                this.getStrokeWidth() == null &&
                this.getWidth() == null &&
                this.getHeight() == null &&
                this.getLeft() == null &&
                this.getTop() == null &&
                this.getRadius() == null;
    }

    /**
     * Writes 17 fields. After the id they follow the 16-argument constructor's parameter order,
     * with strokeWidth last. Null fields appear as the text "null", and booleans appear as "true"
     * or "false".
     */
    public String toExportString() {
        return this.getId() + ":" + this.getStyleName() + ":" + this.getAppName() + ":" + this.getAppPackage() + ":" +
               this.getContactsList() + ":" + this.getColor() + ":" + this.isScreenOn() + ":" + this.isDisableWithDND() +
               ":" + this.getShape() + ":" + this.getShowFor() + ":" + this.getHideFor() + ":" +
                this.getWidth() + ":" + this.getHeight() + ":" + this.getLeft() + ":" + this.getTop() + ":" +
                this.getRadius() + ":" + this.getStrokeWidth();
    }
}
