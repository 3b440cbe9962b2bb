/*
 * Feeds a fixed list of fragments to a ViewPager2, one page per fragment, in list order.
 */
package com.velrivik.devicelib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class NewModeAdapter(
    activity: FragmentActivity,
    val fragments: List<Fragment>
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(p0: Int): Fragment {
        return fragments[p0]
    }

}
