/*
 * Holds one app's settings as a Room row keyed by package name. A row has an enabled flag, an app
 * name, a color, and optional values for screen-on, do-not-disturb, shape, show-for, hide-for,
 * stroke width, width, height, left, top and radius. isDefault tells whether any styling is set,
 * and toExportString flattens the whole row into one colon-separated line.
 */
package com.galnolor.ledmeknow.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Room entity for table APP_INFO, one row per installed app. Color 0 and null in the other styling
 * fields mean "not set"; isDefault relies on exactly those values. A new row is enabled.
 */
@Entity(tableName = "APP_INFO", indices = {@Index(value = "package_name", unique = true)})
public class AppInfo {
    // Column names used by the @ColumnInfo annotations below; changing one changes the name of the
    // stored column.
    public static final String COLUMN_PACKAGE_NAME  = "package_name";
    public static final String COLUMN_APP_NAME      = "app_name";
    public static final String COLUMN_ENABLED       = "enabled";
    public static final String COLUMN_COLOR         = "color";
    public static final String COLUMN_SCREEN_ON     = "screen_on";
    public static final String COLUMN_DISABLE_DND   = "disable_with_dnd";
    public static final String COLUMN_SHAPE         = "shape";
    public static final String COLUMN_SHOW_FOR      = "show_for";
    public static final String COLUMN_HIDE_FOR      = "hide_for";
    public static final String COLUMN_STROKE_WIDTH  = "stroke_width";
    public static final String COLUMN_WIDTH         = "width";
    public static final String COLUMN_HEIGHT        = "height";
    public static final String COLUMN_LEFT          = "left";
    public static final String COLUMN_TOP           = "top";
    public static final String COLUMN_RADIUS        = "radius";

    // The package name is the primary key, so a second row with the same name conflicts, and the
    // unique index on package_name states the same rule again.
    @PrimaryKey
    @ColumnInfo(name = COLUMN_PACKAGE_NAME) @NonNull    private String  packageName;
    @ColumnInfo(name = COLUMN_APP_NAME)                 private String  appName;
    // Defaults to true, and isDefault does not look at it.
    @ColumnInfo(name = COLUMN_ENABLED)                  private boolean enabled         = true;
    // Primitive, so it is never null; 0 stands for no color.
    @ColumnInfo(name = COLUMN_COLOR)                    private int     color;
    // Boxed so null can mean unset; a stored NULL reads back as null rather than false.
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

    // Leaves enabled true and every styling field null, so a row built with color 0 counts as
    // default.
    public AppInfo(@NonNull String packageName, String appName, int color) {
        this.packageName = packageName;
        this.appName = appName;
        this.color = color;
    }

    // Chains to the short constructor first, then overwrites enabled and each styling field, so
    // passing nulls gives an unset row.
    public AppInfo(@NonNull String packageName, String appName, int color, boolean enabled, Boolean screenOn,
                   Boolean disableWithDND, String shape, Integer showFor, Integer hideFor, Integer width,
                   Integer height, Integer left, Integer top, Integer radius, Integer strokeWidth) {
        this(packageName, appName, color);
        this.enabled = enabled;
        this.screenOn = screenOn;
        this.disableWithDND = disableWithDND;
        this.shape = shape;
        this.showFor = showFor;
        this.hideFor = hideFor;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
    }

    @NonNull
    public String getPackageName() { return packageName; }

    public String getAppName() { return appName; }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }

    // May return null; unboxing it into a boolean throws when the value is unset.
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
     * True when no styling is set: color is 0 and every nullable styling field is null. The
     * enabled flag is ignored.
     */
    public boolean isDefault() {
        // Example: color 0 with a shape set is not default, while color 0 with every field null is
        // default even when enabled is false.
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
     * Joins 15 fields with ':' in the order the import reads them, with ':' in the app name written
     * as '~'. Null prints as "null".
     */
    public String toExportString() {
        // replaceAll takes a regex, but ':' has no special meaning there, so every colon in the
        // app name becomes '~'. Only the app name is escaped this way. Example: app name "A:B",
        // enabled, color 0 and every optional field null gives "A~B:true:0:" followed by the
        // package name and eleven ":null" fields.
        return (this.getAppName() == null ? null : this.getAppName().replaceAll(":", "~")) + ":" + this.isEnabled() + ":" +
                this.getColor() + ":" + this.getPackageName() + ":" + this.isScreenOn() + ":" + this.isDisableWithDND() + ":" +
                this.getShape() + ":" + this.getShowFor() + ":" + this.getHideFor() + ":" + this.getWidth() + ":" +
                this.getHeight() + ":" + this.getLeft() + ":" + this.getTop() + ":" + this.getRadius() + ":" +
                this.getStrokeWidth();
    }
}
