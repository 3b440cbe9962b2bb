/*
 * Fills the whole view with a diagonal linear gradient built from colorArry, rebuilt in each
 * onDraw from the current size. By default the colors are the defaultColorRes attribute and that
 * same color at alpha 126; setColor and setColorArry replace them and call invalidate so the view
 * redraws.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.base.R;
import com.velrivik.base.utils.ColorUtil;

public class MyColorView extends View {

    Paint mPaint;
    //画笔颜色
    int[] colorArry;

    public MyColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.myColorView);
        if (typedArray != null) {
            int color = typedArray.getColor(R.styleable.myColorView_defaultColorRes, 0);
            // Alpha 126 out of 255 gives a roughly half-transparent second stop; if the attribute
            // is missing, both stops are built from color 0.
            colorArry = new int[]{color, ColorUtil.setAlphaComponent(color, 126)};
            typedArray.recycle();
        }
        mPaint = new Paint();
    }

    /**
     * 设置画笔的颜色属性
     */
    public void setColorArry(int[] colorArry) {
        // LinearGradient needs at least two colors, so the array must hold two or more before the
        // next draw.
        this.colorArry = colorArry;
        invalidate();
    }

    /**
     * 设置画笔的颜色属性
     */
    public void setColor(int color) {
        this.colorArry = new int[]{color, ColorUtil.setAlphaComponent(color, 126)};
        invalidate();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 用从左上角到右下角的线性渐变填充整个视图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = this.getHeight();
        int width = this.getWidth();
        // A null positions array spreads the colors evenly along the diagonal, and CLAMP extends
        // the end colors beyond the end points.
        LinearGradient lg = new LinearGradient(0, 0, width, height, colorArry, null, Shader.TileMode.CLAMP);
        mPaint.setShader(lg);
        canvas.drawRect(0, 0, width, height, mPaint);
    }
}
