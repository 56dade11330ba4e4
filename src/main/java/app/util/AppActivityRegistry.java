/*
 * A single process-wide list that holds each registered activity once. finishAll finishes every
 * one that is not already finishing and then empties the list.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open activities, so that the sleep timer can close them all. */
public class AppActivityRegistry {
    private static final AppActivityRegistry INSTANCE = new AppActivityRegistry();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppActivityRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Same as add.
     */
    public void addActivity(Activity activity) {
        add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAll() {
        // Loops over a copy, so the list itself can change while the loop runs.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared even for activities that were already finishing, so no references remain.
        activities.clear();
    }
}
