/*
 * ViewGroup that lays its children out in one row: the first at the full measured width, the rest
 * at their natural widths after it. The menu is revealed by scrolling the content horizontally,
 * with scrollX going from 0 to the menus' total width. That scroll is driven either by drags in
 * the touch methods or by a ValueAnimator. Interception claims the gesture once horizontal motion
 * passes touch slop; onTouchEvent then follows the finger and, on release, settles at the nearer
 * end.
 */
package com.velrivik.base.view.sidemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row whose first child fills the width and whose other children form a menu to its right,
 * shown by swiping left (or smoothExpand) and hidden by swiping right (or smoothClose).
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Sum of the visible menu children's measured widths, recomputed on each measure; it is also
     * the largest scrollX allowed.
     */
    private int menuWidth;
    private float downX;
    private float lastX;
    private boolean dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The row's height comes from the first child alone; if that child is GONE the height
        // stays 0.
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                // The content child takes exactly the full width, so the menus start beyond the
                // right edge.
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = child.getMeasuredHeight();
            } else {
                // An UNSPECIFIED width lets each menu child choose its own width, while its height
                // is forced to match the content.
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are placed side by side from x 0, so the menus lie right of the visible
            // area until scrolled in.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    public boolean isExpand() {
        // Only a scroll of exactly menuWidth counts as expanded; a part-way position does not.
        return menuWidth > 0 && getScrollX() == menuWidth;
    }

    public void smoothExpand() {
        animateTo(menuWidth);
    }

    public void smoothClose() {
        animateTo(0);
    }

    private void animateTo(int x) {
        // Cancelling the running animator first keeps two animations from competing over scrollX.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        // As the animated value rises, scrollTo shifts the content left and reveals the menu.
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point counts; once it passes touch slop
                // the gesture is claimed, and the parent is told not to intercept the rest of it.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A leftward move (lastX greater than the new x) adds to scrollX; with menuWidth
                // 200 and scrollX 150, an 80 px move left gives 230, clamped to 200.
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = ev.getX();
                dragging = true;
                return true;
            default:
                if (dragging) {
                    // Up, cancel and any other action land here; a release past half the menu
                    // opens it. With menuWidth 200, scrollX 120 animates to 200 and 90 animates to
                    // 0.
                    animateTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                }
                // The flag is reset so the next gesture starts as a tap until it moves again.
                dragging = false;
                return true;
        }
    }
}
