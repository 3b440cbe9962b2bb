/*
 * RecyclerView that hands every touch event to one optional listener before normal dispatch. The
 * listener returns nothing, so it only observes events: the result of the standard dispatch is
 * returned in every case.
 */
package com.velrivik.devicelib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class DispatchRecyclerView extends RecyclerView {

    private DispatchTouchEventListener dispatchTouchEventListener;

    public DispatchRecyclerView(Context context) {
        super(context);
    }

    public DispatchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchEventListener != null) {
            // Called before super, so the listener sees each event, including those a child or the
            // list later consumes.
            dispatchTouchEventListener.action(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDispatchTouchEventListener(DispatchTouchEventListener dispatchTouchEventListener) {
        // Only one listener is kept; a new one replaces the old, and passing null stops the
        // callbacks.
        this.dispatchTouchEventListener = dispatchTouchEventListener;
    }

    public interface DispatchTouchEventListener {
        void action(MotionEvent ev);
    }


}
