package com.velrivik.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open BaseActivity screens, oldest first; BaseActivity adds itself in onCreate and
 * removes itself in onDestroy.
 */
public class ActivityManager {

    private static final ActivityManager manager = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getManager() {
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The screen opened last that is still open, or null.
     */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every open screen of that class.
     */
    public void CloseActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                CloseActivity(activity);
            }
        }
    }

    public void CloseActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void closeAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            CloseActivity(activity);
        }
    }
}
