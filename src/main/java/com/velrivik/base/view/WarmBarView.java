/*
 * Horizontal slider drawn as a rounded bar filled with a linear gradient of the colors array, plus
 * a circular thumb filled with a colour picked from that array. The thumb's x centre,
 * currentThumbOffset, is the core state, and the bar spans from thumbRadius to thumbRadius +
 * barWidth. Touches move the offset, update the thumb colour, and on finger-up report a rounded
 * position scaled by max to the listener. setPosition maps a position back to an offset.
 * onSizeChanged computes the bar geometry and re-applies the stored position.
 */
package com.velrivik.base.view;

import android.annotation.SuppressLint;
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

public class WarmBarView extends View {
    private final static String TAG = "WarmBarView";

    private final static int STATUS_INIT = 0x00;
    private final static int STATUS_SEEK = 0x01;

    private float width;
    private float height;
    private Paint barPaint;
    private Paint thumbPaint;
    private Paint thumbStrokePaint;

    private float barHeight;
    private float barWidth;
    private float barStartY;
    private float barStartX;

    private float thumbRadius;
    /**
     * x of the thumb centre in view pixels; touch handling keeps it between thumbRadius + 1 and
     * thumbRadius + barWidth.
     */
    private float currentThumbOffset;

    /**
     * Each constructor sets it to the three defaults; setColors replaces it for this view only.
     */
    private int[] colors;
    private int currentColor;

    /**
     * Scale for positions: 100 until setColors sets it to colors.length - 1, for example 2 for
     * three colours.
     */
    private float max = 100;

    /**
     * Pen width of the outline ring; drawThumb also shrinks the ring's radius by half of it.
     */
    private int strokeWith;

    /**
     * Static, so every WarmBarView instance shares it; each constructor resets it, and a
     * touch-down sets STATUS_SEEK.
     */
    private static int STATUS = STATUS_INIT;

    /**
     * Last value given to setPosition, re-applied in onSizeChanged once barWidth is known.
     */
    private int position = 0;

    public WarmBarView(Context context) {
        this(context, null);
    }

    public WarmBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarmBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initCustomAttrs(context, attrs);
    }

    private void init(Context context) {
        colors = new int[]{
                Color.parseColor("#FFF2B4"), Color.parseColor("#F3F9F2"), Color.parseColor("#FF0000")
                };
        currentColor = colors[0];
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

    }

    @SuppressLint("CustomViewStyleable")
    private void initCustomAttrs(Context context, AttributeSet attrs) {
        // getDimension returns the raw default when an attribute is absent, so the defaults are 30
        // px for bar height and 80 px for thumb radius.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorBarView);

        if (typedArray != null) {
            barHeight = typedArray.getDimension(R.styleable.ColorBarView_barHeight, 30);
            thumbRadius = typedArray.getDimension(R.styleable.ColorBarView_thumbRadius, 80f);

            // 初始化默认位置
            currentThumbOffset = thumbRadius;

            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }


    /**
     * 测量高度
     *
     * @param measureSpec measureSpec
     * @return 高度
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);  //获取测量模式
        int specSize = MeasureSpec.getSize(measureSpec);  //获取规格大小

        int result = 0;
        // In EXACTLY mode the result is never smaller than the thumb diameter or the bar height,
        // so it can exceed the given spec. For example, a spec of 50 with a radius of 80 gives
        // 160.
        if (specMode == MeasureSpec.EXACTLY) {  //如果是精准模式
            result = specSize;  //以规格大小设置
            //取最大值
            result = Math.max(
                    Math.max((int) thumbRadius * 2, (int) barHeight),
                    result
            );
        } else if (specMode == MeasureSpec.AT_MOST) { //如果是最大尺寸模式
            // In AT_MOST mode the spec size is ignored, and the larger of the thumb diameter and
            // the bar height plus vertical padding is used. UNSPECIFIED returns 0.
            result = Math.max(
                    (int) thumbRadius * 2,
                    (int) barHeight + getPaddingTop() + getPaddingBottom()
            );
        }
        return result;
    }

    /**
     * 测量宽度
     *
     * @param measureSpec measureSpec
     * @return 宽度
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);  //获取测量模式
        int specSize = MeasureSpec.getSize(measureSpec);  //获取规格大小

        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {  //如果是精准模式
            result = specSize;  //以规格大小设置
        } else if (specMode == MeasureSpec.AT_MOST) { //如果是最大尺寸模式
            // Fixed 200 px for AT_MOST; as with height, UNSPECIFIED yields 0.
            result = 200;
        }
        return result;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // 假设左右没有内边距
        barWidth = width - thumbRadius * 2;
        // The bar is inset by the thumb radius on each side so the thumb centre can reach both
        // ends. For example, a width of 400 with a radius of 80 gives a bar from 80 to 320, with
        // barWidth 240.
        barStartX = thumbRadius;
        // Vertically centres the bar in the view.
        barStartY = ((height / 2) - barHeight / 2);

        // Runs after barWidth is set so the stored position maps to a real offset.
        setPosition(position);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops ancestors from intercepting the rest of the gesture, so a drag inside a scrolling
        // parent keeps moving the thumb.
        if (getParent() != null){
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        Log.i(TAG, "onTouchEvent" + event.getAction());

        // 判断当前用户是否手指抬起
        boolean isActionUp = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "onTouchEvent: ACTION_DOWN");
                // Same clamp in all three actions: x is truncated to an int and then kept within
                // the bar. For example, with a radius of 80 and barWidth 240, x = 500 becomes 320,
                // and x = 10 becomes 81.
                currentThumbOffset = (int) event.getX();
                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius + 1;
                }
                if (currentThumbOffset >= thumbRadius + barWidth) {
                    currentThumbOffset = barWidth + thumbRadius;
                }
                STATUS = STATUS_SEEK;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "onTouchEvent: ACTION_MOVE");
                currentThumbOffset = (int) event.getX();
                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius + 1;
                }
                if (currentThumbOffset >= thumbRadius + barWidth) {
                    currentThumbOffset = barWidth + thumbRadius;
                }
                Log.i(TAG, "currentThumbOffset: " + currentThumbOffset);
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "onTouchEvent: ACTION_UP");
                Log.i(TAG, "currentThumbOffset == " + currentThumbOffset);
                currentThumbOffset = (int) event.getX();
                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius + 1;
                }
                if (currentThumbOffset >= thumbRadius + barWidth) {
                    currentThumbOffset = barWidth + thumbRadius;
                }
                isActionUp = true;
                break;
        }

        // 根据位置变化颜色
        changColor();

        // Only finger-up reports a position. It rounds, while changColor truncates, so the two can
        // differ by one. With max 2 and barWidth 240, an offset of 290 gives colour index 1 but a
        // reported position of 2.
        if (isActionUp && onColorChangeListener != null) {
            int position = Math.round((currentThumbOffset - thumbRadius) * max / barWidth);
            Log.i(TAG, "currentThumbOffset == " + currentThumbOffset + " radio == " + position);
            onColorChangeListener.onChange(position);
        }

        // Redraws after every event, including actions the switch ignores, which still go through
        // the recolour step.
        invalidate();

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas);
        drawThumb(canvas);
        super.onDraw(canvas);
    }

    /**
     * Maps the offset to an index by truncation; for example, an offset of 230 with radius 80,
     * barWidth 240 and max 2 gives (int) 1.25 = 1.
     */
    private void changColor() {
        int position = (int) ((currentThumbOffset - thumbRadius) / barWidth * max);
        currentColor = getWarmColor(position);
    }

    /**
     * Inverse of the touch mapping: offset = position × (barWidth / max) + thumbRadius. For
     * example, position 50 with barWidth 240 and max 100 gives 200. A change smaller than one step
     * (2.4 px here) returns early without a redraw.
     */
    public void setPosition(int position) {
        this.position = position;
        float currentThumbOffsetTemp = (position * (barWidth / max)) + thumbRadius;
        if(Math.abs(currentThumbOffset - currentThumbOffsetTemp) < (barWidth / max)){
            return;
        }
        currentThumbOffset = currentThumbOffsetTemp;
        currentColor = getWarmColor(position);
        Log.i(TAG, "setPosition==currentThumbOffset===" + currentThumbOffset);
        invalidate();
    }

    /**
     * Uses position directly as an index into colors.
     */
    public int getWarmColor(int position) {
        return colors[position];
    }

    private int getCurrentColor() {
        return currentColor;
    }

    private void drawBar(Canvas canvas) {
        Log.i("WarmLog", "drawBar");
        // A new shader is built on every draw, running horizontally across the bar at its vertical
        // centre. A null positions array spreads the colours evenly, and CLAMP holds the end
        // colours beyond the bar.
        barPaint.setShader(new LinearGradient(barStartX, barStartY + barHeight / 2, barStartX + barWidth, barStartY + barHeight / 2, colors, null, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(
                barStartX,
                barStartY,
                barStartX + barWidth,
                barStartY + barHeight
        );

        // A corner radius of half the bar height gives fully rounded ends.
        canvas.drawRoundRect(
                rectF,
                barHeight / 2,
                barHeight / 2,
                barPaint
        );
    }

    private void drawThumb(Canvas canvas) {
        // The thumb's centre y is thumbRadius, not the bar's centre; the two meet only when the
        // view height equals the thumb diameter. The outline ring is drawn at radius thumbRadius -
        // strokeWith / 2 so the stroke stays inside the filled circle.
        thumbPaint.setColor(currentColor);
        canvas.drawCircle(
                currentThumbOffset,
                thumbRadius,
                thumbRadius,
                thumbPaint
        );

        // 描边
        canvas.drawCircle(
                currentThumbOffset,
                thumbRadius,
                thumbRadius - strokeWith / 2,
                thumbStrokePaint
        );

    }

    /**
     * The listener is called only on finger-up, with the rounded position.
     */
    public void setOnChangerListener(OnChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    private OnChangeListener onColorChangeListener;

    /**
     * Stores the caller's array and uses it for both the gradient and the thumb colour. It resets
     * position to 0 and sets max so that positions run from 0 to the last colour index.
     */
    public void setColors(int[] colorsTemp) {
        colors = colorsTemp;
        currentColor = colors[0];
        position = 0;
        max = colors.length - 1;
        invalidate();
    }

    public interface OnChangeListener {
        void onChange(int position);

    }

}
