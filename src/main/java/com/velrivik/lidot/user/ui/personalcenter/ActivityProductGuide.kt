/*
 * Lists guides for one product or one guide category, chosen by whichever parcelable extra the
 * launcher supplied, and opens a tapped guide in the shared web page screen. The view model is set
 * up from that extra before the list is refreshed, and the click handler indexes the same listData
 * that the adapter is built on.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent

import com.velrivik.base.BaseListActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.constant.Constant
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.ProductGuideListAdapter
import com.velrivik.lidot.user.vm.ProductGuideVM
import com.bridedex.device.entity.TSProductSubClassify
import com.bridedex.other.entity.TSGuide
import com.bridedex.other.entity.TSGuideClassifyDTO

class ActivityProductGuide : BaseListActivity<ProductGuideVM, TSGuide>() {
    override fun initData() {
        val product = intent.getParcelableExtra<TSProductSubClassify>("product")
        val guideClassify = intent.getParcelableExtra<TSGuideClassifyDTO>("guideClassify")
        // With neither extra there is nothing to load, so the screen closes at once.
        if (product == null && guideClassify == null) {
            finish()
            return
        }
        product?.let {
            setTitle(it.classifyName ?: getString(R.string.user_user_guide_title))
            vm.init(product)
            refreshList()
        }

        // If both extras are present, both blocks run and the category title set here replaces the
        // product title.
        guideClassify?.let {
            setTitle(it.classifyName ?: getString(R.string.user_user_guide_title))
            vm.initGuide(it)
            refreshList()
        }
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addEmptyView(R.layout.list_empty_fragment)
    }

    override fun initListener() {
        super.initListener()
        // A null entry at the tapped position still opens the web page, with empty url and title
        // strings.
        listAdapter.setOnRvItemClickListener { view, position ->
            toH5Page(listData[position]?.url ?: "", listData[position]?.title ?: "")
        }
    }

    override fun getListAdapter(): BaseRvAdapter<*> = ProductGuideListAdapter(this, listData)

    /**
     * 跳转h5页面
     */
    private fun toH5Page(url: String, title: String) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, title)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }
}
