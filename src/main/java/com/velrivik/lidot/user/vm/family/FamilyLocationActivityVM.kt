/*
 * Turns a family's coordinates into a postal address and saves the family location. getLocation
 * uses the stored coordinates, or takes a GPS fix if either one is empty. getAddress then
 * reverse-geocodes through AMapManager and posts the Address, or null on failure, to
 * getAddressLiveData. setFamilyLocation geocodes the stored coordinates again and sends them to
 * BrideDexHome, with country and city added when the lookup gives them.
 */
package com.velrivik.lidot.user.vm.family

import android.location.Address
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.AMapHttpCallback
import com.velrivik.base.AMapManager
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.BrideDexLanguage
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily

class FamilyLocationActivityVM : BaseViewModel() {

    /**
     * 获取地址结果LiveData
     */
    val getAddressLiveData: MutableLiveData<Address?> = MutableLiveData<Address?>()

    /**
     * 设置家庭地址结果LiveData
     */
    val setFamilyLocationLiveData: MutableLiveData<JsonObject> = MutableLiveData<JsonObject>()

    /**
     * 定位
     */
    fun getLocation(family:TSFamily){
        if(TextUtils.isEmpty(family.latitude) || TextUtils.isEmpty(family.longitude)){
                AMapManager.getInstance().getGPSLocation2(object : AMapManager.AAMapLocationListener{
                    override fun onLocation(latitude: Double, longitude: Double) {
                        getAddress(latitude,longitude)
                    }

                    override fun onFailure() {
                        getAddressLiveData.postValue(null)
                    }
                })
                // Returning here keeps the empty coordinates from being parsed; the GPS callback
                // continues the flow.
                return
        }
        getAddress(family.latitude.toDouble(),family.longitude.toDouble())
    }

    /**
     * 根据经纬度获取地址
     */
    fun getAddress(latitude:Double,longitude:Double){
        // AMapManager.getAddress takes longitude before latitude.
        AMapManager.getInstance().getAddress(BrideDexLanguage.getInstance().appLanguage,longitude,latitude,object : AMapHttpCallback<Address?>{
            override fun onSuccess(t: Address?) {
                // The requested coordinates are written onto the returned Address, so observers
                // see the exact input point. A null result is posted as null.
                t?.latitude = latitude
                t?.longitude = longitude
                getAddressLiveData.postValue(t)
            }

            override fun onFailure(code: Int, msg: String) {
                getAddressLiveData.postValue(null)
            }
        })
    }

    /**
     * 设置家庭地址
     */
    fun setFamilyLocation(family:TSFamily){
        // If either coordinate is missing, nothing is sent and loading is never started.
        if (TextUtils.isEmpty(family.longitude) || TextUtils.isEmpty(family.latitude)) {
            return
        }
        showLoading(true)
        AMapManager.getInstance().getAddress(
            BrideDexLanguage.getInstance().appLanguage,
            family.longitude.toDouble(),
            family.latitude.toDouble(), object : AMapHttpCallback<Address?> {
                override fun onSuccess(addr: Address?) {
                    BrideDexHome.getInstance().setFamilyGPSLocation(family.id,
                        family.longitude,
                        family.latitude,
                        addr?.countryName,
                        if(addr?.locality != null) addr.locality else if(addr?.adminArea != null) addr.adminArea else null,object : HttpUICallback<JsonObject>(setFamilyLocationLiveData){})
                }

                // A failed lookup still saves the coordinates, with country and city sent as null.
                override fun onFailure(code: Int, msg: String) {
                    BrideDexHome.getInstance()
                        .setFamilyGPSLocation(family.id,
                            family.longitude,
                            family.latitude,
                            null,
                            null,object : HttpUICallback<JsonObject>(setFamilyLocationLiveData){})
                }
            })
    }
}
