/* Stand-in for the AMap SDK (not served by any registry): only what the app calls, done with Android's own services. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search through the platform Geocoder (place names), off the main thread; the listener
 * gets code 1000 and the places found (maybe none) on the main thread, or an error code when the
 * lookup itself failed.
 */
public class PoiSearch {
    private static final int MAX_RESULTS = 20;

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        OnPoiSearchListener target = listener;
        new Thread(() -> {
            ArrayList<PoiItem> items = new ArrayList<>();
            int code = GeocodeSearch.SUCCESS;
            try {
                String name = query.city.isEmpty() ? query.keyword : query.keyword + " " + query.city;
                List<Address> list = new Geocoder(context, ServiceSettings.getInstance().locale())
                        .getFromLocationName(name, MAX_RESULTS);
                if (list != null) {
                    for (Address address : list) {
                        String title = address.getFeatureName() != null ? address.getFeatureName() : query.keyword;
                        items.add(new PoiItem(title, new LatLonPoint(address.getLatitude(), address.getLongitude())));
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                code = GeocodeSearch.NO_RESULT;
            }
            PoiResult result = new PoiResult(items);
            int resultCode = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (target != null) {
                    target.onPoiSearched(result, resultCode);
                }
            });
        }).start();
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            // The type is stored but never used in the lookup, whereas AMap's POI search uses it
            // to limit results to those categories.
            this.type = type;
            this.city = city == null ? "" : city;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errcode);

        void onPoiItemSearched(PoiItem item, int errcode);
    }
}
