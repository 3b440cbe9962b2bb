/*
 * Pager adapter for FragmentRoomDevice pages. It returns fragments from list by index, shortens
 * room names for tab titles, and ties page ids and positions to the fragment objects themselves.
 */
package com.velrivik.smartlib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.velrivik.smartlib.ui.FragmentRoomDevice

/**
 * Pages other than the current one are held at STARTED instead of being resumed.
 */
class MyFragmentPagerAdapter(fm: FragmentManager, var list: List<Fragment>): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A list entry that is not a FragmentRoomDevice makes this cast throw. A name longer than
        // 6 characters keeps its first 6 and gains "...", e.g. "Master Bedroom" becomes
        // "Master...", and a missing entity or name yields null.
        var roomName = (list[position] as FragmentRoomDevice).mFamilyEntity?.roomName
        if (roomName != null) {
            if(roomName.length > 6){
                roomName = roomName.substring(0, 6)
                roomName += "..."
            }
        }
        return roomName
    }

    // 以 Fragment 实例区分页面
    override fun getItemId(position: Int): Long {
        return list[position].hashCode().toLong()
    }

    override fun getItemPosition(obj: Any): Int {
        // The pager drops a fragment no longer in list; others report their current index.
        return if (list.contains(obj)) list.indexOf(obj) else POSITION_NONE
    }
}
