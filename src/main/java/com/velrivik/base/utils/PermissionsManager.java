/*
 * Keeps request-code callbacks between requestPermissions and the result. When every permission is
 * already granted, the callback answers at once. Otherwise it is stored under the request code
 * until the activity forwards the system result to onRequestPermissionsResult, which looks it up,
 * removes it and reports success only if every result was granted. One callback is held per code,
 * so a second request with the same code before the first answers replaces the first callback.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for one activity. The activity hands its onRequestPermissionsResult here,
 * and the callback given with each request code gets the outcome.
 */
public class PermissionsManager {

    private final Activity activity;
    private final SparseArray<RequestPermissionCallBack> callBacks = new SparseArray<>();

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Permissions already held succeed at once; the others are asked for through the system.
     */
    public void requestPermissions(int requestCode, RequestPermissionCallBack callBack, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Only the missing permissions are asked for. With camera held and location not, for
            // example, the dialog asks for location alone.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callBack.onPermissionsSuccess(requestCode);
            return;
        }
        // Stored before asking, because the result arrives later through the activity.
        callBacks.put(requestCode, callBack);
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    public void checkLocationsPermission(int requestCode, RequestPermissionCallBack callBack, String... permissions) {
        // Takes the same path as requestPermissions; nothing location-specific is checked here.
        requestPermissions(requestCode, callBack, permissions);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionCallBack callBack = callBacks.get(requestCode);
        if (callBack == null) {
            // Codes not requested here, or already answered, are ignored.
            return;
        }
        callBacks.remove(requestCode);
        // An empty result array counts as failure.
        boolean granted = grantResults.length > 0;
        // One denial fails the whole request: results [GRANTED, DENIED] lead to
        // onPermissionsFailure.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callBack.onPermissionsSuccess(requestCode);
        } else {
            callBack.onPermissionsFailure(requestCode);
        }
    }

    /**
     * Whether the GPS location provider is switched on.
     */
    public boolean isGPSOpen() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public interface RequestPermissionCallBack {
        void onPermissionsSuccess(int requestcode);

        void onPermissionsFailure(int requestcode);
    }
}
