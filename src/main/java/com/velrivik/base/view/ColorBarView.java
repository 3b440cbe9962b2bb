/*
 * A horizontal colour slider: a rounded bar painted with a fixed eight-stop gradient and a round
 * thumb filled with the current colour. Touches move the thumb, changColor turns its x position
 * into a colour, and the listener is told only on finger lift. Drawing runs the other way, since
 * drawThumb recomputes the thumb position from currentColor, which is how setCurrentColor moves
 * the thumb. The bar geometry is fixed in onSizeChanged and shared by both paths.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velrivik.base.R;
import com.velrivik.base.utils.DensityUtil;

/**
 * 描述:  滑动颜色选择
 */
public class ColorBarView extends View {
    private static final int STATUS_INIT = 0;

    private static final int STATUS_SEEK = 1;

    private float height;
    private float width;

    /**
     * Thumb radius in pixels (XML default 80); it is also the bar's inset at each end, so the
     * thumb fits at the extremes.
     */
    private float thumbRadius;
    private float barWidth;
    private float barHeight;
    private int strokeWith;

    private static int STATUS;


    private Paint barPaint;
    // 指示器画笔
    private Paint thumbPaint;
    //指示器轮廓画笔
    private Paint thumbStrokePaint;


    private float barStartX;
    private float barStartY;

    private float currentThumbOffset;

    private int currentColor;
    private static final String TAG = "ColorBarView";
    /**
     * Static, so all instances share one array; each construction refills it with the same eight
     * stops.
     */
    private static int[] colors;
    private OnColorChangeListener onColorChangeListener;


    public ColorBarView(Context context) {
        this(context, null);
    }

    public ColorBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initCustomAttrs(context, attrs);
    }

    private void init(Context context) {
        initColors();

        STATUS = STATUS_INIT;

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStrokeCap(Paint.Cap.ROUND);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStrokeCap(Paint.Cap.ROUND);

        thumbStrokePaint = new Paint();
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokeWith = DensityUtil.dip2px(context, 1);
        thumbStrokePaint.setStrokeWidth(strokeWith);
        thumbStrokePaint.setColor(context.getResources().getColor(R.color.color_divider_line_e4e6eb));

        // Until a touch or setCurrentColor, the thumb is red and sits at the left end.
        currentColor = Color.RED;
    }

    private void initColors() {
        colors = new int[8];

        float[] hsv = {0, 1f, 1f};

        // Stops 0 to 6 take hues 0, 60, ..., 300 and 360 wrapped to 0, running red back to red;
        // the last stop is white, giving seven equal segments that end in a red-to-white fade.
        for (int i = 0; i < colors.length; i++) {
            if (i != colors.length - 1) {
                hsv[0] = i * 60 % 360;
                if (hsv[0] == 360) hsv[0] = 359;
                colors[i] = Color.HSVToColor(hsv);
            } else {
                hsv[0] = 0;
                hsv[1] = 0;
                hsv[2] = 1;
                colors[i] = Color.HSVToColor(hsv);
            }
        }
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorBarView);
        if (a != null) {
            barHeight = a.getDimension(R.styleable.ColorBarView_barHeight, 30);
            thumbRadius = a.getDimension(R.styleable.ColorBarView_thumbRadius, 80);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // Exact mode never goes below what the thumb or bar needs; thumbRadius 80 in a
            // 100-pixel exact spec measures 160.
            result = Math.max((int) thumbRadius * 2, (int) barHeight);
            result = Math.max(result, size);
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.max((int) thumbRadius * 2, (int) barHeight + getPaddingTop() + getPaddingBottom());
        }
        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int result = 0;
        if (specModeWidth == MeasureSpec.EXACTLY) {
            result = specSizeWidth;
        } else if (specModeWidth == MeasureSpec.AT_MOST) {
            // Bounded widths fall back to 200 pixels; an UNSPECIFIED spec gives 0.
            result = 200;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;

        // The bar fills the width minus one thumb radius per side and is centred vertically; with
        // width 860 and thumbRadius 80 it spans x 80 to 780.
        barWidth = width - thumbRadius * 2;
        barStartX = thumbRadius;
        barStartY = (height / 2 - barHeight / 2);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Keeps scrolling parents from taking over a horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        Log.i(TAG, "onTouchEvent" + event.getAction());
        boolean isActionUp = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Log.i(TAG, "onTouchEvent: ACTION_DOWN");
                // Clamped so the position along the bar stays above 0 and at most barWidth, the
                // white end.
                currentThumbOffset = (int) event.getX();
                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius + 1;
                }
                if (currentThumbOffset >= thumbRadius + barWidth) {
                    currentThumbOffset = thumbRadius + barWidth;
                }
                STATUS = STATUS_SEEK;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                Log.i(TAG, "onTouchEvent: ACTION_MOVE");
                currentThumbOffset = (int) event.getX();
                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius + 1;
                }
                if (currentThumbOffset >= thumbRadius + barWidth) {
                    currentThumbOffset = thumbRadius + barWidth;
                }
                Log.i(TAG, "currentThumbOffset: " + currentThumbOffset);
            }
            break;
            case MotionEvent.ACTION_UP: {
                Log.i(TAG, "onTouchEvent: ACTION_UP");
                // Lift keeps the last offset; only this action reaches the listener below.
                isActionUp = true;
            }
            break;

        }
        // Runs for every action, cancel included, from the stored offset.
        changColor();

        if (isActionUp) {
            if (onColorChangeListener != null) {
                onColorChangeListener.onColorChange(currentColor);
            }
        }
        invalidate();

        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas);
        drawThumb(canvas);
        super.onDraw(canvas);
    }

    /**
     * 计算颜色
     */
    private void changColor() {
        // The first six sevenths map linearly to hue 0 to 360 at full saturation, and the last
        // seventh keeps hue 0 and fades saturation from 1 to 0. With barWidth 700, position 350
        // gives hue 350/600*360 = 210, and position 650 gives saturation (700-650)/100 = 0.5, a
        // pale red.
        if (currentThumbOffset - thumbRadius < barWidth * 6 / 7) {
            float position = currentThumbOffset - thumbRadius;
            float k = position / (barWidth * 6 / 7) * 360;
            float[] hsv = {k, 1f, 1f};
            currentColor = Color.HSVToColor(hsv);
        } else {
            float position = currentThumbOffset - thumbRadius;
            float s = (barWidth - position) / (barWidth / 7);
            float[] hsv = {0, s, 1};
            currentColor = Color.HSVToColor(hsv);
        }
    }


    /**
     * 获取当前选择颜色
     *
     * @return int color
     */
    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * 设置当前选择颜色
     *
     * @param color int color
     */
    public void setCurrentColor(int color) {
        // Stores the colour and redraws without calling the listener; the thumb moves once
        // drawThumb maps the colour back to a position.
        this.currentColor = color;
        invalidate();
    }

    private void drawBar(Canvas canvas) {
        // Rebuilt on every draw so it follows the current geometry, with the stops spread evenly
        // from bar start to bar end.
        barPaint.setShader(new LinearGradient(barStartX, barHeight / 2 + barStartY, barStartX
                + barWidth, barStartY + barHeight / 2, colors, null, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(barStartX, barStartY,
                barStartX + barWidth, barStartY + barHeight);
        // A corner radius of half the bar height gives fully round ends.
        canvas.drawRoundRect(rectF, barHeight / 2, barHeight / 2, barPaint);
    }

    private void drawThumb(Canvas canvas) {
        float[] hsv = new float[3];

        Color.colorToHSV(currentColor, hsv);

        // This inverts changColor: a desaturated colour with red 255 and green equal to blue goes
        // into the white segment by its saturation, and any other colour by its hue. Saturation
        // 0.5 lands at 600+100*0.5+80 = 730, and hue 210 at 600*210/360+80 = 430.
        if (hsv[1] < 1f) {
            if (Color.green(currentColor) == Color.blue(currentColor) && Color.red(currentColor) == 255) {
                currentThumbOffset = barWidth * 6 / 7 + barWidth / 7 * (1 - hsv[1]) + thumbRadius;
            } else {
                currentThumbOffset = barWidth * 6 / 7 * hsv[0] / 360 + thumbRadius;
            }
        } else {
            currentThumbOffset = barWidth * 6 / 7 * hsv[0] / 360 + thumbRadius;
        }

        thumbPaint.setColor(currentColor);
        // The thumb centre sits thumbRadius below the top of the view.
        canvas.drawCircle(currentThumbOffset, thumbRadius, thumbRadius, thumbPaint);
        // Shrinking the radius by half the stroke keeps the 1dp ring inside the filled circle's
        // edge.
        canvas.drawCircle(currentThumbOffset, thumbRadius, thumbRadius-strokeWith/2, thumbStrokePaint);
    }

    /**
     * One listener is held; a later call replaces it and null stops notifications.
     */
    public void setOnColorChangerListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }


    /**
     * 描述:颜色改变监听器
     */
    public interface OnColorChangeListener {
        /**
         * 颜色改变
         */
        void onColorChange(int color);
    }
}
