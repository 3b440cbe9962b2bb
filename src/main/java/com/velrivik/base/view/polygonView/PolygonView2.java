/*
 * Draws four concentric polygons of shrinking radius, outermost first, each more opaque than the
 * one beneath it, giving a layered halo. Radius, the step between layers, corner value and
 * orientation come from the PolygonView attributes in init. The layers use either one solid color
 * or vertical linear gradients over arrColor, chosen by type. setShowType and setPolygonColor
 * switch between those modes and redraw, and onMeasure sizes the view from the outer radius in the
 * same way PolygonView does.
 */
package com.velrivik.base.view.polygonView;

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

public class PolygonView2 extends View {
    //边框宽度
    private float strokeWidth = 0;
    //多边形边数
    private int numberOfSides = 6;
    //多边形拐角弧度
    private float cornerRadius = 120;
    //多边形旋转角度
    private float polygonRotation = 0;
    //六边形半径
    private float radius = 0;
    //每层半径差
    private float radiusPlus = 30F;
    //填充画笔
    private Paint polygonFillPaint;
    private PolygonDrawingUtil polygonDrawingUtil;
    //颜色资源
    private int backgroundColorRes = -1;
    private int strokeWidthColorRes = -1;
    //多边形颜色
    private int backgroundColor = -1;
    private int strokeWidthColor = -1;
    private final int DIRECTION_HORIZONTAL = 0;
    private final int DIRECTION_VERTICAL = 1;
    private int direction = DIRECTION_HORIZONTAL;
    //显示颜色值
    private int[] arrColor = new int[1];
    //显示样式
    private int type = 0;

    //代码初始化
    public PolygonView2(Context context) {
        super(context);
        init(context, null);
    }

    //属性集初始化
    public PolygonView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    //初始化
    private void init(Context context, AttributeSet attrs) {
        // With attributes present, radiusPlus falls back to 0 rather than the field value 30, so
        // all four layers share one radius unless radiusPlus is given; colorType sets the initial
        // mode, 0 for solid.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PolygonView);
            //边框宽度
            strokeWidth = typedArray.getDimension(R.styleable.PolygonView_strokeWidth, 0);
            //拐角弧度
            cornerRadius = typedArray.getDimension(R.styleable.PolygonView_corner, 0);
            //多边形半径
            radius = typedArray.getDimension(R.styleable.PolygonView_radius, 100);
            //多边形半径差
            radiusPlus = typedArray.getDimension(R.styleable.PolygonView_radiusPlus, 0);
            backgroundColorRes = typedArray.getResourceId(R.styleable.PolygonView_polygonColor, -1);
            strokeWidthColorRes = typedArray.getResourceId(R.styleable.PolygonView_strokeColor, -1);
            //背景颜色
            if (backgroundColorRes == -1) {
                backgroundColor = typedArray.getColor(R.styleable.PolygonView_polygonColor, -1);
            } else {
                backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
            }
            //边框颜色
            if (strokeWidthColorRes == -1) {
                strokeWidthColor = typedArray.getColor(R.styleable.PolygonView_strokeColor, -1);
            } else {
                strokeWidthColor = ContextCompat.getColor(context, strokeWidthColorRes);
            }
            //画图方向
            direction = typedArray.getInt(R.styleable.PolygonView_direction, -1);
            //样式类型
            type = typedArray.getInt(R.styleable.PolygonView_colorType, 0);
            typedArray.recycle();
        }

        // Direction 0 keeps rotation 0; any other value, including -1 for a missing attribute,
        // rotates by 30 degrees.
        if (direction == DIRECTION_HORIZONTAL) {
            polygonRotation = 0;
        } else {
            polygonRotation = 30;
        }

        polygonDrawingUtil = new PolygonDrawingUtil();

        polygonDrawingUtil = new PolygonDrawingUtil();
        polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonFillPaint.setStyle(Paint.Style.FILL);
        if (strokeWidthColor == -1) {
            strokeWidthColor = Color.parseColor("#999999");
        }
    }

    //边框设置
    public void setStroke(int stroke) {
        strokeWidth = stroke;
        invalidate();
    }

    //画图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //多边形中心点
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        if (type == 0) {
            //单色实心
            polygonFillPaint.setShader(null);
            polygonFillPaint.setColor(backgroundColor);
            // setColor also sets alpha from the color, so each setAlpha must follow it; alphas 25,
            // 51, 102 and 255 (about 10%, 20%, 40% and 100%) make inner layers more opaque. With
            // radius 100 and radiusPlus 20 the layers get radii 100, 80, 60 and 40.
            polygonFillPaint.setAlpha(25);
            //最外层
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setAlpha(51);
            //第二层
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius - radiusPlus, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setAlpha(102);
            //第三层
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius - radiusPlus * 2, cornerRadius, polygonRotation, polygonFillPaint);
            // Alpha 255 stays on the paint for the innermost layer drawn after the branch.
            polygonFillPaint.setAlpha(255);
        } else {
            //多色渐变绘制
            //创建线性渐变的shader
            Shader shader2 = new LinearGradient(centerX, radiusPlus * 3, centerX, centerY * 2 - radiusPlus * 3, arrColor, null, Shader.TileMode.CLAMP);
            // Each gradient runs top to bottom, inset at both ends by the same multiple of
            // radiusPlus that its layer's radius shrinks by; centerY * 2 is about the view height.
            // With height 200 and radiusPlus 20 the spans are 0–200, 20–180, 40–160 and 60–140,
            // and null positions spread arrColor evenly over each.
            Shader shader3 = new LinearGradient(centerX, radiusPlus * 2, centerX, centerY * 2 - radiusPlus * 2, arrColor, null, Shader.TileMode.CLAMP);
            Shader shader4 = new LinearGradient(centerX, radiusPlus, centerX, centerY * 2 - radiusPlus, arrColor, null, Shader.TileMode.CLAMP);
            Shader shader5 = new LinearGradient(centerX, 0, centerX, centerY * 2, arrColor, null, Shader.TileMode.CLAMP);

            // The outermost layer gets the widest gradient; the paint alpha still scales the
            // gradient colors.
            polygonFillPaint.setShader(shader5);
            polygonFillPaint.setAlpha(25);
            //最外层
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setShader(shader4);
            polygonFillPaint.setAlpha(51);
            //第二层
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius - radiusPlus, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setShader(shader3);
            polygonFillPaint.setAlpha(102);
            //第三层
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius - radiusPlus * 2, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setShader(shader2);
            // shader2 and full alpha stay on the paint for the innermost layer drawn after the
            // branch.
            polygonFillPaint.setAlpha(255);
        }

        //最后一层画图
        polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius - radiusPlus * 3, cornerRadius, polygonRotation, polygonFillPaint);
    }

    //宽高测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidth = 0;
        int mHeight = 0;
        if (direction == DIRECTION_HORIZONTAL) {
            // Same size rule as PolygonView: radius 100 with no stroke gives 200×173 horizontally,
            // swapped when vertical.
            mHeight = (int) (radius * Math.sqrt(3) + strokeWidth);
            mWidth = (int) (2 * radius + strokeWidth);
        } else {
            mHeight = (int) (2 * radius + strokeWidth);
            mWidth = (int) (radius * Math.sqrt(3) + strokeWidth);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //宽高测量
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // An EXACTLY side keeps its given size; any other mode takes the polygon-derived size.
            setMeasuredDimension(mWidth, mHeight);
        } else if (widthMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(mWidth, heightSize);
        } else if (heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, mHeight);
        }
    }

    //设置颜色
    public void setPolygonColor(int polygonColor) {
        backgroundColor = polygonColor;
        // Switches back to solid mode; arrColor is left as it was for a later gradient.
        type = 0;
        invalidate();
    }

    //设置颜色
    public void setShowType(int[] colorWait) {
        //显示样式,0:单色,1:渐变
        if (colorWait.length > 1) {
            // More than one color selects gradient mode, exactly one selects solid mode with that
            // color, and an empty array leaves type and backgroundColor unchanged while arrColor
            // becomes empty.
            type = 1;
        } else if (colorWait.length == 1) {
            type = 0;
            backgroundColor = colorWait[0];
        }
        // The colors are copied so later changes to the caller's array do not alter the drawing.
        arrColor = new int[colorWait.length];
        System.arraycopy(colorWait, 0, arrColor, 0, colorWait.length);
        invalidate();
    }

    public int getPolyGonColor() {
        // Returns the last solid color; it is still -1 when neither attributes nor setters
        // supplied one.
        return backgroundColor;
    }
}
