package com.velrivik.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * What ActivityLifecycleListener hands each lifecycle step to; every step does nothing here, so
 * an app overrides only the steps it needs.
 */
public class ActivityLifecycleCallback {

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
