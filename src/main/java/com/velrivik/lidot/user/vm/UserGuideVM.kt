/*
 * Loads the user-help guide categories for a list screen in one request into listData. pageIndex
 * reaches only the base loader, not the request.
 */
package com.velrivik.lidot.user.vm

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSGuideClassifyDTO

class UserGuideVM : BaseListViewModel<TSGuideClassifyDTO>() {

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        BrideDexOther.getInstance()
            .guideMyUserHelp(object : HttpUICallback<List<TSGuideClassifyDTO>>(listData) {})
    }
}
