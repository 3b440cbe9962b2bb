/*
 * Draws text rows around selectedItemPosition, shifted by scrollOffset. Drags and flings feed
 * scrollBy, which moves the index by one item each time the offset passes half an item height, so
 * the index always names the row nearest the middle. After a release, computeScroll steps the
 * Scroller fling through scrollBy. When the fling ends, settle sets the offset to zero and reports
 * the item to the listener.
 */
package com.velrivik.base.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: drag or fling to turn it, and it settles on the nearest item.
 * The selected item is drawn larger and darker in the middle row.
 */
public class WheelPicker extends View {

    /**
     * onDraw draws one more row past each edge, seven in all, so rows that scroll in are already
     * drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List data = new ArrayList();
    private int selectedItemPosition;
    /**
     * Pixels the wheel has turned past selectedItemPosition; a positive value moves the rows up
     * and brings later items toward the middle.
     */
    private int scrollOffset;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker tracker;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public void setData(List data) {
        // A selection past the new end moves to the last item, or to 0 when the list is empty.
        this.data = new ArrayList(data);
        if (selectedItemPosition >= this.data.size()) {
            selectedItemPosition = Math.max(0, this.data.size() - 1);
        }
        scrollOffset = 0;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        // Clamps to the range 0..size-1, so 9 with 5 items gives 4, and stops any running fling.
        selectedItemPosition = Math.max(0, Math.min(position, Math.max(0, data.size() - 1)));
        scrollOffset = 0;
        scroller.forceFinished(true);
        invalidate();
    }

    /**
     * The item shown in the middle row now, while turning as well.
     */
    public int getCurrentItemPosition() {
        return selectedItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        // At least 1, so scrollBy and onDraw still work before layout, when the height is 0.
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40dp per visible row, 200dp in all, limited by the height spec; the width comes
        // from the spec.
        int defaultHeight = (int) (VISIBLE_ITEMS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float density = getResources().getDisplayMetrics().density;
        int centerY = getHeight() / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = selectedItemPosition + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            // Row i sits i item heights from the centre, less scrollOffset; the baseline is then
            // moved so the glyphs are centred on y.
            float y = centerY + i * itemHeight - scrollOffset;
            // The middle row is drawn large and dark only at rest; while the wheel turns, every
            // row is drawn small and grey.
            boolean middle = i == 0 && scrollOffset == 0;
            paint.setTextSize((middle ? 20 : 16) * density);
            paint.setColor(middle ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps the parent from taking this gesture as its own scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive step, which turns later items toward the
                // middle.
                scrollBy(lastY - event.getY());
                lastY = event.getY();
                break;
            // UP, CANCEL and any other action end the drag. The velocity is negated to match the
            // drag's sign and starts a fling from 0.
            default:
                tracker.computeCurrentVelocity(1000);
                int velocity = (int) tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                scroller.fling(0, 0, 0, -velocity, 0, 0, -100000, 100000);
                // computeScroll scrolls by the scroller's change since this value, so it must
                // restart at 0 with each fling.
                lastFling = 0;
                // Makes computeScroll settle once after the fling, even when the offset is already
                // 0.
                settling = true;
                postInvalidateOnAnimation();
                break;
        }
        return true;
    }

    private int lastFling;
    private boolean settling;

    @Override
    public void computeScroll() {
        // While the fling runs, each frame scrolls by one step. After it ends, with no finger down
        // (tracker is null), a pending release or a leftover offset is settled.
        if (scroller.computeScrollOffset()) {
            scrollBy(scroller.getCurrY() - lastFling);
            lastFling = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (tracker == null && (settling || scrollOffset != 0)) {
            settling = false;
            settle();
        }
    }

    private void scrollBy(float dy) {
        int itemHeight = itemHeight();
        scrollOffset += (int) dy;
        // For example, with an item height of 80 and an offset of 45, 45 >= 40 selects the next
        // item and leaves -35, so that item sits 35px below the middle.
        while (scrollOffset >= itemHeight / 2 && selectedItemPosition < data.size() - 1) {
            selectedItemPosition++;
            scrollOffset -= itemHeight;
        }
        while (scrollOffset <= -itemHeight / 2 && selectedItemPosition > 0) {
            selectedItemPosition--;
            scrollOffset += itemHeight;
        }
        // At either end the wheel can't turn further, so the offset is pinned at 0 and the fling
        // is stopped.
        if ((selectedItemPosition == 0 && scrollOffset < 0) || (selectedItemPosition == data.size() - 1 && scrollOffset > 0)) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    private void settle() {
        scrollOffset = 0;
        invalidate();
        // The size check keeps an empty wheel from reporting anything.
        if (listener != null && selectedItemPosition < data.size()) {
            listener.onItemSelected(this, data.get(selectedItemPosition), selectedItemPosition);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
