/*
 * Draws a rounded polygon (six sides by default) centred in the view, either in a flat colour or
 * as a vertical gradient. When selected, it adds a translucent outer shape behind a smaller inner
 * one. init reads the size, corner, colour and direction attributes once. onMeasure turns radius,
 * strokeWidth and direction into a wrap_content size, and setShowType stores the selection state
 * and colours, then triggers onDraw. onDraw sets up one shared fill Paint again before each
 * drawPolygon call, so the order of setShader, setColor and setAlpha matters.
 */
package com.velrivik.base.view.polygonView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velrivik.base.R;

public class PolygonView3 extends View {

    /**
     * Reused for every polygon in onDraw; settings from the previous draw stay on it, so each
     * branch resets the shader, colour and alpha it needs.
     */
    private Paint polygonFillPaint;

    private float strokeWidth = 0f;
    private int numberOfSides = 6;
    private float cornerRadius = 120f;
    private float polygonRotation = 0f;
    private float radius = 0f;
    /**
     * Gap between the outer and inner polygon when selected; also insets the gradient end points.
     */
    private float radiusPlus = 30f;
    /**
     * -1 marks an unset resource id or colour in these four fields.
     */
    private int backgroundColorRes = -1;
    private int strokeWidthColorRes = -1;
    private int strokeWidthColor = -1;
    private int backgroundColor = -1;
    private final int DIRECTION_HORIZONTAL = 0;
    private final int DIRECTION_VERTICAL = 1;
    private int direction = DIRECTION_HORIZONTAL; // 1 Vertical   0 Horizontal

    private boolean isSelect = false;
    private boolean isMultiColors = false;
    private int[] arrColor = new int[1];
    private PolygonDrawingUtil polygonDrawingUtil;

    public PolygonView3(Context context) {
        super(context);
        init(context, null);
    }

    public PolygonView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PolygonView);
            strokeWidth = a.getDimension(R.styleable.PolygonView_strokeWidth, 0);
            cornerRadius = a.getDimension(R.styleable.PolygonView_corner, 0);
            radius = a.getDimension(R.styleable.PolygonView_radius, 100);
            radiusPlus = a.getDimension(R.styleable.PolygonView_radiusPlus, 0);
            // strokeColor may be a colour resource reference or a literal; getResourceId returns
            // -1 for a literal, which is then read with getColor.
            strokeWidthColorRes = a.getResourceId(R.styleable.PolygonView_strokeColor, -1);
            if (strokeWidthColorRes == -1) {
                strokeWidthColor = a.getColor(R.styleable.PolygonView_strokeColor, -1);
            } else {
                strokeWidthColor = ContextCompat.getColor(context, strokeWidthColorRes);
            }
            // With backgroundColorRes still at -1, polygonColor is read as a literal colour,
            // defaulting to -1, which is opaque white.
            if (backgroundColorRes == -1) {
                backgroundColor = a.getColor(R.styleable.PolygonView_polygonColor, -1);
            } else {
                backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
            }
            // Defaults to -1 when the attribute is missing, which takes the vertical branches
            // below and in onMeasure; only a view built without attrs keeps the horizontal 0.
            direction = a.getInt(R.styleable.PolygonView_direction, -1);
            a.recycle();
        }
        if (direction == DIRECTION_HORIZONTAL) {
            polygonRotation = 0f;
        } else {
            polygonRotation = 30f;
        }
        polygonDrawingUtil = new PolygonDrawingUtil();
        polygonDrawingUtil = new PolygonDrawingUtil();
        polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonFillPaint.setStyle(Paint.Style.FILL);
        // -1 is also opaque white as an ARGB int, so an explicit white stroke colour is replaced
        // by this fallback too.
        if (strokeWidthColor == -1) {
            strokeWidthColor = Color.parseColor("#999999");
        }
    }

    /**
     * invalidate() only redraws; onMeasure reads strokeWidth, so the new value affects the size
     * only at the next measure pass.
     */
    public void setStroke(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halves, so centerY*2 below is the height rounded down to an even number.
        int centerX = getWidth()/2;
        int centerY = getHeight()/2;
        // 选中的样式
        if (isSelect) {
            // Both gradients run top to bottom at centerX, spacing arrColor evenly (null
            // positions) and clamping beyond the ends; shader2 spans radiusPlus*2 to height minus
            // radiusPlus*2, shader1 the narrower radiusPlus*3 span, e.g. height 200 and radiusPlus
            // 30 give 60..140 and 90..110.
            if (isMultiColors) {
                // 多种颜色
                Shader shader1 = new LinearGradient(centerX,radiusPlus*3,centerX,centerY*2-radiusPlus*3,arrColor,null, Shader.TileMode.CLAMP );
                Shader shader2 = new LinearGradient(centerX,radiusPlus*2,centerX,centerY*2-radiusPlus*2,arrColor,null, Shader.TileMode.CLAMP );
                // Outer halo is drawn at half alpha with the wider gradient.
                polygonFillPaint.setAlpha(128);
                polygonFillPaint.setShader(shader2);
                polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius, cornerRadius, polygonRotation, polygonFillPaint);
                // Prepares the paint for the inner draw after the if/else; the single-colour
                // branch instead leaves alpha at 128, so there both shapes are half transparent
                // and overlap.
                polygonFillPaint.setAlpha(255);
                polygonFillPaint.setShader(shader1);
            } else {
                // 单色
                polygonFillPaint.setShader(null);
                // The shader is cleared first because a leftover gradient would take precedence
                // over the colour; setColor also replaces the alpha, so setAlpha has to come after
                // it.
                polygonFillPaint.setColor(backgroundColor);
                polygonFillPaint.setAlpha(128);
                polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius, cornerRadius, polygonRotation, polygonFillPaint);
            }
            // Inner polygon, e.g. radius 100 and radiusPlus 30 give 70, drawn over the outer one
            // with whatever paint state its branch left.
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius - radiusPlus, cornerRadius, polygonRotation, polygonFillPaint);
        } else {
            // 关了的颜色
            if (isMultiColors) {
                // The unselected gradient uses the narrower radiusPlus*3 span at full alpha.
                Shader shader = new LinearGradient(centerX,radiusPlus*3,centerX,centerY*2-radiusPlus*3,arrColor,null, Shader.TileMode.CLAMP );
                polygonFillPaint.setAlpha(255);
                polygonFillPaint.setShader(shader);
            } else {
                polygonFillPaint.setShader(null);
                polygonFillPaint.setColor(backgroundColor);
                polygonFillPaint.setAlpha(255);
            }
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius, cornerRadius, polygonRotation, polygonFillPaint);

        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure stores the spec sizes, which remain when both modes are EXACTLY because
        // no branch below matches.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 计算所需尺寸，此处以正六边形模式举例
        int width, height;
        if (direction == DIRECTION_HORIZONTAL) {
            // Hexagon extents: radius 100 and strokeWidth 0 give 200 wide and 173 high
            // (sqrt(3)*100 truncated); the vertical branch swaps them.
            width = (int) (2 * radius + strokeWidth);
            height = (int) (Math.sqrt(3) * radius + strokeWidth);
        } else {
            width = (int) (Math.sqrt(3) * radius + strokeWidth);
            height = (int) (2 * radius + strokeWidth);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST and UNSPECIFIED (wrap_content) dimensions take the computed size. EXACTLY ones
        // keep the size from super.onMeasure.
        if (((widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY))) {
            setMeasuredDimension(width, height);
        } else if (widthMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, heightSize);
        } else if (heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, height);
        }
    }

    /**
     * 显示样式
     * @param isSelect  是否选中
     * @param arrColor  多种颜色列表
     */
    public void setShowType(boolean isSelect, final int[] arrColor) {
        this.isSelect = isSelect;
        // More than one colour means gradient mode; LinearGradient needs at least two colours, so
        // a single colour is painted flat instead.
        isMultiColors = arrColor.length > 1 ? true : false;
        if (!isMultiColors) {
            // An empty array fails here with ArrayIndexOutOfBoundsException; a null one has
            // already failed at length above.
            backgroundColor = arrColor[0];
        }
        // Copied so later changes to the caller's array do not alter the drawing.
        this.arrColor = new int[arrColor.length];
        System.arraycopy(arrColor, 0, this.arrColor, 0, arrColor.length);
        if (isSelect) {
            for (int color : this.arrColor) {
            }
        }
        // Only redraws; onMeasure reads none of these settings.
        invalidate();
    }

}
