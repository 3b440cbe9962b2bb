/*
 * Draws a pill-shaped rounded rectangle, filled with a solid colour or a horizontal gradient and
 * outlined with a stroke. init reads the PolygonView styleable attributes for radius, stroke width
 * and the two colours, resolving each colour from a resource id first and from a literal colour
 * second. onMeasure turns the radius and stroke width into a wrap-content size, and onDraw draws
 * with corner radii of half the view height. The public setters change the two paints and call
 * invalidate() so the next onDraw picks up the change.
 */
package com.velrivik.base.view.polygonView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velrivik.base.R;
import com.velrivik.base.utils.ColorUtils;

import java.util.List;

/**
 * 矩形图
 */
public class LongPolygonView extends View {

    // 绘制工具类
    private PolygonDrawingUtil polygonDrawingUtil;
    private Paint polygonFillPaint; // 用于绘制多边形内部的填充画笔
    private Paint polygonStrokePaint; // 用于绘制闭合多边形的画笔
    /**
     * This stays 0 when the view is built in code. Inflating from XML replaces it with the
     * attribute value, which defaults to 2.
     */
    private float strokeWidth = 0f; //边框宽度
    private int numberOfSides = 6; //多边形边数
    private float cornerRadius = 120; //边角圆角弧度
    private float polygonRotation = 0f; //默认旋转角度
    private float radius = 0f; // 内外接圆半径

    // 提供的属性
    private int backgroundColorRes = -1; // 中间背景设置
    private int strokeWidthColorRes = -1; // 边线背景设置
    private Bitmap bitmap = null; // 中间设置的图片
    private int backgroundColor = -1; // 多边形填充的背景色
    private int strokeWidthColor = -1; //多边形边框颜色
    private Path strokePath; //绘制部位
    /**
     * This is null until setLinearGradientColor is called. After that, onDraw rebuilds the shader
     * from it on every frame.
     */
    private int[] linearGradientColor;
    private final int DIRECTION_HORIZONTAL = 0;
    private final int DIRECTION_VERTICAL = 1;
    /**
     * This is only read in the shown code, so the horizontal branches are the ones taken.
     */
    private int direction = 0;

    public LongPolygonView(Context context) {
        super(context);
        init(context, null);
    }

    public LongPolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.PolygonView);
            this.strokeWidth = typedArray.getDimension(R.styleable.PolygonView_strokeWidth, 2); // 默认边框为2
            this.cornerRadius = typedArray.getDimension(R.styleable.PolygonView_corner, 0); // 默认边角为0
            this.radius = typedArray.getDimension(R.styleable.PolygonView_radius, 100);
            this.backgroundColorRes = typedArray.getResourceId(R.styleable.PolygonView_polygonColor,
                    -1);
            this.strokeWidthColorRes =
                    typedArray.getResourceId(R.styleable.PolygonView_strokeColor, -1);
            // A literal colour in XML has no resource id, so getResourceId returns the -1 default
            // and getColor reads the literal. An unset attribute also yields -1 (0xFFFFFFFF,
            // opaque white), which the fill fallback below paints as the same white.
            if (this.backgroundColorRes == -1) { // 没有默认背景
                this.backgroundColor =
                        typedArray.getColor(R.styleable.PolygonView_polygonColor, -1);
            } else {
                this.backgroundColor = ContextCompat.getColor(context,
                        this.backgroundColorRes);
            }
            if (this.strokeWidthColorRes == -1) {
                this.strokeWidthColor = typedArray.getColor(R.styleable.PolygonView_strokeColor,
                        -1);
            } else {
                this.strokeWidthColor =
                        ContextCompat.getColor(context, this.strokeWidthColorRes);
            }
            // Recycle only after every attribute read, because the TypedArray cannot be used once
            // it is recycled.
            typedArray.recycle();
        }
        if (direction == DIRECTION_HORIZONTAL) {
            this.polygonRotation = 0f;
        } else {
            this.polygonRotation = 30f;
        }
        polygonDrawingUtil = new PolygonDrawingUtil();
        polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePath = new Path();
        polygonFillPaint.setStyle(Paint.Style.FILL);
        polygonStrokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is copied into the paint here once. Later changes must go through
        // setStroke to reach the paint.
        polygonStrokePaint.setStrokeWidth(strokeWidth);

        // 初始化画笔属性
        if (backgroundColor != -1) {
            polygonFillPaint.setColor(backgroundColor);
        } else {
            polygonFillPaint.setColor(Color.parseColor("#ffffff"));
        }

        // An unset stroke colour (-1) falls back to grey #999999.
        if (strokeWidthColor == -1) {
            strokeWidthColor = Color.parseColor("#999999");
        }
        if (strokeWidthColor != -1) {
            polygonStrokePaint.setColor(strokeWidthColor);
        }
    }

    public void setStroke(int stroke) {
        strokeWidth = stroke;
        polygonStrokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        // The int division happens before the float conversion, so a height of 45 gives 22.0. Used
        // as both corner radii, this makes the short ends semicircular, e.g. a height of 80 gives
        // radius 40.
        float centerY = getHeight() / 2;
        //画一个渐变的矩形
        if (linearGradientColor != null) {
            // The gradient runs along x from 0 to the current width. Rebuilding it on each draw
            // keeps it matched to size changes made after the setter ran.
            LinearGradient radialGradient = new LinearGradient(0, 0, getWidth(), 0,
                    linearGradientColor, null, Shader.TileMode.CLAMP);
            polygonFillPaint.setShader(radialGradient);
        }
        // The fill is drawn first and the stroke second, so the outline sits on top of the fill or
        // gradient.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), centerY, centerY,
                polygonFillPaint);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), centerY, centerY,
                polygonStrokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 根据半径和边框宽度，算出对应的view宽高
        int width = 0;
        int height = 0;
        if (direction == DIRECTION_HORIZONTAL) {
            // 水平方向
            height = (int) (Math.sqrt(3.0) * radius + strokeWidth);
            width = (int) (2 * radius + strokeWidth);
        } else {
            height = (int) (2 * radius + strokeWidth);
            width = (int) (Math.sqrt(3.0) * radius + strokeWidth);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Sides in AT_MOST or UNSPECIFIED mode get the computed size. When both sides are EXACTLY,
        // the result of super.onMeasure stands.
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, height);
        } else if (widthMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, heightSize);
        } else if (heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, height);
        }
        Log.i("PolygonView", "onMeasure " + getWidth() + " " + getHeight());

    }

    /**
     * @param color 设置背景颜色
     */
    public void setPolygonColor(int color) {
        // While a gradient shader is set on the fill paint, the shader paints the fill instead of
        // this colour. The shader is not cleared here.
        this.backgroundColor = color;
        polygonFillPaint.setColor(color);
        invalidate();
    }

    public void setLinearGradientColor(int[] colors) {
        linearGradientColor = colors;
        // Before the view is measured, getMeasuredWidth() is 0. onDraw later replaces this shader
        // using the real width.
        LinearGradient radialGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0,
                colors, null, Shader.TileMode.CLAMP);
        polygonFillPaint.setShader(radialGradient);
        invalidate();
    }

    public void setLinearGradientColor(List<String> colors) {
        // Each entry is hex without '#'. Any case of "000000" maps to R.color.default_color rather
        // than black, and other entries are prefixed, e.g. "ff8800" becomes #ff8800.
        // Color.parseColor throws IllegalArgumentException on text it cannot parse.
        int[] gradientColors = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).equalsIgnoreCase("000000")) {
                gradientColors[i] = ContextCompat.getColor(getContext(),
                        R.color.default_color);
            } else {
                gradientColors[i] = Color.parseColor("#" + colors.get(i));
            }
        }
        setLinearGradientColor(gradientColors);
    }

    private int colorBrightnessToAlpha(String hexColor) {
        int color = Color.parseColor(hexColor);
        int brightness = ColorUtils.INSTANCE.getRgbBrightness(color);
        // Brightness is treated as a 0–100 value and scaled to an alpha of 0–255 by integer
        // division, e.g. 50 gives 127.
        int alpha = (brightness * 255) / 100;
        // The RGB parts come from the colour returned by getRgbColor, not from the parsed input.
        // The alpha is then recombined with them.
        color = ColorUtils.INSTANCE.getRgbColor(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public void setStrokeColor(int color) {
        Log.i("compareColor", "setStrokeColor " + color);
        this.strokeWidthColor = color;
        polygonStrokePaint.setColor(color);
        invalidate();
    }
}
