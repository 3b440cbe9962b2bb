/*
 * Forwards each Activity lifecycle event to one callback and counts Activities that have started
 * but not yet stopped. The count rises in onActivityStarted and falls in onActivityStopped, and
 * getRefCount reads it; every other event only passes through. Each forward checks the callback
 * for null, so the count is still kept when no callback is set.
 */
package com.velrivik.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * @Describe: Activity生命周期监听
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private ActivityLifecycleCallback mCallback;

    /**
     * Started minus stopped. For example, two starts and one stop give 1, and 0 means no Activity
     * is between onStart and onStop.
     */
    private int refCount;

    public ActivityLifecycleListener(ActivityLifecycleCallback callback) {
        refCount = 0;
        this.mCallback = callback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (mCallback != null) {
            mCallback.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count is raised before the callback runs, so a callback that calls getRefCount
        // already sees the new value.
        refCount++;
        if (mCallback != null) {
            mCallback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mCallback != null) {
            mCallback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mCallback != null) {
            mCallback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count is lowered before the callback runs, so the callback for the last stop reads
        // 0.
        refCount--;
        if (mCallback != null) {
            mCallback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (mCallback != null) {
            mCallback.onActivitySaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mCallback != null) {
            mCallback.onActivityDestroyed(activity);
        }
    }

    public int getRefCount() {
        return refCount;
    }
}
