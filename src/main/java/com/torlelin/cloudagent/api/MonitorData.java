/*
 * Serializable snapshot with final fields: a string map of readings, the orientation as an int,
 * and the package and activity of the app in front.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;
import java.util.Map;

public class MonitorData implements Serializable {

    private final Map<String, String> data;
    private final int orientation;
    private final String currentAppPackage;
    private final String currentAppActivity;

    public MonitorData(final Map<String, String> data,
                       final int orientation,
                       final String currentAppPackage,
                       final String currentAppActivity) {
        // The map is stored as given, not copied, so later changes by the caller show through
        // getData.
        this.data = data;
        this.orientation = orientation;
        this.currentAppPackage = currentAppPackage;
        this.currentAppActivity = currentAppActivity;
    }

    public Map<String, String> getData() {
        return data;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getCurrentAppPackage() {
        return currentAppPackage;
    }

    public String getCurrentAppActivity() {
        return currentAppActivity;
    }
}
