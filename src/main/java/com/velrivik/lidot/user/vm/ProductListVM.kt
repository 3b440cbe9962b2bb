/*
 * Collects product sub-categories into one flat list and publishes it through listData. It prefers
 * the device's local product cache and falls back to a network request when the cache yields no
 * sub-categories. Both paths clear and refill the shared productList before posting, and they post
 * a copy so observers never hold the list being mutated.
 */
package com.velrivik.lidot.user.vm

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.entity.TSProductClassify
import com.bridedex.device.entity.TSProductSubClassify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProductListVM : BaseListViewModel<TSProductSubClassify>() {
    private val productList = mutableListOf<TSProductSubClassify>()
    fun getLocalProductList() {
        GlobalScope.launch(Dispatchers.IO) {
            val productListCache = BrideDexDevice.getInstance().productListCache
            // Clearing first keeps repeated calls from stacking duplicates. For example, two calls
            // over a cache holding 3 entries still give 3, not 6.
            productList.clear()
            productListCache.forEach {
                productList.addAll(it.subClassifies)
            }
            // Nothing cached locally: fetch from the cloud instead
            if (productList.isEmpty()) {
                getProductList()
            } else {
                // postValue is used because this runs on an IO thread, not the main thread.
                listData.postValue(productList.toList())
            }
        }
    }

    private fun getProductList() {
        BrideDexDevice.getInstance()
            .getAllProductAllClassifyList(object : HttpUICallback<List<TSProductClassify>>() {
                override fun onSuccess(action: IHttpAction, data: List<TSProductClassify>?) {
                    super.onSuccess(action, data)
                    productList.clear()
                    data?.forEach {
                        // A null subClassifies is skipped, so a category without children adds
                        // nothing.
                        it.subClassifies?.let { list ->
                            productList.addAll(list)
                        }
                    }
                    listData.postValue(productList.toList())
                }
            })
    }
}
