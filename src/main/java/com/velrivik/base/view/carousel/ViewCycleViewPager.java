/*
 * Fragment hosting a ViewPager created in onCreateView; setData installs an adapter over a given
 * list of views. A page listener jumps from an edge copy to the matching real page once scrolling
 * stops, and a main-thread Handler reposts a runnable that advances one page at a time. setData
 * uses the pager directly, so onCreateView must run first. onDestroyView removes the pending
 * posts.
 */
package com.velrivik.base.view.carousel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of views side by side. In cycle mode the list holds a copy of the last page first and a
 * copy of the first page last, and settling on a copy jumps to the real page, so the pages wrap
 * around. In wheel mode it turns to the next page every few seconds.
 */
public class ViewCycleViewPager extends Fragment {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long WHEEL_INTERVAL = 3000;

    private ViewPager viewPager;
    private final List<View> views = new ArrayList<>();
    private boolean isCycle;
    private boolean isWheel;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The runnable reposts itself on every run, so once started it keeps going until
     * removeCallbacks is called in setData or onDestroyView.
     */
    private final Runnable wheel = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && views.size() > 1) {
                // In cycle mode, moving onto the trailing copy of the first page is then swapped
                // by the idle listener for the real first page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            handler.postDelayed(this, WHEEL_INTERVAL);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Jumping only when idle avoids interfering with a swipe or a smooth scroll in
                // progress; fewer than three views means there are no copies.
                if (state != ViewPager.SCROLL_STATE_IDLE || !isCycle || views.size() < 3) {
                    return;
                }
                int current = viewPager.getCurrentItem();
                // With [C,A,B,C,A] (size 5), settling on 0, the copy of C, jumps to 3, the real C;
                // settling on 4 jumps to 1, the real A. Passing false makes the jump instant, so
                // the swap is not seen.
                if (current == 0) {
                    viewPager.setCurrentItem(views.size() - 2, false);
                } else if (current == views.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
        return viewPager;
    }

    /**
     * views as ViewCycleInitialize built them, copies included in cycle mode.
     */
    void setData(List<View> views, boolean isCycle, boolean isWheel) {
        this.views.clear();
        this.views.addAll(views);
        this.isCycle = isCycle;
        this.isWheel = isWheel;
        // A new adapter is built on each call and each View is its own page object, which is why
        // isViewFromObject compares identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ViewCycleViewPager.this.views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = ViewCycleViewPager.this.views.get(position);
                // A view is added when its page is created and removed in destroyItem, so it is
                // never attached twice.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // In cycle mode the pager starts at index 1, the first real page, instead of the copy of
        // the last page.
        viewPager.setCurrentItem(isCycle && views.size() >= 3 ? 1 : 0, false);
        // Removing before posting leaves only one chain of posts running across repeated setData
        // calls.
        handler.removeCallbacks(wheel);
        if (isWheel) {
            handler.postDelayed(wheel, WHEEL_INTERVAL);
        }
    }

    /**
     * Lets the pager take the whole height of its container.
     */
    public void releaseHeight() {
        View view = getView();
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                // The height is changed only when the root view exists and already has layout
                // params.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(wheel);
        super.onDestroyView();
    }
}
