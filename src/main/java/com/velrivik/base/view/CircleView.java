/*
 * Draws a circle filled with one colour, taken from XML or set at runtime, with an optional thin
 * grey outline on its edge. The radius comes from the width alone, two pixels inside half of it,
 * and the circle is centred in the view.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.base.R;

public class CircleView extends View {

    private Paint mPaint;
    private Paint mBorderPaint;
    private int color;
    private boolean showBorder;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circleView);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setDither(true);
        mBorderPaint.setStrokeWidth(2);
        mBorderPaint.setColor(Color.parseColor("#999999"));
        if (a != null){
            color = a.getColor(R.styleable.circleView_circleBackgroundRes,0);
            // The outline is on unless the XML turns it off.
            showBorder =  a.getBoolean(R.styleable.circleView_circleShowBorder,true);
            mPaint.setColor(color);
            a.recycle();
        }

    }

    /**
     * The argument goes straight to the paint as an ARGB colour and is not resolved as a resource
     * id; the view then redraws.
     */
    public void  setCircleBackGroundColor(int colorId){
        this.color = colorId;
        mPaint.setColor(colorId);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2-2,mPaint);
        // A colour of 0, fully transparent, hides the outline as well, so an empty swatch draws
        // nothing visible.
        if (showBorder && color!=0) {
            canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2-2,mBorderPaint);
        }
    }
}
