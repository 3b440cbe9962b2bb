/*
 * Custom View that draws progress from 0 to 100 as a background circle with a clockwise arc over
 * it, starting from the top. setProgress clamps the value and invalidates. onDraw reuses one rect
 * and the two paints configured in the constructor.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress (0..100) drawn as a closed circle filling clockwise from the top.
 */
public class CircularProgressView extends View {

    private int progress;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes share a 4 dp width, converted to pixels by density.
        float width = 4 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(width);
        backPaint.setColor(Color.parseColor("#e4e6eb"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.parseColor("#4d88ff"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset is half the stroke width, so the stroke, centred on the oval's edge, just touches
        // the view bounds.
        float inset = backPaint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(rect, backPaint);
        // The sweep is 3.6 degrees per percent; progress 50 draws a half circle from the top down
        // the right side to the bottom.
        canvas.drawArc(rect, -90, 360f * progress / 100, false, progressPaint);
    }
}
