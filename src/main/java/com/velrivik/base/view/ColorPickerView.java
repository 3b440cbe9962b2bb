/*
 * Shows a palette bitmap with a round thumb and turns touches or set values into a selected color
 * or a 0–100 position. In color mode (viewType 0) proofLeft keeps the thumb inside a disc of half
 * the bitmap width, and getRGB samples the pixel under it. In the other mode getPosition maps the
 * thumb's vertical offset to a percentage and a warm color. Touch handling updates selectColor and
 * selectPosition on the main thread and reports on release through OnColorBackListener.
 * setSelectColor searches the bitmap on a background thread and hands the matched point to
 * mHandler, which moves the thumb and reports through OnColorEchoListener.
 */
package com.velrivik.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.velrivik.base.R;
import com.velrivik.base.utils.ColorUtil;
import com.velrivik.base.utils.DensityUtil;

/**
 * 颜色选择控制器
 */
public class ColorPickerView extends View {

    //数据
    private Paint mBitmapPaint;
    private Paint thumbPaint;
    private Paint thumbOutPaint;
    private Bitmap bitmapTemp;
    /**
     * Thumb position in the same coordinates as touch events; onDraw shifts it by mCoreRadius/2
     * before drawing, and (0,0) hides the thumb.
     */
    private PointF mLeftSelectPoint;
    /**
     * Thumb radius, also used as the margin on every side of the drawn bitmap.
     */
    private int mCoreRadius;
    private int selectColor = Color.WHITE;
    /**
     * Percentage of the bitmap height, normally 0 to 100.
     */
    private int selectPosition = 50;    //滑动的位置
    private int viewType;     //"0" 是color,"1"->温度
    /**
     * Center of the color disc, computed in init; also the fallback point when a search finds no
     * match.
     */
    private int initX = 0, initY = 0;

    private int mWidth;
    private int mHeight;
    private int bitmapWith = 0;
    private int bitmapHeight = 0;
    private int r;
    private int storkWith = 0;
    private boolean downTouch = false;
    private NestedScrollView mScrollView;

    private OnColorEchoListener mOnColorEchoListener;
    private OnColorBackListener onColorBackListener;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (msg.obj instanceof int[]) {
                    int[] colors = (int[]) msg.obj;
                    // colors[0] is the searched color, colors[1] the matched pixel. A result for
                    // a color that is no longer selected is dropped.
                    if ((selectColor & 0x00ffffff) != (colors[0] & 0x00ffffff)) return;
                    selectColor = colors[1];
                }
                // The message carries a bitmap point; proofLeft clamps it to the disc before it
                // becomes the thumb position.
                proofLeft(msg.arg1, msg.arg2);
                invalidate();
                if (mOnColorEchoListener != null) {
                    mOnColorEchoListener.onColorEcho(selectColor, selectPosition);
                }
            }
        }
    };
    private final Runnable mSelectColorRunnable = new Runnable() {
        @Override
        public void run() {
            // A search begun after detach has no bitmap to read and gives up without posting.
            if (bitmapTemp.isRecycled()) return;
            final int target = selectColor;
            int found = target;
            Message message = mHandler.obtainMessage();
            message.what = 1;
            message.arg1 = initX;
            message.arg2 = initY;
            if (viewType == 0) {
                // stop at the first pixel matching the selected color
                search:
                for (int i = 0; i < bitmapWith; i++) {
                    for (int j = 0; j < bitmapHeight; j++) {
                        try {
                            if ((target & 0x00ffffff) == (bitmapTemp.getPixel(i, j) & 0x00ffffff)) {
                                message.arg1 = i;
                                message.arg2 = j;
                                // The matched color takes the bitmap's own pixel value, including
                                // its alpha.
                                found = bitmapTemp.getPixel(message.arg1, message.arg2);
                                Log.i("ColorViewLog", "像素点 " + i + " " + j);
                                break search;
                            }
                        } catch (Exception e) {
                            // Detach recycled the bitmap mid-scan; the flag lets
                            // onAttachedToWindow restart the search instead of posting a partial
                            // result.
                            if (bitmapTemp.isRecycled()) { searchAborted = true; return; }
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // In the other mode only the center column initX is scanned, so only the row can
                // change.
                for (int j = 0; j < bitmapHeight; j++) {
                    try {
                        if ((target & 0x00ffffff) == (bitmapTemp.getPixel(initX, j) & 0x00ffffff)) {
                            message.arg2 = j;
                            found = bitmapTemp.getPixel(message.arg1, message.arg2);
                            break;
                        }
                    } catch (Exception e) {
                        if (bitmapTemp.isRecycled()) { searchAborted = true; return; }
                        e.printStackTrace();
                    }
                }
            }
            // Sending target along lets the handler drop this result if selectColor changed while
            // the scan ran.
            message.obj = new int[]{target, found};
            mHandler.sendMessage(message);
        }
    };
    /**
     * Volatile because it is written by the search thread and read on the main thread.
     */
    private volatile boolean searchAborted = false;
    private int mBitmapResId;

    public void setOnColorBackListener(OnColorBackListener onColorBackListener) {
        this.onColorBackListener = onColorBackListener;
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }


    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray1 = context.obtainStyledAttributes(attrs, R.styleable.colorPickView);
        if (typedArray1 != null) {
            // Default 20 is in pixels; a layout value is converted by getDimension.
            mCoreRadius = (int) typedArray1.getDimension(R.styleable.colorPickView_cycleRadius, 20);
            storkWith = (int) typedArray1.getDimension(R.styleable.colorPickView_storkWith, 0);
            int colorBitmapId = typedArray1.getResourceId(R.styleable.colorPickView_colorBackgroundRes, 0);
            bitmapTemp = BitmapFactory.decodeResource(getResources(), colorBitmapId);
            mBitmapResId = colorBitmapId;
            viewType = typedArray1.getInt(R.styleable.colorPickView_viewType, 0);
            typedArray1.recycle();
        }
        init();
    }

    /**
     * Every size below comes from the bitmap decoded in the constructor; init must not run before
     * it exists.
     */
    private void init() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setAntiAlias(true);

        thumbOutPaint = new Paint();
        thumbOutPaint.setStyle(Paint.Style.STROKE);
        thumbOutPaint.setStrokeWidth(storkWith);
        thumbOutPaint.setColor(Color.parseColor("#ffffff"));
        thumbOutPaint.setAntiAlias(true);
        thumbOutPaint.setShadowLayer(5, 0, 3, Color.GRAY);

        bitmapWith = bitmapTemp.getWidth();
        bitmapHeight = bitmapTemp.getHeight();
        r = bitmapTemp.getHeight() / 2;
        // For a 200x200 bitmap and mCoreRadius 20: initX = initY = 110, and the view measures
        // 240x240.
        initX = (bitmapWith + mCoreRadius) / 2;
        initY = (bitmapHeight + mCoreRadius) / 2;
        mLeftSelectPoint = new PointF(initX, initY);
        mWidth = bitmapWith + mCoreRadius * 2;
        mHeight = bitmapHeight + mCoreRadius * 2;
        // Samples the center pixel so selectColor starts as the color under the initial thumb.
        getRGB();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is stretched into a box inset by mCoreRadius, so the thumb can overhang the
        // bitmap edge without being clipped.
        Rect mnRect = new Rect(mCoreRadius, mCoreRadius, bitmapWith + mCoreRadius, bitmapHeight + mCoreRadius);
        canvas.drawBitmap(bitmapTemp, null, mnRect, mBitmapPaint);
        if (mLeftSelectPoint.x != 0.0f || mLeftSelectPoint.y != 0.0f) {
            Log.i("ColorViewLog", "onDraw " + mLeftSelectPoint.x + " " + mLeftSelectPoint.y);
            thumbPaint.setColor(selectColor);
            canvas.drawCircle(mLeftSelectPoint.x + mCoreRadius / 2, mLeftSelectPoint.y + mCoreRadius / 2, mCoreRadius, thumbPaint);
            canvas.drawCircle(mLeftSelectPoint.x + mCoreRadius / 2, mLeftSelectPoint.y + mCoreRadius / 2, mCoreRadius, thumbOutPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes its bitmap-based size and ignores the parent's measure specs.
        setMeasuredDimension(mWidth, mHeight);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops the parent from taking over a drag; without it a scrolling parent could steal the
        // move events.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("ColorViewLog", "onTouchEvent ==== down");
                // A down more than 20dp outside the disc returns false, so this gesture's later
                // events are not delivered here.
                if (outsideCircle(x, y, DensityUtil.dip2px(getContext(), 20))) {
                    return false;
                }
                if (mScrollView != null)
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                // Marks that a down was accepted, so a release reports only for gestures that
                // began on the disc.
                downTouch = true;
                proofLeft(x, y);
                if (viewType == 0)
                    getRGB();
                else
                    getPosition();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                proofLeft(x, y);
                if (viewType == 0)
                    getRGB();
                else
                    getPosition();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i("ColorViewLog", "onTouchEvent ==== up");
                if (mScrollView != null)
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                if (downTouch) {
                    downTouch = false;
                    int colorOrPosition;
                    if (viewType == 0) {
                        getRGB();
                        colorOrPosition = selectColor;
                    } else {
                        getPosition();
                        colorOrPosition = selectPosition;
                    }
                    invalidate();
                    // The value is captured now, and the listener runs after the current touch
                    // event finishes.
                    post(() -> {
                        if (onColorBackListener != null)
                            onColorBackListener.onColorBack(colorOrPosition);
                    });
                }
                break;
        }
        return true;
    }

    public void setNestedScrollView(NestedScrollView scrollView) {
        this.mScrollView = scrollView;
    }

    /**
     * 更新选中色值
     *
     * @param color
     */
    public void setSelectColor(int color) {
        // Only RGB is compared; colors differing only in alpha count as equal and just echo the
        // current state.
        if ((selectColor & 0x00ffffff) != (color & 0x00ffffff)) {
            selectColor = color;
            // selectColor is set before the search starts. The matched pixel may replace it once
            // the search result arrives.
            new Thread(mSelectColorRunnable).start();
        } else {
            if (mOnColorEchoListener != null) {
                mOnColorEchoListener.onColorEcho(selectColor, selectPosition);
            }
        }
    }

    /**
     * 设置当前位置
     *
     * @param progress
     */
    public void setSelectPercent(int progress) {
        // The progress is mapped to a row on the center column. Example with height 200: progress
        // 50 gives row 100. Progress 100 gives row 200, which is not less than the height, so
        // selectColor is kept but the thumb still moves.
        if (selectPosition != progress) {
            this.selectPosition = progress;
            Message message = mHandler.obtainMessage();
            message.what = 1;
            message.arg1 = initX;
            message.arg2 = progress * bitmapTemp.getHeight() / 100;
            if (message.arg1 < bitmapTemp.getWidth() && message.arg2 < bitmapTemp.getHeight())
                selectColor = bitmapTemp.getPixel(message.arg1, message.arg2);
            // The message has no obj, so the handler skips its stale-color check and only moves
            // the thumb and echoes.
            mHandler.sendMessage(message);
        } else {
            if (mOnColorEchoListener != null) {
                mOnColorEchoListener.onColorEcho(selectColor, selectPosition);
            }
        }
    }

    /**
     * Pads to two lowercase hex digits for 0–255, e.g. 10 → "0a", 200 → "c8".
     */
    private String toBrowserHexValue(int number) {
        if (number < 16) {
            return "0" + Integer.toHexString(number);
        }
        return Integer.toHexString(number);
    }

    /**
     * Used when viewType is not 0; the point's offset from the bitmap top, divided by its height,
     * gives the percentage.
     */
    private void getPosition() {
        if (bitmapTemp == null || bitmapTemp.isRecycled()) return;
        // mWidth - width is 2*mCoreRadius, so the offset is mCoreRadius. Example: point y 120,
        // mCoreRadius 20, height 200 gives y 100 and position 50.
        float tempLeft = (mWidth - bitmapTemp.getWidth()) / 2;
        float tempTop = (mHeight - bitmapTemp.getHeight()) / 2;
        float x = mLeftSelectPoint.x - tempLeft;
        float y = mLeftSelectPoint.y - tempTop;

        // Points above or left of the bitmap keep the previous color and position.
        if (x < 0 || y < 0) return;

        float position = y * 100f / bitmapTemp.getHeight();
        Log.i("ColorViewLog", "position ==== " + position);
        selectColor = ColorUtil.getWarmColor(position / 100f);
        selectPosition = (int) position;
        Log.i("ColorViewLog", "selectColor ==== " + selectColor);
    }

    /**
     * 获取当前选择的颜色
     */
    private void getRGB() {
        if (bitmapTemp == null || bitmapTemp.isRecycled()) return;
        // The integer division happens before the float conversion, so the offset is
        // mCoreRadius/2; with the earlier 200x200 example the center point (110,110) samples pixel
        // (100,100).
        float tempLeft = (mWidth - bitmapTemp.getWidth() - mCoreRadius) / 2;
        float tempTop = (mHeight - bitmapTemp.getHeight() - mCoreRadius) / 2;
        float x = mLeftSelectPoint.x - tempLeft;
        float y = mLeftSelectPoint.y - tempTop;
        // A thumb within 2px of the rim is pulled 2px toward the center so it samples the disc
        // rather than its edge.
        if (onTheCircle(mLeftSelectPoint.x, mLeftSelectPoint.y)) {
            x = x > (bitmapTemp.getWidth() / 2) ? x - 2 : x + 2;
            y = y > (bitmapTemp.getHeight() / 2) ? y - 2 : y + 2;
        }
        if (x < 0 || y < 0) return;

        int pixel = bitmapTemp.getPixel((int) x, (int) y);
        int redValue = Color.red(pixel);
        int blue = Color.blue(pixel);
        int green = Color.green(pixel);
        int alpha = Color.alpha(pixel);
        // The six-digit hex string parses as an opaque color, so the pixel's alpha is dropped; the
        // branch only logs a mismatch.
        if (Color.parseColor("#" + toBrowserHexValue(redValue) + toBrowserHexValue(green) + toBrowserHexValue(blue)) != selectColor) {
            Log.e("ColorViewLog", "x==" + x + "y==" + y);
            Log.e("ColorViewLog", "r==" + redValue + " g==" + green + " b==" + blue + " a==" + alpha);
            Log.e("ColorViewLog", "#" + toBrowserHexValue(redValue) + toBrowserHexValue(green) + toBrowserHexValue(blue));
        }
        selectColor = ColorUtil.rgbAndLightToHsv(Color.parseColor("#" + toBrowserHexValue(redValue) + toBrowserHexValue(green) + toBrowserHexValue(blue)), 100);
    }


    /**
     * True when the point lies within 2px of the circle of radius bitmapWith/2 around the center.
     */
    private boolean onTheCircle(float x, float y) {
        float sqrtX = Math.abs(x - initX);
        float sqrtY = Math.abs(y - initY);
        return Math.abs(Math.sqrt(Math.pow(sqrtX, 2) + Math.pow(sqrtY, 2)) - (bitmapWith / 2)) < 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Undoes the recycle done on detach by decoding the same resource again.
        if (bitmapTemp != null && bitmapTemp.isRecycled() && mBitmapResId != 0)
            bitmapTemp = BitmapFactory.decodeResource(getResources(), mBitmapResId);
        if (searchAborted) {
            searchAborted = false;
            new Thread(mSelectColorRunnable).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the view has no usable bitmap until it is attached again or setBitmapTemp is
        // called. The search runnable and getRGB/getPosition check isRecycled().
        if (bitmapTemp != null && !bitmapTemp.isRecycled())
            bitmapTemp.recycle();
    }

    /**
     * Moves the thumb to (x,y) if it is within half the bitmap width of the center, otherwise onto
     * that circle at the same angle.
     */
    private void proofLeft(float x, float y) {
        // This local r is half the width and hides the field r, which is half the height.
        int r = bitmapTemp.getWidth() / 2;

        PointF top = new PointF(initX, initY - r);
        PointF bottom = new PointF(initX, initY + r);
        PointF left = new PointF(initX - r, initY);
        PointF right = new PointF(initX + r, initY);

        int len = twoSpotGetLine(initX, initY, x, y);

        // len is truncated to an int, so a point up to just under r+1 away still counts as inside.
        if (len < r) {
            mLeftSelectPoint.x = x;
            mLeftSelectPoint.y = y;
        } else {
            double degree = 0;
            int newX = 0, newY = 0;
            if (x > initX) {
                if (y > initY) {
                    int angX = twoSpotGetLine(bottom.x, bottom.y, x, y);
                    // By the law of cosines with the reference point bottom, acos gives the angle
                    // at the center between the bottom ray and the touch. The subtraction turns it
                    // into a screen angle where 90° points down because y grows downward.
                    degree = (90 - 360 / (2 * Math.PI) * Math.acos((Math.pow(len, 2) + Math.pow(r, 2) - Math.pow(angX, 2)) / (2 * len * r)));
                    // Whole multiples of 90 are placed one pixel inside the rim. Example with r
                    // 100 and center (110,110): touch (310,110) uses right, len 200, angX 100; the
                    // cosine is 1, degree is 360, and the thumb goes to (209,110).
                    if (degree % 90 == 0) {
                        newX = initX;
                        newY = initY + r - 1;
                    }
                } else {
                    int angX = twoSpotGetLine(right.x, right.y, x, y);
                    degree = (360 - 360 / (2 * Math.PI) * Math.acos((Math.pow(len, 2) + Math.pow(r, 2) - Math.pow(angX, 2)) / (2 * len * r)));
                    if (degree % 90 == 0) {
                        newX = initX + r - 1;
                        newY = initY;
                    }
                }
            } else {
                if (y >= initY) {
                    int angX = twoSpotGetLine(left.x, left.y, x, y);
                    degree = (180 - 360 / (2 * Math.PI) * Math.acos((Math.pow(len, 2) + Math.pow(r, 2) - Math.pow(angX, 2)) / (2 * len * r)));
                    if (degree % 90 == 0) {
                        newX = initX - r + 1;
                        newY = initY;
                    }
                } else if (y < initY) {
                    int angX = twoSpotGetLine(top.x, top.y, x, y);
                    degree = (270 - 360 / (2 * Math.PI) * Math.acos((Math.pow(len, 2) + Math.pow(r, 2) - Math.pow(angX, 2)) / (2 * len * r)));
                    if (degree % 90 == 0) {
                        newX = initX;
                        newY = initY - r + 1;
                    }
                }
            }
            if (degree % 90 != 0) {
                // Uses width/2 for x and height/2 for y, so a non-square bitmap gives an
                // elliptical path.
                newX = (int) (initX + bitmapTemp.getWidth() / 2 * Math.cos(degree * Math.PI / 180.));
                newY = (int) (initY + bitmapTemp.getHeight() / 2 * Math.sin(degree * Math.PI / 180.));
            }
            Log.i("ColorViewLog", "新坐标 x: " + newX + ",y: " + newY + ",len: " + twoSpotGetLine(initX, initY, newX, newY));
            mLeftSelectPoint.x = newX;
            mLeftSelectPoint.y = newY;
        }

    }

    /**
     * Euclidean distance, truncated toward zero to an int.
     */
    private int twoSpotGetLine(float x1, float y1, float x2, float y2) {
        return (int) Math.abs(Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));
    }

    /**
     * o widens the disc by a tolerance in pixels; the touch handler passes 20dp.
     */
    private boolean outsideCircle(float x, float y, float o) {
        float sqrtX = Math.abs(x - initX);
        float sqrtY = Math.abs(y - initY);
        float implicitRadius = (bitmapWith / 2) + o;
        return Math.sqrt(Math.pow(sqrtX, 2) + Math.pow(sqrtY, 2)) > implicitRadius;
    }

    /**
     * Strictly inside the disc of radius bitmapWith/2, with that radius rounded down by integer
     * division.
     */
    private boolean insideCircle(float x, float y) {
        float sqrtX = Math.abs(x - initX);
        float sqrtY = Math.abs(y - initY);
        return Math.sqrt(Math.pow(sqrtX, 2) + Math.pow(sqrtY, 2)) < (bitmapWith / 2);
    }

    /* ---------------------------- get、set方法 ------------------------ */

    /**
     * 设置应用类型
     *
     * @param type 应用类型(如color、色温) 0->"color" 其他->"温度"
     */
    public void setViewType(int type) {
        this.viewType = type;
    }

    /**
     * 设置调色图
     */
    public void setBitmapTemp(int colorBitmapId) {
        // Only the bitmap and its id change. The sizes, center and measured size from init keep
        // their values, so the new image is stretched into the same box.
        bitmapTemp = BitmapFactory.decodeResource(getResources(), colorBitmapId);
        mBitmapResId = colorBitmapId;
        invalidate();
    }

    /**
     * Returns the live bitmap, which is recycled while the view is detached.
     */
    public Bitmap getBitmapTemp() {
        return bitmapTemp;
    }

    public int getSelectColor() {
        return selectColor;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Called once per accepted gesture on release: a color when viewType is 0, otherwise a
     * position.
     */
    public interface OnColorBackListener {
        void onColorBack(int colorOrPosition);
    }

    public void setOnColorEchoListener(OnColorEchoListener onColorEchoListener) {
        mOnColorEchoListener = onColorEchoListener;
    }

    /**
     * Called from the handler after a set value is applied, or at once when the set value matches
     * the current one.
     */
    public interface OnColorEchoListener {
        void onColorEcho(int selectColor, int selectPosition);
    }
}
