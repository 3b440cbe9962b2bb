/*
 * Builds the page list for a ViewCycleViewPager by inflating each layout id and, in cycle mode,
 * adding copies at both ends. It then hands the list and both modes to the pager.
 */
package com.velrivik.base.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates one page per layout for a ViewCycleViewPager. With isCycle and more than one page,
 * allViewsToShow also holds the two wrap-around copies.
 */
public class ViewCycleInitialize {

    private final Context context;
    private final int[] layoutIds;
    private final ViewCycleViewPager viewPager;
    private final boolean isCycle;
    private final List<View> allViewsToShow = new ArrayList<>();

    public ViewCycleInitialize(Context context, int[] layoutIds, ViewCycleViewPager viewPager, boolean isCycle) {
        this.context = context;
        this.layoutIds = layoutIds;
        this.viewPager = viewPager;
        this.isCycle = isCycle;
    }

    /**
     * isWheel turns the pages on by themselves.
     */
    public void initialize(boolean isWheel) {
        // Clearing first lets initialize run again without doubling the pages.
        allViewsToShow.clear();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a single page there is nothing to wrap to, so no copies are added; ids [A,B,C] give
        // [C,A,B,C,A].
        boolean cycle = isCycle && layoutIds.length > 1;
        if (cycle) {
            // The copies are fresh inflations rather than the same View objects, because a View
            // can have only one parent at a time.
            allViewsToShow.add(inflater.inflate(layoutIds[layoutIds.length - 1], null));
        }
        for (int layoutId : layoutIds) {
            allViewsToShow.add(inflater.inflate(layoutId, null));
        }
        if (cycle) {
            allViewsToShow.add(inflater.inflate(layoutIds[0], null));
        }
        if (viewPager != null) {
            // With no pager only the list is built, and it stays readable through
            // getAllViewsToShow.
            viewPager.setData(allViewsToShow, cycle, isWheel);
        }
    }

    public List<View> getAllViewsToShow() {
        return allViewsToShow;
    }
}
