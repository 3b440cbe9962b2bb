/*
 * Serves a fixed list of fragments and titles to a pager. Only the visible page is resumed. Item
 * ids come from fragment hash codes, and fragments no longer in the list report `POSITION_NONE`,
 * so the pager can detect a replaced list on `notifyDataSetChanged`.
 */
package com.velrivik.devicelist.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private List<String> mTitle;

    public TabFragmentAdapter(List<Fragment> fragments, List<String> title, @NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mFragments = fragments;
        this.mTitle = title;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list must be at least as long as the fragments list, because the count comes
        // only from fragments.
        return mTitle.get(position);
    }

    @Override
    public long getItemId(int position) {
        // `FragmentPagerAdapter` tags each fragment with this id, so a different fragment at the
        // same position is not confused with the old one.
        return mFragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (mFragments.contains(object)) {
            return mFragments.indexOf(object);
        } else {
            return POSITION_NONE;
        }

    }
}
