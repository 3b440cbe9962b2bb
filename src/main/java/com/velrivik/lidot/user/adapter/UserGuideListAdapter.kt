/*
 * Binds guide classifications to list rows that use a single layout, with each entry's
 * classifyName as the row title.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.bridedex.other.entity.TSGuideClassifyDTO

class UserGuideListAdapter(context: Context, list: List<TSGuideClassifyDTO>) :
    BaseRvAdapter<TSGuideClassifyDTO>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_user_guide_list
    }

    override fun convert(h: BaseRvHolder?, entity: TSGuideClassifyDTO?, position: Int) {
        // A null entity leaves the title as the reused holder last showed it.
        entity?.run {
            h?.getView<TextView>(R.id.tv_user_guide_title)?.text = classifyName
        }
    }
}
