/*
 * Draws a fixed-size circular swatch: a disc filled with a vertical two-colour gradient, a ring
 * around it while selected, and an optional drawable centred on top. Every size and position is
 * worked out from the XML radius and stroke width read once in the constructor, and the measured
 * size does not depend on the parent's constraints.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.base.R;
import com.velrivik.base.utils.DensityUtil;

public class CircleImageSelectView extends View {

    private Paint mPaint;

    private Paint selectPaint;

    int[] colorArry;

    float centreRadius = 0;

    /**
     * Selection ring width in pixels (XML default 4); the layout also leaves a gap of this width
     * between the disc and the ring.
     */
    float strokeWidth = 0;

    boolean isSelect = false;

    Drawable centreImage;


    public CircleImageSelectView(Context context) {
        this(context, null);
    }

    public CircleImageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circleImageSelectView);
        if (a != null) {
            this.colorArry = new int[]{a.getColor(R.styleable.circleImageSelectView_startColor, 0),
                    a.getColor(R.styleable.circleImageSelectView_endColor, 0)};
            this.centreRadius = a.getDimension(R.styleable.circleImageSelectView_centreRadius,20f);
            this.strokeWidth = a.getDimension(R.styleable.circleImageSelectView_strokeWidth,4f);
            selectPaint.setStrokeWidth(this.strokeWidth);
            selectPaint.setColor(Color.parseColor("#4d88ff"));
            // The gradient runs from y = 2*stroke to y = 2*(stroke+radius), the top and bottom of
            // the disc; with the defaults 4 and 20 that is 8 to 48 in a 56-pixel view.
            mPaint.setShader(new LinearGradient(0, this.strokeWidth * 2, 0, (this.strokeWidth + this.centreRadius) * 2, colorArry, null, Shader.TileMode.CLAMP));
            this.centreImage =  a.getDrawable(R.styleable.circleImageSelectView_centreImg);

            // This is half the view's side, its centre; the image gets a 28dp square centred
            // there, from 28 minus 14dp to 28 plus 14dp on each axis with the defaults.
            float max = (this.strokeWidth*4+this.centreRadius*2)/2;
            int from  = (int) (max-DensityUtil.dip2px(context,14));
            int to  = (int) (max+DensityUtil.dip2px(context,14));

            Rect rect = new Rect(from, from,to,to);

            if (centreImage != null) centreImage.setBounds(rect);
            a.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the disc plus gap and ring on each side; with the defaults that is 4*4+2*20
        // = 56.
        int width = (int) (this.strokeWidth*4+this.centreRadius*2);
        setMeasuredDimension(width,width);
    }


    public void setSelect(boolean select) {
        isSelect = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth()/2,getHeight()/2,centreRadius,mPaint);
        if (isSelect) {
            // A radius of (width-stroke)/2 puts the stroke's outer edge on the view border; with
            // the defaults it covers 24 to 28 from the centre, leaving 20 to 24 empty.
            canvas.drawCircle(getWidth()/2,getHeight()/2,(getWidth()-strokeWidth)/2,selectPaint);
        } 
        if (centreImage != null) centreImage.draw(canvas);
    }

    /**
     * The drawable is stored as given and is drawn with its own current bounds on the next redraw.
     */
    public void setCentreImage(Drawable icon_dismiss) {
        centreImage = icon_dismiss;
    }
}
