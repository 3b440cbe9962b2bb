/*
 * Runs an AMap keyword POI search on the given text and posts the matching places to
 * searchLiveData. The search is asynchronous: the listener is registered first, then searchPOIAsyn
 * starts the search, and the result arrives later in onPoiSearched.
 */
package com.velrivik.lidot.user.vm.family

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.velrivik.base.BaseViewModel
import java.util.ArrayList

class LocationSearchActivityVM : BaseViewModel(){

    val searchLiveData = MutableLiveData<ArrayList<PoiItem>>()

    fun search(context: Context, content:String){
        // Empty strings are passed for the two arguments after the keyword.
        val query = PoiSearch.Query(content, "", "")
        val poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener{
            override fun onPoiSearched(poiResult: PoiResult, errcode: Int) {
                // 1000: search succeeded
                if (errcode == 1000){
                    // An empty successful result posts nothing, so observers keep the previous
                    // list.
                    if (poiResult.pois.size > 0){
                        searchLiveData.postValue(poiResult.pois)
                    }
                } else {
                    // A null value posted here means an error, so observers must handle null.
                    searchLiveData.postValue(null)
                }
            }

            override fun onPoiItemSearched(poiItem: PoiItem?, errcode: Int) {

            }

        })
        // This must run after the listener is set, or the result has nowhere to go.
        poiSearch.searchPOIAsyn()
    }
}
