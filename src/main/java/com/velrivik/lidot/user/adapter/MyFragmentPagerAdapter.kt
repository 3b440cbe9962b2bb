/*
 * Feeds a list of fragments to a ViewPager, with only the current page resumed. Page titles come
 * from each page's family name.
 */
package com.velrivik.lidot.user.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velrivik.lidot.user.ui.repair.FragmentFamilyDevice

/**
 * ViewPager Adapter 适配器，继承[FragmentPagerAdapter]
 *
 */
class MyFragmentPagerAdapter(
		fm: FragmentManager, list: List<Fragment>)
	: FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
	var list: List<Fragment> = list

	override fun getItem(position: Int): Fragment {
		return list.get(position)
	}

	override fun getCount(): Int {
		return list.size
	}

    override fun getPageTitle(position: Int): CharSequence? {
        // Names longer than 6 characters are cut to 6 plus "...", so "LivingRoom" becomes
        // "Living...". A null family or name gives a null title.
        return (list[position] as FragmentFamilyDevice).mFamilyEntity?.familyName?.let {
            if (it.length > 6) {
                var pageTitle =  it.substring(0,6)
                pageTitle += "..."
                pageTitle
            } else {
                it
            }
        }
    }

	override fun getItemId(position: Int): Long {
		// Ids come from each fragment's hashCode, so new fragment instances get new ids.
		return list.get(position).hashCode().toLong()
	}

	override fun getItemPosition(`object`: Any): Int {
		// Fragments no longer in list get POSITION_NONE, so the ViewPager drops their pages after
		// notifyDataSetChanged.
		return if (list.contains(`object`)) list.indexOf(`object`) else POSITION_NONE
	}
}
