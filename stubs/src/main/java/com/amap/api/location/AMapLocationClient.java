/* Stand-in for the AMap SDK (not served by any registry): only what the app calls, done with Android's own services. */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Location through the platform LocationManager: the last known fix at once if there is one, then
 * updates every interval (or a single one in once mode). Without the location permission or a
 * provider the listener gets a fix with errorCode 12.
 */
public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location, 0));
            if (option.isOnceLocation()) {
                stopLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = provider(manager);
        if (provider == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            deliver(new AMapLocation(new Location(""), ERROR_NO_PERMISSION));
            return;
        }
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            deliver(new AMapLocation(last, 0));
            if (option.isOnceLocation()) {
                return;
            }
        }
        manager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener, Looper.getMainLooper());
    }

    private String provider(LocationManager manager) {
        if (manager == null) {
            return null;
        }
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Here a mode can only use a platform provider that is switched on, and with none
        // startLocation reports code 12; the AMap SDK instead locates by Wi-Fi and cell lookups of
        // its own in the network modes.
        switch (option.getLocationMode()) {
            case Device_Sensors:
                return gps ? LocationManager.GPS_PROVIDER : null;
            case Battery_Saving:
                return network ? LocationManager.NETWORK_PROVIDER : null;
            default:
                return gps ? LocationManager.GPS_PROVIDER : network ? LocationManager.NETWORK_PROVIDER : null;
        }
    }

    public void stopLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
