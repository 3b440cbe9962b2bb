/*
 * Clips an ImageView's drawing to a rounded rectangle. The corner radii come from XML attributes
 * at construction, and the view size is cached in onLayout. onDraw builds a path with a quadratic
 * curve at each corner, clips the canvas to it, and then lets ImageView draw inside the clip. A
 * positive uniform radius takes precedence over the four per-corner values.
 */
package com.velrivik.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velrivik.base.R;

public class RoundImageView extends ImageView {
    private Context mContext;
    private float width, height;
    private float radius;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public RoundImageView(Context context) {
        this(context, null);
        mContext = context;
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    @SuppressLint({"NewApi", "CustomViewStyleable"})
    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Below API 18, Canvas.clipPath is not supported with hardware acceleration, so the view
        // falls back to a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Without attributes, every radius stays 0, and the clip is a plain rectangle.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            radius = ta.getDimension(R.styleable.RoundImageView_iRadius, 0);
            topLeftRadius = ta.getDimension(R.styleable.RoundImageView_topLeftRadius, 0);
            topRightRadius = ta.getDimension(R.styleable.RoundImageView_topRightRadius, 0);
            bottomLeftRadius = ta.getDimension(R.styleable.RoundImageView_bottomLeftRadius, 0);
            bottomRightRadius = ta.getDimension(R.styleable.RoundImageView_bottomRightRadius, 0);
            ta.recycle(); // 注意回收
        }

    }


    /**
     * onDraw reads the size cached here; before the first layout both values are 0, so the clip
     * test fails and nothing is clipped.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    /**
     * Clipping only happens when both dimensions exceed every radius; for example, a 40×40 view
     * with a radius of 50 draws unclipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 控件宽高都大于各圆角半径时才裁切
        if (width > radius && height > radius && width > topLeftRadius && height > topLeftRadius
                && width > topRightRadius && height > topRightRadius && width > bottomLeftRadius
                && height > bottomLeftRadius && width > bottomRightRadius && height > bottomRightRadius) {
            Path path = new Path();
            // This overwrites the corner fields themselves, so after the first draw the per-corner
            // XML values are replaced by the uniform radius.
            if (radius > 0) {
                topLeftRadius = radius;
                topRightRadius = radius;
                bottomLeftRadius = radius;
                bottomRightRadius = radius;
            }
            // The path runs clockwise from the end of the top-left curve, with each corner point
            // as the curve's control point. For example, with a width of 100, a height of 60 and a
            // radius of 10, it goes (10,0) → (90,0) → curve to (100,10) → (100,50) → curve to
            // (90,60), and so on.
            path.moveTo(topLeftRadius, 0);
            // 上边
            path.lineTo(width - topRightRadius, 0);
            path.quadTo(width, 0, width, topRightRadius);
            // 右边
            path.lineTo(width, height - bottomRightRadius);
            path.quadTo(width, height, width - bottomRightRadius, height);
            // 下边
            path.lineTo(bottomLeftRadius, height);
            path.quadTo(0, height, 0, height - bottomLeftRadius);
            // 左边
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            // 裁切区域
            canvas.clipPath(path);
        }

        // Calling super after clipPath makes ImageView draw its image inside the rounded clip.
        super.onDraw(canvas);
    }
}
