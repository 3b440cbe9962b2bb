/*
 * Builds device commands and light-colour requests for device detail screens, and reports the
 * results through LiveData. Each command method fills an ArrayList of TSAttribute values and hands
 * it to the inherited control. Cloud methods call BrideDexLight and deliver replies to LiveData
 * fields, some declared here and some inherited. sendColorToDevice, musicState, getScene and
 * isMeshDevice also read the inherited brightness and mtsDevice, so their results depend on that
 * state.
 */
package com.velrivik.devicelib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.ColorUtils
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.SceneBean
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.https.action.IHttpAction

import java.util.ArrayList

/**
 * 各类设备详情VM
 */
open class DeviceDetailsVM : BaseLightVM() {

    /**
     * Receives the colour passed to sendColorToDevice, but only on mesh devices, through
     * updateTopBackground.
     */
    val updateTopBackgroundLiveData = MutableLiveData<Int>()

    /**
     * Filled by getScene through HttpUICallback with the scene list for the current device's
     * product.
     */
    val sceneBeanLV = MutableLiveData<SceneBean>()

    /**
     * Holds the last state passed to musicState, posted right after the command is handed to
     * control.
     */
    val musicStateLiveData = MutableLiveData<Int>()

    /**
     * 各类
     * 暖光色温
     * warm
     */
    fun setWarmLight(light: Int) {
        // The light value is sent unchanged as a short attribute under type code 12, with no range
        // check here.
        val attributeList: ArrayList<TSAttribute> = ArrayList()
        val warmLight = TSAttribute.newShortAttribute(
            12,
            light
        )
        attributeList.add(warmLight)
        control(attributeList)
    }

    /**
     * 发送颜色值给设备(int -> hex -> long)
     */
    fun sendColorToDevice(color: Int) {
        // Mesh devices also push the colour to updateTopBackgroundLiveData before the command is
        // built.
        if (isMeshDevice()) {
            updateTopBackground(color)
        }
        val attributeList: ArrayList<TSAttribute> = ArrayList()
        // A brightness of 0 is sent as 1, so a colour change never goes out with zero brightness;
        // any other value is sent as is.
        val briAttribute = TSAttribute.newByteAttribute(
            7,
            (if (brightness == 0) 1 else brightness).toShort()
        )
        attributeList.add(briAttribute)
        // The hex RGB text is prefixed with "00" and parsed base 16; if ColorUtils returns
        // "FF8800", the string "00FF8800" gives 16746496.
        val colorAttribute = TSAttribute.newIntAttribute(
            6,
            ("00" + ColorUtils.intColorToHexRGB(color)).toLong(16)
        )
        // Brightness is added before colour, so the list carries code 7 and then code 6.
        attributeList.add(colorAttribute)
        control(attributeList)
    }

    /**
     * 获取暖白色温度色列表
     */
    fun warmModeLightColourList() {
        // Requests colour list type 1; on success the result, which may be null, is posted to the
        // inherited warmModeLightColourListLiveData.
        BrideDexLight.getInstance().lightColourList(1, object : HttpFormatCallback<List<ColourBean>?>() {
            override fun onSuccess(action: IHttpAction, data: List<ColourBean>?) {
                warmModeLightColourListLiveData.postValue(data)
            }

            // On failure only the error is shown through CloudErrorDes, and the list LiveData
            // keeps its previous value.
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                CloudErrorDes.showErrorDes(code, message)
            }
        })
    }

    /**
     * @param isAdd true增加，false编辑
     */
    fun warmModeLightColourAdd(colorsList: ArrayList<Int>, isAdd: Boolean) {
        // Adding passes colorsList as the third argument with the first two null, while editing
        // passes it with type 1; both report through the inherited warmModeLightColourAdd.
        if (isAdd) {
            BrideDexLight.getInstance().lightColourAdd(
                null, null, colorsList,
                object : HttpUICallback<JsonObject>(warmModeLightColourAdd) {})
        } else {
            BrideDexLight.getInstance().lightColourEdit(
                colorsList, 1,
                object : HttpUICallback<JsonObject>(warmModeLightColourAdd) {})
        }
    }

    /**
     * 设置拾音设备 麦克风
     */
    fun setPickupEquipment(ment: Short) {
        val attributeList: ArrayList<TSAttribute> = ArrayList()
        // The type code comes from LightAttributeName.pickup_equipment rather than a literal, and
        // ment is sent unchanged as a byte attribute.
        val pickupEquipment = TSAttribute.newByteAttribute(
            LightAttributeName.pickup_equipment.typeCmd,
            ment
        )
        attributeList.add(pickupEquipment)
        control(attributeList)
    }

    /**
     * 获取默认style模式(DIY)
     */
    private fun getDefaultEntity(): DiyEffectEntity {
        // getDiyAttribute turns this into "02" and "5d", then "00ff0000", "0000ff00" and
        // "000000ff", followed by 27 zero slots.
        return DiyEffectEntity(2, 93, arrayListOf("#ff0000", "#00ff00", "#0000ff"))
    }

    /**
     * 判断字符串是否为空或开头不是0
     */
    private fun isAllZero(data: String): Boolean {
        // Returns true when data is empty or its first character is not the digit 0; a first
        // character that is not a digit makes toInt throw.
        return !(data.isNotEmpty() && data[0].toString().toInt() == 0)
    }

    private fun getDiyAttribute(diyEffect: DiyEffectEntity): TSAttribute {
        // The hex string holds two characters of style, two of speed and exactly 30
        // eight-character colour slots, which makes 244 characters, or 122 bytes.
        val diyData = StringBuilder()
        diyData.append("0" + diyEffect.style.toString(16)) //返回0 mode
        // Speeds below 16 get a leading zero so they still take two hex digits: 93 gives "5d" and
        // 5 gives "05".
        diyData.append(
            if (diyEffect.speed >= 16) diyEffect.speed.toString(16) else {
                "0" + diyEffect.speed.toString(16)
            }
        ) //返回1速度
        //30个颜色
        for (i in 0 until 30) {
            // Colours beyond the 30th are dropped, and empty slots are padded with "00000000";
            // each "#RRGGBB" becomes "00RRGGBB".
            if (i < diyEffect.colors.size) {
                val color = diyEffect.colors[i]
                diyData.append("00" + color.replace("#", ""))
            } else {
                diyData.append("00000000")
            }
        }
        // The bytes go out as an attribute of type 20.
        return TSAttribute.newByteArrayAttribute(20, Tools.hexStringToBytes(diyData.toString()))
    }

    /**
     * 各类
     *
     * 是否存在相同温度色
     *
     */
    fun isExistWarm(colorsList: List<ColourBean>?, warm: Int): Boolean {
        // A null list gives false; otherwise each colourValue is parsed as an Int and compared
        // with warm, returning on the first match.
        if (colorsList != null) {
            for (colourBean: ColourBean in colorsList) {
                if (colourBean.colourValue.toInt() == warm) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 获取场景模式列表
     */
    fun getScene() {
        // Nothing is requested when there is no device or its productId is null, so sceneBeanLV
        // stays unchanged.
        val productId = mtsDevice?.productId
        if (productId != null) {
            BrideDexLight.getInstance().lightSceneList(productId, object : HttpUICallback<SceneBean>(sceneBeanLV) {})
        }
    }

    fun microphoneSensitivity(progress: Int) {
        val attributeList: ArrayList<TSAttribute> = ArrayList()
        // progress is sent as a byte attribute with type code 3, with no range check.
        val briAttribute = TSAttribute.newByteAttribute(
            3,
            progress.toShort()
        )
        attributeList.add(briAttribute)
        control(attributeList)
    }

    fun musicState(state: Int) {
        val attributeList: ArrayList<TSAttribute> = ArrayList()
        val stateAttribute = TSAttribute.newByteAttribute(
            9,
            state.toShort()
        )
        attributeList.add(stateAttribute)
        control(attributeList)
        // The state is posted as soon as control has been called, not in response to a reply from
        // the device.
        musicStateLiveData.postValue(state)
    }

    /**
     * 是否为蓝牙Mesh设备
     */
    fun isMeshDevice() = (mtsDevice?.lineType == LineTypeEnum.BLE_SIG_MESH.value)

    fun updateTopBackground(color: Int) {
        // postValue may be called from any thread; if several colours are posted before the main
        // thread runs, observers see only the last.
        updateTopBackgroundLiveData.postValue(color)
    }
}
