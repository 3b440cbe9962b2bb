/*
 * Shows and edits the device's colour temperature on a ColorPickerView through the shared
 * RGBICDeviceDetailsVM. It reads the device's point data once in initData and again on every
 * change of updatedAttributeMap, and it sends picker callbacks back through setWarmLight.
 */
package com.velrivik.devicelib.ui.spliceLamp.fragment

import android.view.View
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.view.ColorPickerView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.RGBICDeviceDetailsVM

class ICWarmModeFragment : BaseShareVMFragment<RGBICDeviceDetailsVM>() {

    override fun getLayoutId() = R.layout.device_fragment_warm_ic_mode

    override fun initUi() {

    }

    override fun initData() {
        updateUi()
        vm.warmModeLightColourList()
    }

    override fun initListener() {
        // view!! throws if this runs before the fragment's view exists, so the base class must
        // call initListener after the layout is inflated.
        view!!.findViewById<ColorPickerView>(R.id.cp_warm_color).setOnColorBackListener {
            vm.setWarmLight(it)
        }
    }

    override fun initLiveData() {
        vm.updatedAttributeMap.observe(this) {
            updateUi()
        }
    }

    private fun updateUi() {
        // Nothing is drawn without a device or point data; mode stays -1 when work_mode is
        // missing, so the temperature is still applied.
        vm.mtsDevice?.pointDataMap?.let { map ->
            var mode = -1
            var colorTemp = -1
            map["work_mode"]?.let {
                mode = it.asSignedInt
            }
            // Work mode 1 does not show the colour temperature
            if (mode != 1) {
                map["temp_value"]?.let {
                    colorTemp = it.asSignedInt
                    view!!.findViewById<ColorPickerView>(R.id.cp_warm_color)
                        .setSelectPercent(colorTemp)
                }
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {

        }
    }
}
