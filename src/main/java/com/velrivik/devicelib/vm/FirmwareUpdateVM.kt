/*
 * Looks up a device by id and runs a firmware check-then-upgrade flow through the BrideDexDevice
 * singleton, handing each request a HttpUICallback bound to a LiveData. init must run first to set
 * mTBDevice and request available packages; firmwareUpdate also needs a caller-set
 * firmwareUpdateTask.
 */
package com.velrivik.devicelib.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.entity.TSFirmwareUpdateTask
import com.bridedex.device.entity.TSFirmwareUpdateVersion

class FirmwareUpdateVM : BaseViewModel() {

    var firmwareUpdateTask: TSFirmwareUpdateTask? = null

    var mTBDevice: TSDevice? = null

    val checkUpgradePackageLiveData = MutableLiveData<List<TSFirmwareUpdateVersion>>()

    val firmwareUpdateLiveData = MutableLiveData<JsonObject>()

    val downloadUpgradePackageFail = MutableLiveData<Boolean>()

    val upgradeResultLiveData = MutableLiveData<Boolean>()

    val deviceOfflineLiveData = MutableLiveData<Boolean>()

    /**
     * A null deviceId keeps any earlier mTBDevice, and a null lookup result skips the package
     * request.
     */
    fun init(deviceId: String?) {
        deviceId?.apply {
            mTBDevice = BrideDexDevice.getInstance()
                .getDeviceByDeviceId(deviceId)
        }
        mTBDevice?.apply {
            showLoading(true)
            BrideDexDevice.getInstance().getFirmwareUpgradePackage(
                id, null, null,
                object :
                    HttpUICallback<List<TSFirmwareUpdateVersion>>(checkUpgradePackageLiveData) {})
        }
    }

    fun firmwareUpdate() {
        // Does nothing if either the device or the task is unset.
        mTBDevice?.apply device@{
            firmwareUpdateTask?.apply {
                BrideDexDevice.getInstance()
                    .firmwareUpgrade(
                        this@device.id,
                        this.id,
                        object : HttpUICallback<JsonObject>(firmwareUpdateLiveData) {})
            }
        }
    }

    /**
     * The loop keeps only the last entry, so versions [a, b] give b's softwareVersion; a null or
     * empty list or no device gives "".
     */
    val currentVersion get() = mTBDevice?.run {
        var versionName: String = ""
        deviceVersions?.forEach { version ->
            versionName = version.softwareVersion
        }
        versionName
    } ?: ""

    /**
     * Same last-entry rule, defaulting to 0.
     */
    val currentVersionNo get() = mTBDevice?.run {
        var versionNo = 0
        deviceVersions?.forEach { version ->
            versionNo = version.softwareVersionNum
        }
        versionNo
    } ?: 0
}
