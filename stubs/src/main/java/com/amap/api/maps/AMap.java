/* Stand-in for the AMap SDK (not served by any registry): only what the app calls, done with Android's own services. */
package com.amap.api.maps;

import android.graphics.PointF;
import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one MapView: camera (target and zoom, Web Mercator), markers, the my-location
 * layer fed by a LocationSource, and the listeners for taps.
 */
public class AMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10f;
    private String mapLanguage = "zh_cn";
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnPOIClickListener poiClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    /**
     * The language is only stored here and never read, so the drawing does not change; AMap's
     * setMapLanguage switches the language of the map's labels.
     */
    public void setMapLanguage(String language) {
        mapLanguage = language;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Turning it on activates the location source; its fixes are drawn as the my-location dot. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(location -> {
                myLocation = location;
                view.invalidate();
            });
        } else {
            locationSource.deactivate();
            myLocation = null;
        }
    }

    /**
     * The style is only stored here and MapView always draws a fixed blue dot, whereas AMap draws
     * the my-location layer according to this style.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * This listener is stored but never called, since this stub draws no POIs; AMap calls it when
     * a POI on the map is tapped.
     */
    public void setOnPOIClickListener(OnPOIClickListener listener) {
        poiClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            markers.remove(marker[0]);
            view.invalidate();
        });
        markers.add(marker[0]);
        view.invalidate();
        return marker[0];
    }

    List<Marker> getMarkers() {
        return markers;
    }

    Location getMyLocation() {
        return myLocation;
    }

    /** Screen position of a coordinate, the camera target being the view's centre. */
    PointF toScreen(LatLng latLng) {
        double scale = 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
        double dx = (mercatorX(latLng.longitude) - mercatorX(target.longitude)) * scale;
        double dy = (mercatorY(latLng.latitude) - mercatorY(target.latitude)) * scale;
        return new PointF((float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy));
    }

    LatLng fromScreen(float x, float y) {
        double scale = 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
        double mx = mercatorX(target.longitude) + (x - view.getWidth() / 2.0) / scale;
        double my = mercatorY(target.latitude) + (y - view.getHeight() / 2.0) / scale;
        double longitude = mx * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** A tap hits the marker drawn under it, else the map at that point. */
    void onTap(float x, float y, float hitRadius) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = toScreen(marker.getOptions().getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= hitRadius) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }
}
