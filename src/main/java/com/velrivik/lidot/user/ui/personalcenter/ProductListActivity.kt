/*
 * Shows product subcategories in a three-column grid and, depending on the actionType extra,
 * either opens their guides or returns the picked item. The list comes from the view model's local
 * product list, and the mode read in initData decides what each tap does.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.ProductCategoryAdapter
import com.velrivik.lidot.user.vm.ProductListVM
import com.bridedex.device.entity.TSProductSubClassify

class ProductListActivity : BaseListActivity<ProductListVM, TSProductSubClassify>() {

    private var actionType = 0

    override fun initData() {
        intent.getStringExtra("title")?.let {
            setTitle(it)
        }
        // This defaults to 0 when the extra is absent, so a launch without it opens guides on tap.
        actionType = intent.getIntExtra("actionType", 0)
        vm.getLocalProductList()
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        xrvListContentContainer.layoutManager = GridLayoutManager(this, 3)
        val adapter = ProductCategoryAdapter(this, listData)
        adapter.setOnRvItemClickListener { view, position ->
            when(actionType) {
                0 -> {
                    val intent = Intent(this, ActivityProductGuide::class.java)
                    intent.putExtra("product", adapter.getItem(position))
                    startActivity(intent)
                }
                1 -> {
                    val intent = Intent()
                    intent.putExtra("product", adapter.getItem(position))
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
        return adapter
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addEmptyView(R.layout.list_empty_fragment)
    }
    override fun initListener() {
        super.initListener()
    }
}
