/* Stand-in for the AMap SDK (not served by any registry): only what the app calls, done with Android's own services. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocoding through the platform Geocoder, off the main thread; the listener is called on
 * the main thread with code 1000 and the address, or with NO_RESULT and null.
 */
public class GeocodeSearch {
    public static final String GPS = "gps";
    public static final int SUCCESS = 1000;
    public static final int NO_RESULT = 1901;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        OnGeocodeSearchListener target = listener;
        new Thread(() -> {
            RegeocodeResult result = null;
            try {
                LatLonPoint point = query.getPoint();
                List<Address> list = new Geocoder(context, ServiceSettings.getInstance().locale())
                        .getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    result = new RegeocodeResult(query, new RegeocodeAddress(list.get(0)));
                }
            } catch (IOException | IllegalArgumentException e) {
                result = null;
            }
            RegeocodeResult found = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (target != null) {
                    target.onRegeocodeSearched(found, found != null ? SUCCESS : NO_RESULT);
                }
            });
        }).start();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
