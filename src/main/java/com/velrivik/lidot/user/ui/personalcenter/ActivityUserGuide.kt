/*
 * Shows the first page of guide categories and routes a tap by position: the first row opens the
 * product grid in its guide-opening mode, and any other row opens the guide list for that
 * category.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent

import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.UserGuideListAdapter
import com.velrivik.lidot.user.vm.UserGuideVM
import com.bridedex.other.entity.TSGuideClassifyDTO

class ActivityUserGuide : BaseListActivity<UserGuideVM, TSGuideClassifyDTO>() {
    override fun initData() {
        setTitle(getString(R.string.user_user_guide_title))
        vm.loadListData(1)
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        val adapter = UserGuideListAdapter(this, listData)
        adapter.setOnRvItemClickListener { view, position ->
            if (position == 0) {
                // ProductListActivity uses this title for its bar, and actionType 0 makes its taps
                // open ActivityProductGuide instead of returning a result.
                val intent = Intent(this, ProductListActivity::class.java)
                intent.putExtra("title", adapter.getItem(position).classifyName)
                intent.putExtra("actionType", 0) // 0 表示跳转引导夜 1表示返回结果
                startActivity(intent)
            } else {
                val intent = Intent(this, ActivityProductGuide::class.java)
                // The category goes under the guideClassify key that ActivityProductGuide reads.
                intent.putExtra("guideClassify", adapter.getItem(position))
                startActivity(intent)
            }
        }
        return adapter
    }
    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addEmptyView(R.layout.list_empty_fragment)
    }

}
