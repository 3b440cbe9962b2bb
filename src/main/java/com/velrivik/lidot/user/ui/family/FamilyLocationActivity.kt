/*
 * Lets the user choose a map location for a family record passed in the intent, shows it as text
 * and saves it through the view model. initData reads the record and, depending on its stored
 * coordinates and the location permission, asks the view model for a location, shows a permission
 * dialog or shows failure text. Address results come back through getAddressLiveData, which writes
 * coordinates into tsFamily and redraws the single marker. POI taps and search results update
 * tsFamily and the marker directly. The save button sends tsFamily to the view model; a non-null
 * save result posts an EventBus event and closes the screen.
 */
package com.velrivik.lidot.user.ui.family

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Poi
import com.amap.api.services.core.PoiItem
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.family.FamilyLocationActivityVM
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.home.entity.TSFamily
import org.greenrobot.eventbus.EventBus

/**
 * The activity is its own map click, POI click and marker click listener. It is also the map's
 * LocationSource and the location client's listener, so device fixes pass through it to the map.
 */
class FamilyLocationActivity : BaseActivity<FamilyLocationActivityVM>(), AMap.OnMapClickListener,
    AMap.OnPOIClickListener, AMap.OnMarkerClickListener, LocationSource, AMapLocationListener {
    /**
     * The record being edited. Its latitude and longitude strings are overwritten by every address
     * result, POI tap or search pick, and the save button sends whatever values it holds then.
     */
    private var tsFamily: TSFamily? = null
    /**
     * Holds the one marker on the map; drawMarkers removes it before adding a new one.
     */
    private var mMarker: Marker? = null
    /**
     * Set by the map in activate and cleared in deactivate; fixes are forwarded only while it is
     * non-null.
     */
    private var mListener: LocationSource.OnLocationChangedListener? = null
    /**
     * Created only in startLoc when fine location is granted, so it stays null otherwise; the
     * callers that stop it all check for null.
     */
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    /**
     * Runs on first access, which onCreate makes right after the MapView is created. So the
     * location source, listeners and style are attached before any marker is drawn.
     */
    private val aMap: AMap by lazy {
        findViewById<MapView>(R.id.map_view).map.apply {
            moveCamera(CameraUpdateFactory.zoomTo(16f))
            // The map labels are Chinese only when the app language is CHINESE; every other
            // language gets English.
            setMapLanguage(
                if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) {
                    "zh_cn"
                } else {
                    "en"
                }
            )
            // Registering this activity as the source makes the map pass its listener to activate,
            // which is how fixes from onLocationChanged reach the my-location layer.
            setLocationSource(this@FamilyLocationActivity)
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isMyLocationButtonEnabled = false
            isMyLocationEnabled = true
            // The style makes the accuracy circle invisible, with transparent fill and stroke and
            // a stroke width of zero.
            setMyLocationStyle(mMyLocationStyle)
            setOnMarkerClickListener(this@FamilyLocationActivity)
            setOnMapClickListener(this@FamilyLocationActivity)
            setOnPOIClickListener(this@FamilyLocationActivity)

        }
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_family_location
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapView.onCreate must run before the map is used, so it comes before the next line.
        findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)
        // The value is unused; reading it only forces the lazy aMap setup now.
        aMap.uiSettings
    }

    /**
     * This callback and the next three hand the activity lifecycle on to the MapView, which the
     * map SDK needs in order to save state, resume and pause rendering.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.map_view).onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun initData() {
        tsFamily = intent.getParcelableExtra("family")
        if (null != tsFamily) {
            // Either coordinate empty means the record has no stored place. In that case the
            // device location is needed, so the permission is checked first.
            if (TextUtils.isEmpty(tsFamily!!.latitude) || TextUtils.isEmpty(tsFamily!!.longitude)) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The dialog is shown when no rationale is due, for example on the first
                    // request. When the user has already denied once, the code skips asking and
                    // shows the failure text in hint colour.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    ) {
                        DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
                    } else {
                        findViewById<TextView>(R.id.text_location).text =
                            getString(R.string.user_location_failure)
                        findViewById<TextView>(R.id.text_location).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_text_hint
                            )
                        )
                    }
                } else {
                    vm.getLocation(tsFamily!!)
                }
            } else {
                // With stored coordinates, the lookup runs whether or not permission is granted.
                vm.getLocation(tsFamily!!)
            }
            // Runs on every path with a record, but startLoc does nothing without the permission.
            startLoc()
        }
        else finish()
    }

    override fun initUi() {
        mTitleBar.tv_title?.text = getString(R.string.user_family_setting)
        // Styles the right title button as the save button and routes its clicks to onClick.
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.tv_right2?.let {
            it.setTextColor(ContextCompat.getColor(this, R.color.white))
            TextViewUtils.setTextViewDrawable(this, it, 0, 0, 0, 0)
            it.gravity = Gravity.CENTER
            it.setBackgroundResource(R.drawable.selector_common_small_btn)
            it.setOnClickListener(this)
        }
        findViewById<TextView>(R.id.text_location).requestFocus()
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_location).setOnClickListener(this)
        // A non-null result becomes the address text by the first pair of fields that are both
        // non-empty, joined with no separator. For example, locality "A" with subLocality "B"
        // shows "AB". When both are missing but adminArea and locality exist, it shows adminArea
        // plus locality. When only countryName is present, it shows just that; otherwise the text
        // is empty.
        vm.getAddressLiveData.observe(this) {
            if (null != it) {
                findViewById<TextView>(R.id.text_location).text =
                    if (!TextUtils.isEmpty(it.locality) && !TextUtils.isEmpty(it.subLocality)) {
                        it.locality + it.subLocality
                    } else if (!TextUtils.isEmpty(it.adminArea) && !TextUtils.isEmpty(it.locality)) {
                        it.adminArea + it.locality
                    } else if (!TextUtils.isEmpty(it.countryName) && !TextUtils.isEmpty(it.adminArea)) {
                        it.countryName + it.adminArea
                    } else if (!TextUtils.isEmpty(it.countryName)) {
                        it.countryName
                    } else ""
                findViewById<TextView>(R.id.text_location).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_text_normal
                    )
                )
                if (null != tsFamily) {
                    // Coordinates come from the result object, not from the tapped point. They are
                    // stored as strings and parsed back to doubles for the marker.
                    tsFamily!!.latitude = it.latitude.toString()
                    tsFamily!!.longitude = it.longitude.toString()
                    drawMarkers(tsFamily!!.latitude.toDouble(), tsFamily!!.longitude.toDouble())
                }

            } else {
                // A null result only changes the text to the failure message; tsFamily and the
                // marker keep their previous values.
                findViewById<TextView>(R.id.text_location).text =
                    getString(R.string.user_location_failure)
                findViewById<TextView>(R.id.text_location).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_text_hint
                    )
                )
            }
        }

        // Any non-null value counts as a successful save. The event is posted before finish, so
        // observers learn of the change while this screen closes.
        vm.setFamilyLocationLiveData.observe(this) {
            if (null != it) {
                EventBus.getDefault().post(XgEvent().apply {
                    action = "com.velrivik.bridedex.base.TAG_FOR_FAMILY_LOCATION_CHANGE"
                })
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Compares against the right button's id. If the title bar has no right button, the
            // value is null and this branch can never match.
            mTitleBar.tv_right2?.id -> {
                if (null != tsFamily) {
                    vm.setFamilyLocation(tsFamily!!)
                }
            }

            R.id.text_location -> {
                // The pick comes back through launcher, not through this method.
                launcher.launch(Intent(this, LocationSearchActivity::class.java))
            }
        }
    }

    /**
     * Tells the dialog's dismiss listener whether the dialog closed via the agree button. It is
     * true by default, false only between the agree click and the dismissal.
     */
    private var dismiss = true
    private val locationPermissionEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.user_location_permission)
            titleColor = ContextCompat.getColor(this@FamilyLocationActivity, R.color.color_text_normal)
            val tip = getString(R.string.user_location_permission_tip)
            // The tip string is a format with one slot, filled with the app name.
            msg = String.format(tip, getString(R.string.app_name_release))
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@FamilyLocationActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.user_agree)
            leftTextColorRes = R.color.theme_color
            leftClick = View.OnClickListener {
                // The agree button starts the permission request and clears the flag before
                // dismissing. That way the dismiss listener does not call getLocation;
                // onPermissionsSuccess does it once permission is granted.
                permissionsManager?.requestPermissions(REQUEST_LOCATION_CODE,
                        this@FamilyLocationActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                dismiss = false
                DialogUtil.dismissDialog()
            }
        }.also {
            // Closing the dialog any other way still starts a location lookup, this time without
            // permission. The flag is then reset so the next dismissal behaves the same.
            it.dismissListener = DialogInterface.OnDismissListener {
                if (dismiss && null != tsFamily) {
                    vm.getLocation(tsFamily!!)
                }
                dismiss = true
            }
        }
    }

    private val mMyLocationStyle: MyLocationStyle by lazy {
        MyLocationStyle()
            .radiusFillColor(Color.TRANSPARENT)
            .strokeColor(Color.TRANSPARENT)
            .strokeWidth(0f)
            .myLocationType(5)
    }

    /**
     * Registered as a property initializer so it exists before the activity starts. Only a
     * RESULT_OK with a "search" PoiItem counts; the item's title and coordinates are used
     * directly, with no address lookup.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            result.data?.let {
                val item: PoiItem? = it.getParcelableExtra("search")
                if (null != item) {
                    findViewById<TextView>(R.id.text_location).text = item.title
                    findViewById<TextView>(R.id.text_location).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_text_normal
                        )
                    )

                    tsFamily?.latitude = item.latLonPoint.latitude.toString()
                    tsFamily?.longitude = item.latLonPoint.longitude.toString()
                    drawMarkers(item.latLonPoint.latitude, item.latLonPoint.longitude)
                }
            }
        }
    }

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        mListener = listener
    }

    override fun deactivate() {
        mListener = null
    }

    /**
     * Only fixes with error code 0 reach the map; failed fixes and nulls are dropped silently.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (null != amapLocation && amapLocation.errorCode == 0) {
            mListener?.onLocationChanged(amapLocation)
        }
    }

    override fun onMapClick(latLng: LatLng?) {
        if (null != latLng) {
            // Only asks for an address. The text, tsFamily and the marker change later, when the
            // getAddressLiveData observer fires.
            vm.getAddress(latLng.latitude, latLng.longitude)
        }
    }

    /**
     * Looks up the address at the marker's own position again. Returning true consumes the click,
     * so the map does no default marker handling.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (null != marker) {
            vm.getAddress(marker.options.position.latitude, marker.options.position.longitude)
        }
        return true
    }

    /**
     * A POI tap is taken as final: its name and coordinates are used directly, with no reverse
     * lookup.
     */
    override fun onPOIClick(poi: Poi?) {
        if (null != poi) {
            findViewById<TextView>(R.id.text_location).text = poi.name
            findViewById<TextView>(R.id.text_location).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text_normal
                )
            )
            tsFamily?.latitude = poi.coordinate.latitude.toString()
            tsFamily?.longitude = poi.coordinate.longitude.toString()
            drawMarkers(poi.coordinate.latitude, poi.coordinate.longitude)
        }
    }

    /**
     * Does nothing unless fine location is granted. Otherwise it starts continuous high-accuracy
     * updates every 2000 ms with mock locations refused, and each fix arrives in
     * onLocationChanged.
     */
    private fun startLoc() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mLocationClient = AMapLocationClient(this)
            mLocationClient!!.setLocationListener(this)
            mLocationOption = AMapLocationClientOption()
            mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            mLocationOption!!.isNeedAddress = true
            mLocationOption!!.isOnceLocation = false
            mLocationOption!!.isMockEnable = false
            mLocationOption!!.interval = 2000
            mLocationClient!!.setLocationOption(mLocationOption)
            mLocationClient!!.startLocation()
        }
    }

    /**
     * Keeps one marker: the old one is removed, a draggable home-icon marker is added, and the
     * camera is centred on it at the current zoom.
     */
    private fun drawMarkers(latitude: Double, longitude: Double) {
        mMarker?.remove()
        val markerOptions = MarkerOptions().apply {
            icon(BitmapDescriptorFactory.fromResource(R.drawable.map_home_icon))
            position(LatLng(latitude, longitude))
            draggable(true)
        }
        mMarker = aMap.addMarker(markerOptions)
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(latitude, longitude)))
    }

    /**
     * After the grant, the record's location is requested and device updates are started, the same
     * pair initData runs when the permission is already granted.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        when (requestCode) {
            REQUEST_LOCATION_CODE -> {
                if (null != tsFamily) {
                    vm.getLocation(tsFamily!!)
                }
                startLoc()
            }
        }
    }

    /**
     * On denial the text shows the failure message, a toast explains it, and any running location
     * client is stopped.
     */
    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        when (requestCode) {
            REQUEST_LOCATION_CODE -> {
                findViewById<TextView>(R.id.text_location).text =
                    getString(R.string.user_location_failure)
                findViewById<TextView>(R.id.text_location).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.color_text_hint
                    )
                )
                playToast(getString(R.string.user_failed_location_permission))
                mLocationClient?.stopLocation()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map is destroyed along with the activity, and the location client is stopped so it
        // no longer calls this listener.
        findViewById<MapView>(R.id.map_view).onDestroy()
        if (null != mLocationClient) {
            mLocationClient!!.stopLocation()
        }
    }

    companion object {
        /**
         * Used for the request made from the permission dialog and matched in both permission
         * callbacks.
         */
        const val REQUEST_LOCATION_CODE = 100
    }


}
