/*
 * Backs a light-group detail screen: init stores the group and abstract ids and fetches the group,
 * and the control setters then build TSAttribute lists, serialize them with Gson and execute them
 * on that group by id. Palette methods fetch, add or edit the colour-mode and warm-mode colour
 * lists through BrideDexLight, with 0 for colour mode and 1 for warm mode, and each result reaches
 * the UI through its LiveData field. Rename and dissolve act on the same groupId, so init has to
 * run before any group request.
 */
package com.velrivik.devicelib.vm

import android.app.Activity
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.ColorUtils
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.tsmartlightlib.entity.GroupBean
import com.bridedex.core.BrideDexCore
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.https.action.IHttpAction

class GroupDetailVM : BaseViewModel() {
    /**
     * Holds the last group fetched by getGroupDetails; it stays null until a fetch succeeds and
     * keeps its old value when a fetch fails.
     */
    var groupBean: GroupBean? = null

    val recalculateViewPageHeightLiveData = MutableLiveData<Boolean>()//重新计算viewpager高度

    var colorModeLightColourListLiveData = MutableLiveData<List<ColourBean>>()//颜色模式颜色列表
    var warmModeLightColourListLiveData = MutableLiveData<List<ColourBean>>()//暖光模式颜色列表
    /**
     * Receives the result of both the warm-mode add and the warm-mode edit, because both branches
     * of warmModeLightColourAdd bind their callback to it.
     */
    var warmModeLightColourAdd = MutableLiveData<JsonObject>()
    var colourRecommendListLiveData = MutableLiveData<List<ColourBean>>()//推荐颜色列表
    var colorModeLightColourAddLiveData = MutableLiveData<JsonObject>() //自定义颜色集合

    val unbindDeviceLiveData = MutableLiveData<JsonObject>()
    val modifDeviceName = MutableLiveData<String>()
    val groupBeanLD = MutableLiveData<GroupBean>()

    /**
     * Both ids stay at their defaults until init runs; groupId keys every group request in this
     * class and abstractId keys the component lookups.
     */
    var groupId = ""
    var abstractId = ""

    /**
     * 最近一次发送给群组的颜色
     */
    var sendColor = 0xffffff

    /**
     * 初始化群组详情
     *
     * @param groupId 组ID
     */
    fun init(activity: Activity, groupId: String, abstractId: String?) {
        this.groupId = groupId
        // A null abstractId leaves the earlier value in place instead of clearing it.
        abstractId?.let {
            this.abstractId = abstractId
        }
        this.getGroupDetails(groupId)
    }

    /**
     * 获取群组详情
     *
     * @param groupId 组ID
     */
    fun getGroupDetails(groupId: String) {
        BrideDexLightGroup.instance
            .groupDetail(groupId, object : HttpUICallback<GroupBean>(groupBeanLD) {
                override fun onSuccess(action: IHttpAction, data: GroupBean?) {
                    super.onSuccess(action, data)
                    // Cached after the base callback has handled the bean bound to groupBeanLD; a
                    // failed fetch never reaches this point, so the previous bean stays.
                    groupBean = data
                }
            })
    }


    /**
     * 获取颜色模式颜色列表
     */
    fun colorModeLightColourList() {
        // Argument 0 requests the colour-mode list and warmModeLightColourList passes 1;
        // lightColourEdit follows the same 0/1 split.
        BrideDexLight.getInstance()
            .lightColourList(
                0,
                object : HttpFormatCallback<MutableList<ColourBean>>() {
                    override fun onSuccess(action: IHttpAction, data: MutableList<ColourBean>?) {
                        colorModeLightColourListLiveData.postValue(data)
                    }

                    // A failure is only shown through CloudErrorDes and nothing is posted, so
                    // observers keep their last list.
                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        CloudErrorDes.showErrorDes(code, message)
                    }
                })
    }

    /**
     * 获取暖光模式颜色列表
     */
    fun warmModeLightColourList() {
        BrideDexLight.getInstance()
            .lightColourList(
                1,
                object : HttpFormatCallback<MutableList<ColourBean>>() {
                    override fun onSuccess(action: IHttpAction, data: MutableList<ColourBean>?) {
                        warmModeLightColourListLiveData.postValue(data)
                    }

                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        CloudErrorDes.showErrorDes(code, message)
                    }
                })
    }


    /**
     * 暖光模式添加/编辑颜色
     * @param isAdd  true：添加颜色  false：编辑颜色
     */
    fun warmModeLightColourAdd(colorsList: ArrayList<Int>, isAdd: Boolean) {
        // 添加
        if (isAdd) {
            // Warm-mode colours go in the third argument of lightColourAdd, while
            // colorModeLightColourAdd puts its colours in the second.
            BrideDexLight.getInstance()
                .lightColourAdd(
                    null,
                    null,
                    colorsList,
                    object : HttpUICallback<JsonObject>(warmModeLightColourAdd) {})
        } else {
            BrideDexLight.getInstance()
                .lightColourEdit(colorsList, 1,
                    object : HttpUICallback<JsonObject>(warmModeLightColourAdd) {})
        }
    }


    /**
     * 判断色温是否已经存在色板
     */
    fun isExistWarm(colorsList: List<ColourBean>?, warm: Int): Boolean {
        return if (colorsList != null) {
            for (colourBean in colorsList) {
                // This is an exact match with no mask, unlike isExistColor; for example, warm 4000
                // matches only a bean whose colourValue converts to 4000.
                if (warm == colourBean.colourValue.toInt()) {
                    return true
                }
            }
            false
        } else {
            false
        }
    }

    /**
     * Posts the caller's list just like a fetched one, so observers of the colour-mode list cannot
     * tell the two apart.
     */
    fun updateColorModeLightColourList(data: List<ColourBean>) {
        colorModeLightColourListLiveData.postValue(data)
    }

    /**
     * 获取推荐颜色列表
     */
    fun colourRecommendList() {
        BrideDexLight.getInstance()
            .colourRecommendList(object : HttpFormatCallback<MutableList<ColourBean>>() {
                override fun onSuccess(action: IHttpAction, data: MutableList<ColourBean>?) {
                    colourRecommendListLiveData.postValue(data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    CloudErrorDes.showErrorDes(code, message)
                }
            })
    }

    /**
     * 颜色模式添加/编辑颜色
     * @param isAdd  true：添加颜色  false：编辑颜色
     */
    fun colorModeLightColourAdd(colorsList: List<Int>, isAdd: Boolean) {
        // 添加
        if (isAdd) {
            BrideDexLight.getInstance()
                .lightColourAdd(
                    null,
                    colorsList,
                    null,
                    object : HttpUICallback<JsonObject>(colorModeLightColourAddLiveData) {}
                )
        } else {
            BrideDexLight.getInstance()
                .lightColourEdit(colorsList, 0,
                    object : HttpUICallback<JsonObject>(colorModeLightColourAddLiveData) {})
        }
    }

    /**
     * 判断颜色是否已经存在色板
     */
    fun isExistColor(colorsList: List<ColourBean>?, color: Int): Boolean {
        if (colorsList != null) {
            for (colourBean in colorsList) {
                // Only the low 24 bits are compared, so alpha is ignored: 0xFFFF0000 and a stored
                // 0xFF0000 both mask to 0xFF0000 and count as a match.
                if (color and 0xffffff == colourBean.colourValue.toInt() and 0xffffff) {
                    return true
                }
            }
            return false
        } else {
            return false
        }
    }

    fun getComponentByIndex(index: Int): List<ComponentEntity.Value>? {
        // Relies on the abstractId set by init.
        return BrideDexLight.getInstance().getComponentDetailByIndex(abstractId, index)
    }

    fun recalculateViewPageHeight() {
        // postValue delivers on the main thread, and several posts made before delivery collapse
        // into one; the value is always true, so only the signal matters.
        recalculateViewPageHeightLiveData.postValue(true)
    }

    /**
     * 用色温设置群组灯光
     */
    fun setWarmLight(color: Int) {
        val command = mutableListOf<TSAttribute>(LightAttributeName.newTempAttribute(color))
        sendGroupControl(command)
    }

    /**
     * 设置rgb组的颜色
     * @param color 要设置的颜色
     */
    fun sendColorToDevice(color: Int) {
        // Recorded before sending, so it holds the last colour requested even if the request
        // fails.
        sendColor = color
        val command = ArrayList<TSAttribute>()
        val rgb = ColorUtils.intColorToHexRGB(color)
        // The leading zeros leave the value unchanged: an rgb of "FF8000" becomes "00FF8000",
        // which parses to 16744448. A string that is not hex would throw NumberFormatException
        // here.
        val value = "00$rgb".toLong(16)
        // Sent as integer attribute 0x06 instead of through a LightAttributeName constant, unlike
        // the other setters.
        command.add(TSAttribute.newIntAttribute(0x06, value))
        sendGroupControl(command)
    }

    /**
     * 打开/关闭灯
     */
    fun setLightSwitch(isOn: Boolean) {
        val command = ArrayList<TSAttribute>()
        command.add(TSAttribute.newBoolAttribute(LightAttributeName.power_onoff.typeCmd, isOn))
        sendGroupControl(command)
    }

    /**
     * 设置群组亮度
     *
     * @param brightness 亮度
     */
    fun setBrightnessOnly(brightness: Int) {
        val command = ArrayList<TSAttribute>()
        // toShort keeps only 16 bits, so a brightness outside the Short range wraps; for example,
        // 70000 becomes 4464.
        command.add(TSAttribute.newByteAttribute(LightAttributeName.brightness.typeCmd, brightness.toShort()))
        sendGroupControl(command)
    }

    /**
     * 发送群组控制指令
     */
    private fun sendGroupControl(command: List<TSAttribute>) {
        // The lazy delegate is local to this method, so a new Gson is built on each call.
        val mGson by lazy { BrideDexCore.buildGson() }
        // The whole attribute list is sent as one JSON array string, and the callback here is not
        // bound to any LiveData.
        BrideDexLightGroup.instance.groupExecute(
            groupId,
            mGson.toJson(command),
            object : HttpUICallback<JsonObject>() {})
    }

    fun deleteGroup() {
        // The loading indicator is shown before the request starts, and the outcome goes to
        // unbindDeviceLiveData.
        showLoading(true)
        BrideDexLightGroup.instance
            .dissolutionGroup(groupId, object : HttpUICallback<JsonObject>(unbindDeviceLiveData) {})
    }

    fun modifGroupName(trim: String) {
        BrideDexLightGroup.instance.groupEdit(
            groupId,
            trim,
            null,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    // Posts the name the caller passed in, not anything taken from the response,
                    // and only after the edit succeeds.
                    modifDeviceName.postValue(trim)
                }

            })
    }

    fun release(context: Context) {
    }
}
