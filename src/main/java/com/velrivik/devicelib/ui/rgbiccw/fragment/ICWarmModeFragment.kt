/*
 * Links a warm colour picker to a device view model shared with other screens. initData moves the
 * picker to the device state and asks the view model for the warm mode colour list. Picker
 * callbacks go to setWarmLight, and each change to updatedAttributeMap runs updateUi again to move
 * the picker to the device's temp_value.
 */
package com.velrivik.devicelib.ui.rgbiccw.fragment

import android.view.View
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.view.ColorPickerView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.RGBICDeviceDetailsVM

class ICWarmModeFragment: BaseShareVMFragment<RGBICDeviceDetailsVM>() {
    override fun getLayoutId() = R.layout.device_fragment_warm_ic_mode

    override fun initUi() {
    }

    override fun initData() {
        updateUi()
        vm.warmModeLightColourList()
    }

    override fun initListener() {
        // view!! throws unless the fragment's view already exists when this runs.
        val cpWarm = view!!.findViewById<ColorPickerView>(R.id.cp_warm_color)
        cpWarm.setOnColorBackListener { value ->
            vm.setWarmLight(value)
        }
    }

    override fun initLiveData() {
        vm.updatedAttributeMap.observe(this){
            updateUi()
        }
    }

    private fun updateUi() {
        val device = vm.mtsDevice
        if (device != null) {
            val pointDataMap = device.pointDataMap ?: return
            // The picker is left untouched while the work mode is 1
            if (pointDataMap["work_mode"]?.getAsSignedInt() == 1) {
                return
            }
            // If temp_value is missing, the picker stays where it was; otherwise its signed int is
            // passed to the picker as a percent.
            pointDataMap["temp_value"]?.getAsSignedInt()?.let {
                val cpWarm = view!!.findViewById<ColorPickerView>(R.id.cp_warm_color)
                cpWarm.setSelectPercent(it)
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id) {

        }
    }
}
