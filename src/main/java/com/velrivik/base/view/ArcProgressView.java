/*
 * Custom View that draws a full background ring, a round-capped arc for progress clamped to
 * 0..100, and the percentage text at the centre. setProgress stores the value and invalidates.
 * onDraw then reads it, together with the paints set up once in the constructor and a reused rect.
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
 * Progress (0..100) drawn as an arc over a grey ring, with the percentage in the middle.
 */
public class ArcProgressView extends View {

    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ArcProgressView(Context context) {
        this(context, null);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are given in dp and scaled by density; 6 dp becomes 18 px at
        // density 3.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.parseColor("#e4e6eb"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#4d88ff"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.parseColor("#333333"));
    }

    public void setProgress(int progress) {
        // The value is clamped so the sweep stays within one turn: 150 becomes 100 and -5 becomes
        // 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is inset by a whole stroke width, so the stroke, which is centred on the rect
        // edge, stays inside the view with some margin.
        float inset = ringPaint.getStrokeWidth();
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(rect, 0, 360, false, ringPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a 90
        // degree sweep.
        canvas.drawArc(rect, -90, 360f * progress / 100, false, arcPaint);
        // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
        // vertically on the view centre.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
