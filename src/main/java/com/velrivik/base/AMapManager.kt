/*
 * Wraps a lazily created singleton around AMap location and geocoding, and around the platform
 * LocationManager and Geocoder. init must run first to store the context and report the privacy
 * dialog state. updatePrivacyAgree then creates the geocode search and a one-shot, high-accuracy
 * location client, but only when consent is true. getAddress tries the platform Geocoder on an IO
 * coroutine and falls back to AMap reverse geocoding through getPositionInfo. The two GPS methods
 * report through AAMapLocationListener; the second does so by way of a stored listener that the
 * AMap client callback reads.
 */
package com.velrivik.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.MapsInitializer
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.bridedex.core.entity.Languages
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
class AMapManager {
    companion object {
        /**
         * SYNCHRONIZED mode makes concurrent first calls share one instance.
         */
        private val instanceLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AMapManager() }
        @JvmStatic
        fun getInstance(): AMapManager = instanceLazy.value
    }

    private lateinit var mContext: Context

    private lateinit var mLocationClient: AMapLocationClient

    //地理位置搜索
    private lateinit var mGeocodeSearch: GeocodeSearch


    /**
     * Written by getGPSLocation2 and read by the client listener set in updatePrivacyAgree, so
     * each result goes to the listener passed most recently.
     */
    private var mAAMapLocationListener: AAMapLocationListener? = null



    fun init(context: Context,showPrivacy:Boolean){
        this.mContext = context
        // The same flag is passed for both privacy-show arguments.
        MapsInitializer.updatePrivacyShow(mContext, showPrivacy, showPrivacy)
    }

    /**
     * Must follow init, because reading the uninitialized lateinit mContext throws.
     */
    fun updatePrivacyAgree(privacy: Boolean) {
        MapsInitializer.updatePrivacyAgree(mContext, privacy)
        if(privacy)
        {
            // The isInitialized checks keep repeated consent calls from replacing existing
            // objects, though the listener and option below are reapplied each time.
            if(!this::mGeocodeSearch.isInitialized)
                mGeocodeSearch = GeocodeSearch(mContext.applicationContext)
            if(!this::mLocationClient.isInitialized)
                mLocationClient = AMapLocationClient(mContext.applicationContext)

            // 设置定位监听
            mLocationClient.setLocationListener { location ->
                if (null != location && location.errorCode == 0) {
                    mAAMapLocationListener?.onLocation(location.latitude,location.longitude)
                }else{
                    mAAMapLocationListener?.onFailure()
                }
            }
            val option = AMapLocationClientOption()
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // One-shot mode gives one result per startLocation call.
            option.isOnceLocation = true
            mLocationClient.setLocationOption(option)
        }
    }

    fun getPositionInfo(language:Locale, lng: Double, lat: Double, callback: AMapHttpCallback<RegeocodeResult>){
        if(!this::mGeocodeSearch.isInitialized){
            return
        }
        // Only a locale whose language code matches Languages.CHINESE gets "zh-CN"; every other
        // locale gets "en". ServiceSettings is a shared instance.
        ServiceSettings.getInstance().language = if(language.language== Languages.CHINESE.language) "zh-CN" else "en"
        // LatLonPoint takes latitude first, the reverse of this method's lng, lat parameter order.
        val point = LatLonPoint(lat, lng)
        val query = RegeocodeQuery(point, 100f, GeocodeSearch.GPS)
        mGeocodeSearch.run {
            // The listener is set anew on the shared search object for each call, so only the
            // latest callback is registered.
            setOnGeocodeSearchListener(object :GeocodeSearch.OnGeocodeSearchListener{
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    // Only rCode 1000 with a non-null result succeeds; otherwise the rCode is
                    // passed on to onFailure.
                    if (rCode == 1000 && result!=null) {
                        callback.onSuccess(result)
                    }else{
                        callback.onFailure(rCode, "No information found")
                    }
                }
                override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {}
            })
            getFromLocationAsyn(query)
        }
    }

    //获取逆地址
    fun getAddress(language:Locale, lnt:Double, lat:Double, callback: AMapHttpCallback<Address>){
        // Returns without any callback when init has not run.
        if(!this::mContext.isInitialized){
            return
        }
        // Moves the blocking Geocoder lookup off the caller's thread, so callbacks may arrive on
        // an IO or AMap thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val geocoder = Geocoder(mContext,language)
                // Asks for at most one match, and a null list is treated as empty.
                val list = geocoder.getFromLocation(
                    lat,
                    lnt, 1
                ) ?: emptyList<Address>()
                if(list.isNotEmpty()){
                    callback.onSuccess(list[0])
                }else{
                    // Falls back to AMap when the platform finds nothing; if consent was never
                    // given, getPositionInfo returns early and the callback never fires.
                    getPositionInfo(language,lnt,lat,object :AMapHttpCallback<RegeocodeResult>{
                        override fun onSuccess(t: RegeocodeResult?) {
                            if(t!=null){
                                // Copies the AMap fields into a platform Address, with township
                                // stored as thoroughfare.
                                val address = Address(language)
                                address.latitude = t.regeocodeQuery.point.latitude
                                address.longitude = t.regeocodeQuery.point.longitude
                                address.countryName = t.regeocodeAddress.country
                                address.adminArea = t.regeocodeAddress.province
                                address.locality = t.regeocodeAddress.city
                                address.subLocality = t.regeocodeAddress.district
                                address.thoroughfare = t.regeocodeAddress.township
                                callback.onSuccess(address)
                            }else{
                                callback.onFailure(-1, "No information found")
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            // Keeps the AMap code but replaces its message with the generic one.
                            callback.onFailure(code, "No information found")
                        }
                    })
                }
            }catch (e: IOException) {
                e.printStackTrace()
                callback.onFailure(-1, "No information found")
            }
        }
    }

    /**
     * Delivers coordinates, or a failure that carries no detail.
     */
    interface AAMapLocationListener{
        fun onLocation(latitude:Double, longitude:Double)
        fun onFailure()
    }

    //获取gps位置
    fun getGPSLocation(listener: AAMapLocationListener){
        if(!this::mContext.isInitialized){
            return
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)==
            PackageManager.PERMISSION_GRANTED
        ) {
            val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            // Updates are limited to at most one per 3000 ms and one per 100 m moved.
            val minTime  = 3*1000L
            val minDistance = 100f
            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER,minTime,minDistance,object : LocationListener{
                override fun onProviderEnabled(provider: String) {}
                // A disabled GPS provider is reported as a failure.
                override fun onProviderDisabled(provider: String) {
                    listener.onFailure()
                }
                override fun onLocationChanged(location: Location) {
                    listener.onLocation(location.latitude,location.longitude)
                }
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            })
        }else {
            // Without fine-location permission, failure is reported right away.
            listener.onFailure()
        }
    }

    fun getGPSLocation2(listener: AAMapLocationListener): Boolean {
        if(!this::mContext.isInitialized){
            return false
        }
        // Stored before the permission check so the denial path below can use it.
        mAAMapLocationListener = listener
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)==
            PackageManager.PERMISSION_GRANTED
        ) {
            // If consent never created the client, returns false with no callback.
            if(this::mLocationClient.isInitialized){
                mLocationClient.startLocation()
                return true
            }
        }else {
            mAAMapLocationListener?.onFailure()
        }
        return false
    }
}
