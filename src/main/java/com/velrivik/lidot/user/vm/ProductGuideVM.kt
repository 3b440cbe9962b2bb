/*
 * Loads guide lists into the base listData for the product subclassification set by init, the
 * guide classification set by initGuide, or both.
 */
package com.velrivik.lidot.user.vm

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.device.entity.TSProductSubClassify
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSGuide
import com.bridedex.other.entity.TSGuideClassifyDTO

class ProductGuideVM : BaseListViewModel<TSGuide>() {
    private var mProduct: TSProductSubClassify? = null
    private var guideClassify: TSGuideClassifyDTO? = null

    fun init(product: TSProductSubClassify) {
        mProduct = product
    }

    fun initGuide(guide: TSGuideClassifyDTO) {
        guideClassify = guide
    }

    /**
     * pageIndex is not passed to guideList. If neither field is set, only super.loadListData runs.
     * If both are set, two requests go out with callbacks bound to the same listData.
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        if (mProduct != null) {
            BrideDexOther.getInstance()
                .guideList(mProduct!!.productId, mProduct!!.id,
                    object : HttpUICallback<List<TSGuide>>(listData) {})
        }

        if (guideClassify != null) {
            BrideDexOther.getInstance()
                .guideList(null, guideClassify!!.id,
                    object : HttpUICallback<List<TSGuide>>(listData) {})
        }
    }

}
