/*
 * Drives an RGBIC light from its detail screen. Each setter wraps one or two TSAttribute values
 * and hands them to control, inherited from BaseLightVM. List and scene loaders fetch through
 * BrideDexLight and publish into LiveData fields that the screen observes. mtsDevice and
 * brightness come from the base class, so init must run before methods that read them, and methods
 * that need a device skip their work or change their result when mtsDevice is null. Failed
 * colour-list requests are reported through CloudErrorDes rather than posted to LiveData.
 */
package com.velrivik.devicelib.vm

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.HttpUICallback
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.ColorUtils
import com.velrivik.devicelib.R
import com.velrivik.devicelib.bean.DeviceEntity
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.SceneBean
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.utils.TSLogger

open class RGBICDeviceDetailsVM : BaseLightVM() {
    var colorModeMultiColourListLiveData: MutableLiveData<List<ColourBean>> = MutableLiveData()

    val updateTopBackgroundLiveData = MutableLiveData<Int>()
    val sceneBeanLV = MutableLiveData<SceneBean>()
    val musicStateLiveData = MutableLiveData<Int>()

    var mEntity: DeviceEntity = DeviceEntity()

    override fun init(context: Context, device: TSDevice) {
        super.init(context, device)
    }

    fun setWarmLight(light: Int) {
        val tsAttributeList = ArrayList<TSAttribute>()
        val attr = TSAttribute.newShortAttribute(12, light)
        tsAttributeList.add(attr)
        control(tsAttributeList)
    }

    /**
     * Brightness and colour are sent in one control call, and a stored brightness of 0 is sent as
     * 1.
     */
    fun sendColorToDevice(color: Int) {
        val tsAttributeList = ArrayList<TSAttribute>()
        val attrBrightness = TSAttribute.newByteAttribute(
            7,
            (if (brightness == 0) 1 else brightness).toShort()
        )
        tsAttributeList.add(attrBrightness)
        // Prefixes 00 to the hex RGB text and parses it as base 16; for example the text FF0000
        // becomes 0x00FF0000, which is 16711680.
        val attr = TSAttribute.newIntAttribute(
            6,
            "00${ColorUtils.intColorToHexRGB(color)}".toLong(16)
        )
        tsAttributeList.add(attr)
        control(tsAttributeList)
    }

    /**
     * Returns 15 when a device is bound and its productId differs from the smart_floor_lamp2
     * string resource, and returns 7 otherwise, including when no device is set.
     */
    fun getICSegment(context: Context): Int {
        return if (mtsDevice != null && mtsDevice?.productId != context.getString(R.string.smart_floor_lamp2)) {
            15
        } else {
            7
        }
    }

    fun setPickupEquipment(ment: Short) {
        val data = ArrayList<TSAttribute>()
        val pickedColor =
            TSAttribute.newByteAttribute(LightAttributeName.pickup_equipment.typeCmd, ment)
        data.add(pickedColor)
        control(data)
    }

    fun updateMultiColorModeLightColourList(data: List<ColourBean>) {
        colorModeMultiColourListLiveData.postValue(data)
    }

    /**
     * List type 2 is the multi-colour list; a null success payload is posted as it is.
     */
    fun getMultiColorList() {
        BrideDexLight.getInstance().lightColourList(2, object :
            HttpFormatCallback<List<ColourBean>>() {
            override fun onSuccess(action: IHttpAction, data: List<ColourBean>?) {
                colorModeMultiColourListLiveData.postValue(data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                CloudErrorDes.showErrorDes(code, message)
            }
        })
    }

    /**
     * Makes the same request with type 1 and posts the result to the warm-mode LiveData inherited
     * from the base class.
     */
    fun warmModeLightColourList() {
        BrideDexLight.getInstance().lightColourList(1, object :
            HttpFormatCallback<List<ColourBean>>() {
            override fun onSuccess(action: IHttpAction, data: List<ColourBean>?) {
                warmModeLightColourListLiveData.postValue(data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                CloudErrorDes.showErrorDes(code, message)
            }
        })
    }

    fun lightColourAdd(colourStr: String?, colorsList: List<Int>?) {
        BrideDexLight.getInstance().lightColourAdd(
            colourStr,
            colorsList,
            null,
            object : HttpUICallback<JsonObject>() {
                // After the add succeeds, both the multi-colour and colour-mode lists are reloaded
                // so their observers receive lists fetched after the add.
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    showToast(BaseApplication.baseApp.getString(R.string.net_add_success))
                    getMultiColorList()
                    colorModeLightColourList()
                }
            })
    }

    private fun getDefaultEntity(): DiyEffectEntity {
        return DiyEffectEntity(
            2, 93, arrayListOf("#ff0000", "#00ff00", "#0000ff")
        )
    }

    private fun isAllZero(data: String): Boolean {
        return data.isEmpty() || data[0].toString().toInt() != 0
    }

    private fun getDiyAttribute(diyEffect: DiyEffectEntity): TSAttribute {
        val buffer = StringBuilder()
        buffer.append("0" + diyEffect.style.toString(16))
        // 速度按两位十六进制补齐
        buffer.append(if (diyEffect.speed >= 16) diyEffect.speed.toString(16) else "0" + diyEffect.speed.toString(16))
        for (i in 0 until 30) {
            if (i < diyEffect.colors.size) {
                buffer.append("00" + diyEffect.colors[i].replace("#", ""))
            } else {
                buffer.append("00000000")
            }
        }
        return TSAttribute.newByteArrayAttribute(
            20,
            Tools.hexStringToBytes(buffer.toString())
        )
    }

    /**
     * Returns false for a null or empty list; each colourValue is parsed as a decimal Int, so a
     * non-numeric value throws NumberFormatException.
     */
    fun isExistWarm(colorsList: List<ColourBean>?, warm: Int): Boolean {
        colorsList?.let {
            for (bean in it) {
                val colourValue = bean.colourValue
                if (Integer.parseInt(colourValue) == warm) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Does nothing until the device has a productId; the result is delivered into sceneBeanLV
     * through SceneBeanCallback.
     */
    fun getScene() {
        mtsDevice?.productId?.let {
            BrideDexLight.getInstance().lightSceneList(it, SceneBeanCallback(sceneBeanLV))
        }
    }

    /**
     * progress is narrowed to Short and sent as a byte attribute under id 3.
     */
    fun microphoneSensitivity(progress: Int) {
        val tsAttributeList = ArrayList<TSAttribute>()
        val attr = TSAttribute.newByteAttribute(3, progress.toShort())
        tsAttributeList.add(attr)
        control(tsAttributeList)
    }

    fun musicState(state: Int) {
        val tsAttributeList = ArrayList<TSAttribute>()
        val attr = TSAttribute.newByteAttribute(LightAttributeName.music_state.typeCmd, state.toShort())
        tsAttributeList.add(attr)
        control(tsAttributeList)
        musicStateLiveData.postValue(state)
    }

    fun updateTopBackground(color: Int) {
        updateTopBackgroundLiveData.postValue(color)
    }

    fun setColorGradient(i: Int) {
        val data = ArrayList<TSAttribute>()
        val pickedColor =
            TSAttribute.newByteAttribute(LightAttributeName.gradient.typeCmd, i.toShort())
        data.add(pickedColor)
        control(data)
    }

    /**
     * 设备支持颜色模式属性时才下发颜色模式
     */
    fun sendColorMode(i: Int) {
        // The presence check looks up the color_mode typeTag in pointDataMap, but the attribute
        // sent is built with the color_mode typeCmd.
        mtsDevice?.pointDataMap?.let { pointDataMap ->
            if (pointDataMap[LightAttributeName.color_mode.typeTag] != null) {
                val tsAttributeList = ArrayList<TSAttribute>()
                val attr =
                    TSAttribute.newByteAttribute(LightAttributeName.color_mode.typeCmd, i.toShort())
                tsAttributeList.add(attr)
                control(tsAttributeList)
            }
        }
    }

    /**
     * hexData is logged at error level, converted to bytes by Tools.hexStringToBytes and sent as
     * one byte-array attribute.
     */
    fun sendSinglePointData(hexData: String) {
        TSLogger.e("sendSinglePointData=$hexData")
        val tsAttributeList = ArrayList<TSAttribute>()
        val attr = TSAttribute.newByteArrayAttribute(
            LightAttributeName.single_point_data.typeCmd,
            Tools.hexStringToBytes(hexData)
        )
        tsAttributeList.add(attr)
        control(tsAttributeList)
    }
}
