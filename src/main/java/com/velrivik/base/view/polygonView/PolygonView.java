/*
 * Draws a polygon, six-sided by default, centred in the view, filled with a solid color or a
 * scaled bitmap and optionally outlined by a stroke. Attributes read once in init set the paint
 * colors, radius, corner value, stroke width and orientation. The orientation fixes both the
 * rotation handed to PolygonDrawingUtil and which side of the wrap_content size gets 2 × radius.
 * When an image is set, setUpShader installs a BitmapShader on the fill paint scaled to the
 * measured size, so onMeasure and onSizeChanged rebuild it as the size becomes known. onDraw fills
 * the shape first and then strokes a path built from the same geometry on top of it.
 */
package com.velrivik.base.view.polygonView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velrivik.base.R;

/**
 * <p>Class: PolygonView</>
 * <p>Description: 六边形图形绘制（纯色或图片填充，可带边框）</p>
 */

public class PolygonView extends View {
    //边框宽度
    private float strokeWidth = 0;
    //图形边数
    private int numberOfSides = 6;
    //边角弧度
    private float cornerRadius = 120;
    //旋转角度
    private float polygonRotation = 0;
    //六边形半径
    private float radius = 0;
    //图形填充画笔
    private Paint polygonFillPaint;
    //图形边框画笔
    private Paint polygonStrokePaint;
    //边框绘制路径
    private Path strokePath;
    //图形绘制
    private PolygonDrawingUtil polygonDrawingUtil;
    //图形颜色资源
    private int backgroundColorRes = -1;
    //图形边框颜色资源
    private int strokeWidthColorRes = -1;
    //图片资源
    private int imageRes = -1;
    //使用图片
    private Bitmap bitmap = null;
    //图形颜色
    private int backgroundColor = -1;
    //图形边框颜色
    private int strokeWidthColor = -1;
    //水平
    private final int DIRECTION_HORIZONTAL = 0;
    //垂直
    private final int DIRECTION_VERTICAL = 1;
    //绘制方向
    private int direction = DIRECTION_HORIZONTAL;

    /**
     * 初始化
     */
    public PolygonView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 初始化
     *
     * @param attrs 自定义属性
     */
    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 初始化默认属性
     *
     * @param attrs 自定义属性
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // All attributes come from the PolygonView styleable and must be read before the
            // TypedArray is recycled at the end of this block.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PolygonView);
            //边框宽度
            strokeWidth = typedArray.getDimension(R.styleable.PolygonView_strokeWidth, 0);
            //图形边角弧度
            cornerRadius = typedArray.getDimension(R.styleable.PolygonView_corner, 0);
            //图形半径
            radius = typedArray.getDimension(R.styleable.PolygonView_radius, 100);
            //图形资源颜色
            backgroundColorRes = typedArray.getResourceId(R.styleable.PolygonView_polygonColor, -1);
            //图形边框颜色
            strokeWidthColorRes = typedArray.getResourceId(R.styleable.PolygonView_strokeColor, -1);
            //图形图片
            imageRes = typedArray.getResourceId(R.styleable.PolygonView_imageRes, -1);
            //判断图形颜色
            if (backgroundColorRes == -1) {
                // polygonColor may be a color resource reference or a literal color; getResourceId
                // gives -1 for a literal, so this branch reads it with getColor, which also yields
                // -1 when the attribute is absent.
                backgroundColor = typedArray.getColor(R.styleable.PolygonView_polygonColor, -1);
            } else {
                backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
            }
            //判断图形是否有边框颜色
            if (strokeWidthColorRes == -1) {
                strokeWidthColor = typedArray.getColor(R.styleable.PolygonView_strokeColor, -1);
            } else {
                strokeWidthColor = ContextCompat.getColor(context, strokeWidthColorRes);
            }
            //绘制方向
            direction = typedArray.getInt(R.styleable.PolygonView_direction, -1);
            typedArray.recycle();
        }
        //判断绘制方向
        if (direction == DIRECTION_HORIZONTAL) {
            // Only direction 0 leaves the shape unrotated; any other value rotates it by 30
            // degrees, including the -1 read when attributes exist but direction is not given. The
            // attribute-less constructor keeps the field default 0.
            polygonRotation = 0;
        } else {
            polygonRotation = 30;
        }

        polygonDrawingUtil = new PolygonDrawingUtil();
        //图形绘制
        polygonDrawingUtil = new PolygonDrawingUtil();
        polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePath = new Path();
        polygonFillPaint.setStyle(Paint.Style.FILL);
        polygonStrokePaint.setStyle(Paint.Style.STROKE);

        //设置图形颜色
        if (backgroundColor != -1) {
            polygonFillPaint.setColor(backgroundColor);
        } else {
            // With no polygon color supplied, the fill falls back to opaque white.
            polygonFillPaint.setColor(Color.parseColor("#ffffff"));
        }
        //设置默认边框颜色
        if (strokeWidthColor == -1) {
            strokeWidthColor = Color.parseColor("#999999");
        }
        // A width of 0 would make the paint a hairline, but onDraw skips the stroke entirely in
        // that case.
        polygonStrokePaint.setStrokeWidth(strokeWidth);
        if (strokeWidthColor != -1) {
            polygonStrokePaint.setColor(strokeWidthColor);
        }
        //图片设置
        if (imageRes != -1) {
            // At this point the view has not been measured, so setUpShader computes a scale of 0;
            // onMeasure and onSizeChanged decode the resource again and replace the shader once
            // real sizes exist.
            setUpShader(BitmapFactory.decodeResource(getResources(), imageRes));
        }
    }

    /**
     * 图形图片设置
     *
     * @param image 资源
     */
    private void setUpShader(Bitmap image) {
        //创建底层shader
        BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // bSize is the bitmap's shorter side, and the scale maps it onto the view's shorter
        // measured side: a 400×300 bitmap in a 200×180 view gives 180 / 300 = 0.6, covering
        // 240×180. The matrix only scales, so the image stays anchored at the view's top-left and
        // CLAMP stretches its edge pixels past its bounds.
        int bSize = Math.min(image.getWidth(), image.getHeight());
        //打印测量宽高
        Log.i("PolygonView", "getWidth() == " + getMeasuredWidth());
        Log.i("PolygonView", "getHeight() == " + getMeasuredHeight());
        //计算缩放比例
        float sScale = Math.min(getMeasuredWidth(), getMeasuredHeight()) * 1.0f / bSize;
        Log.i("PolygonView", "scale == " + sScale);
        //设置变换矩阵
        Matrix matrix = new Matrix();
        matrix.setScale(sScale, sScale);
        shader.setLocalMatrix(matrix);
        // With a shader on the fill paint, the bitmap rather than the paint color supplies the
        // fill pixels.
        polygonFillPaint.setShader(shader);
    }

    //边框设置
    public void setStroke(int stroke) {
        // The width is in pixels; setting 0 hides the border because onDraw only strokes a
        // non-zero width.
        strokeWidth = stroke;
        polygonStrokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    //边框颜色设置
    public void setStrokeColor(int strokeColor) {
        strokeWidthColor = strokeColor;
        polygonStrokePaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * 画面绘制更新
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The division is done on ints before widening to float, so an odd width of 205 gives a
        // centre x of 102.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        //绘制画面
        polygonDrawingUtil.drawPolygon(canvas, numberOfSides, centerX, centerY, radius, cornerRadius, polygonRotation, polygonFillPaint);
        //构建边框路径
        polygonDrawingUtil.constructPolygonPath(strokePath, numberOfSides, centerX, centerY, radius, cornerRadius, polygonRotation);
        //是否绘制边框
        if (strokeWidth != 0) {
            // strokePath is refilled by constructPolygonPath each draw with the same sides,
            // centre, radius, corner and rotation as the fill, and it is drawn after the fill so
            // the border sits on top of it.
            canvas.drawPath(strokePath, polygonStrokePaint);
        }
    }

    /**
     * 尺寸变化时重新设置图片
     *
     * @param w    宽
     * @param h    高
     * @param oldw 旧宽
     * @param oldh 旧高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only an image given as a resource is rescaled here; a bitmap from setImage is rescaled
        // in onMeasure instead.
        if (imageRes != -1) {
            setUpShader(BitmapFactory.decodeResource(getResources(), imageRes));
        }
    }

    /**
     * 画面宽度和高度测量
     *
     * @param widthMeasureSpec  宽
     * @param heightMeasureSpec 高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super's result is kept unless a mode is AT_MOST or UNSPECIFIED (wrap_content). EXACTLY
        // sizes pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidth = 0;
        int mHeight = 0;
        //判断方向
        if (direction == DIRECTION_HORIZONTAL) {
            //水平方向绘制
            mHeight = (int) (radius * Math.sqrt(3) + strokeWidth);
            // Horizontal uses width 2r and height r√3, the across-flats distance of a regular
            // hexagon, each padded by the stroke width; r = 100 and stroke 4 give 204×177 after
            // truncation. Vertical swaps the two.
            mWidth = (int) (2 * radius + strokeWidth);
        } else {
            //垂直方向绘制
            mHeight = (int) (2 * radius + strokeWidth);
            mWidth = (int) (radius * Math.sqrt(3) + strokeWidth);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //宽高测量
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // If neither side is EXACTLY, both come from the polygon; if only one is, that size is
            // kept and the other comes from the polygon.
            setMeasuredDimension(mWidth, mHeight);
        } else if (widthMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(mWidth, heightSize);
        } else if (heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, mHeight);
        }

        Bitmap finalImage = bitmap;
        Log.i("PolygonView", "onMeasure " + getWidth() + " " + getHeight());
        //获取图片
        if (imageRes != -1) {
            // A resource image takes precedence over a bitmap from setImage, and it is decoded
            // again on every measure pass.
            finalImage = BitmapFactory.decodeResource(getResources(), imageRes);
        }
        if (finalImage != null) {
            setUpShader(finalImage);
        }
    }

    //设置图形颜色
    public void setPolygonColor(int polygonColor) {
        backgroundColor = polygonColor;
        polygonFillPaint.setColor(backgroundColor);
        invalidate();
    }

    //设置图标
    public void setImageRes(int imgRes) {
        imageRes = imgRes;
        // The shader is scaled with the current measured size; storing imgRes lets later measure
        // and size changes rescale it.
        setUpShader(BitmapFactory.decodeResource(getResources(), imgRes));
        invalidate();
    }

    //图形设置
    public void setImage(Bitmap bm) {
        // The bitmap is kept so onMeasure can rescale it, unless an image resource is set, which
        // onMeasure prefers.
        bitmap = bm;
        setUpShader(bm);
        invalidate();
    }

    /**
     * 返回图形颜色
     */
    public int getPolyGonColor() {
        return backgroundColor;
    }
}
