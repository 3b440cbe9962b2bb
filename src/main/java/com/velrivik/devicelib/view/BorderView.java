/*
 * TextView that can draw a thin grey rectangular outline over its own content. setShowBorder
 * stores the flag and requests a redraw, and onDraw adds the outline only while the flag is set.
 */
package com.velrivik.devicelib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BorderView extends AppCompatTextView {

    private Paint mBorderPaint;
    private boolean showBorder;

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint = new Paint();
        mBorderPaint.setStrokeWidth(1);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.parseColor("#999999"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBorder) {
            // Drawn after super.onDraw so the outline lies over the text, spanning from (1,1) to
            // the view's width and height with a 1-pixel stroke.
            canvas.drawRect(1, 1, getWidth(), getHeight(), mBorderPaint);
        }
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        // Without invalidate, a change to the flag would not show until something else caused a
        // redraw.
        invalidate();
    }
}
