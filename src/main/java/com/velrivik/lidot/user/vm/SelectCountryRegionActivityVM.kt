/*
 * Loads the country list, and the domains for one chosen country id. Each request shows the
 * loading state and hands its result to its LiveData through an HttpUICallback.
 */
package com.velrivik.lidot.user.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.BrideDexCore
import com.bridedex.core.entity.TSCountry
import com.bridedex.core.entity.TSDomain

/**
 * 描述：国家地区选择VM
 */
class SelectCountryRegionActivityVM : BaseViewModel() {

    /**
     * 国家地区列表
     */
    val countryListLiveData = MutableLiveData<MutableList<TSCountry>>()

    /**
     * 域名获取
     */
    val domainGetLiveData = MutableLiveData<MutableList<TSDomain>>()

    /** 获取国家地区列表 */
    fun getCountryList() {
        showLoading(true)
        BrideDexCore.instance.getCountryList(object : HttpUICallback<MutableList<TSCountry>>(countryListLiveData) {})
    }

    /**
     * 关联获取域名
     */
    fun domainGet(countryId: String) {
        showLoading(true)
        // The domain list for the given country id lands in domainGetLiveData.
        BrideDexCore.instance.getDomain(countryId, object : HttpUICallback<MutableList<TSDomain>>(domainGetLiveData) {})
    }
}
