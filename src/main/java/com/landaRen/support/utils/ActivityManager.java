/*
 * Tracks open activities by name and calls an optional listener when none are left. setActivity
 * registers an activity and onDestroy unregisters it.
 */
package com.landaRen.support.utils;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/** The SDK's own open activities by class name; tells a listener when the last one closes. */
public class ActivityManager {
    public interface OnActivityListener {
        void onActivityEmpty();
    }

    private static final ActivityManager instance = new ActivityManager();
    private final Map<String, Activity> activities = new LinkedHashMap<>();
    private OnActivityListener emptyListener;

    public static ActivityManager getInstance() {
        return instance;
    }

    /**
     * A second activity under the same name replaces the first.
     */
    public synchronized void setActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public synchronized void onDestroy(String name, Activity activity) {
        // Removes the entry only when it holds this same instance, so a late destroy of a replaced
        // activity keeps the newer one.
        if (activities.get(name) == activity) {
            activities.remove(name);
        }
        // Fires whenever the map is empty after the call, even when nothing was removed.
        if (activities.isEmpty() && emptyListener != null) {
            emptyListener.onActivityEmpty();
        }
    }

    public synchronized boolean hasActivity() {
        return !activities.isEmpty();
    }

    public void setActivityEmptyListener(OnActivityListener listener) {
        emptyListener = listener;
    }
}
