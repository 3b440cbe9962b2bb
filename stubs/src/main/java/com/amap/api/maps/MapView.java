/* Stand-in for the AMap SDK (not served by any registry): only what the app calls, done with Android's own services. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Draws no map tiles: a plain ground with the markers and the my-location dot at their projected
 * places; taps go to the map's marker and map click listeners.
 */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only taps are handled here, so dragging or pinching neither pans nor zooms the map,
        // unlike AMap's MapView.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(e.getX(), e.getY(), 24 * getResources().getDisplayMetrics().density);
                return true;
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle hooks do nothing here, unlike AMap's MapView, which uses them to create,
     * save and pause its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        setVisibility(VISIBLE);
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#eef0e6"));
        float density = getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            PointF p = map.toScreen(marker.getOptions().getPosition());
            Drawable icon = marker.getOptions().getIcon() == null ? null
                    : ContextCompat.getDrawable(getContext(), marker.getOptions().getIcon().getResId());
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (32 * density);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (32 * density);
                icon.setBounds((int) p.x - w / 2, (int) p.y - h, (int) p.x + w / 2, (int) p.y);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.parseColor("#ff4d4f"));
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
            }
        }
        Location location = map.getMyLocation();
        if (location != null && map.isMyLocationEnabled()) {
            PointF p = map.toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setColor(Color.parseColor("#4d88ff"));
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }
}
