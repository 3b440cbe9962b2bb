/*
 * Turns scene data into light control attributes for previewing and applying scenes, builds the
 * JSON command string stored with a saved scene, and sends save and delete requests through the
 * light SDK. Preview and use both send work mode 3 with the effect string through control, and use
 * also resets the cloud scene id. Save builds its command with getCommand and hands
 * saveSceneResultLV to its callback. Delete posts -100 to that same LiveData, so one observer sees
 * both outcomes.
 */
package com.velrivik.devicelib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.HttpUICallback
import com.velrivik.devicelib.R
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.bridedex.core.BrideDexCore
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.utils.TSLogger

/**
 * 情景的vm
 */
class SceneVM : BaseLightVM() {

    /**
     * Shared by saveScene, whose callback receives it, and deleteDiy, which posts -100 to it on
     * success.
     */
    val saveSceneResultLV = MutableLiveData<Int>()

    /**
     * 预览情景的command
     * @param command String
     */
    fun previewScene(command: String, diyId: Int?) {
        TSLogger.i("场景command=$command")
        control(ArrayList<TSAttribute>().apply {
            // Preview sends no cloud scene id attribute, unlike useScene; the diy id is added only
            // when diyId is non-null.
            add(LightAttributeName.newWorkModeAttribute(3.toShort()))
            add(LightAttributeName.newDiyEffect(command))
            diyId?.let {
                add(LightAttributeName.newDiyId(it.toLong()))
            }
        })
    }

    /**
     * 使用情景的command
     * @param command String
     */
    fun useScene(command: String, diyId: Int?) {
        TSLogger.i("场景command=$command")
        control(ArrayList<TSAttribute>().apply {
            add(LightAttributeName.newWorkModeAttribute(3.toShort()))
            add(LightAttributeName.newDiyEffect(command))
            // Applying a scene always sends cloud scene id 0 alongside the effect.
            add(LightAttributeName.newCloudSceneId(0L))
            diyId?.let {
                add(LightAttributeName.newDiyId(it.toLong()))
            }
        })
    }

    /**
     * 保存情景
     * @param sceneDetailBean SceneDetailBean?
     * @param effect String
     */
    fun saveScene(sceneDetailBean: SceneDetailBean?, effect: String) {
        // Does nothing when the bean is null; sceneName and sceneInfoList must be non-null or the
        // !! operators throw.
        sceneDetailBean?.apply {
            BrideDexLight.getInstance().lightDiySave(
                id = id,
                sceneName = sceneName!!,
                command = getCommand(sceneId, effect),
                sceneInfoList = sceneInfoList!!,
                callback = object : HttpUICallback<Int>(saveSceneResultLV) {
                    override fun onSuccess(action: IHttpAction, data: Int?) {
                        showToast(BaseApplication.baseApp.getString(R.string.common_save_success))
                        // The toast is shown before the base callback runs.
                        super.onSuccess(action, data)
                    }
                }
            )
        }
    }

    /**
     * 获取command字符串
     * @param sceneId Int 场景id
     * @param effect String 效果
     * @return String 命令
     */
    fun getCommand(sceneId: Int, effect: String): String {
        // Attributes are kept in the order work mode, diy id, cloud scene id 0, then effect.
        // Because the dollar sign is escaped, sceneId 7 writes "7", while sceneId 0 writes the
        // literal text ${sceneId}.
        val list = mutableListOf(
            LightAttributeName.newWorkModeAttribute(3.toShort()),
            TSAttribute.newTSAttribute(
                LightAttributeName.diy_id.typeCmd,
                DataTypeEnum.INT,
                // 场景id为0时写入占位文本
                if (sceneId != 0) sceneId.toString() else "\${sceneId}"
            ),
            LightAttributeName.newCloudSceneId(0L),
            LightAttributeName.newDiyEffect(effect)
        )
        // Serialized as a JSON array using the core library's Gson configuration.
        return BrideDexCore.buildGson().toJson(list)
    }

    /**
     * 通过队形获取字符串
     * @return String 效果字符串
     */
    fun getEffectStrByStyle(style: Int): String {
        // Any style other than 2 or 3 returns the same string as style 1.
        return when (style) {
            1 -> BaseApplication.baseApp.getString(R.string.device_fade)
            2 -> BaseApplication.baseApp.getString(R.string.device_jumping)
            3 -> BaseApplication.baseApp.getString(R.string.device_twinkle)
            else -> {
                BaseApplication.baseApp.getString(R.string.device_fade)
            }
        }
    }

    /**
     * 删除场景
     * @param id String 场景id
     */
    fun deleteDiy(id: String) {
        BrideDexLight.getInstance().lightDiyDel(
            id = id,
            callback = object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    showToast(BaseApplication.baseApp.getString(R.string.common_delete_success))
                    // postValue hands the -100 marker to the main thread, so observers can tell a
                    // delete apart from a save result.
                    saveSceneResultLV.postValue(-100)
                }
            }
        )
    }

    /**
     * 获取最大IC控制管数量
     * @return Int
     */
    fun getICSegment(): Int {
        // Reads the device's ic_segment point; 15 is returned when the device, its point map or
        // that entry is missing.
        return mtsDevice?.pointDataMap?.get(LightAttributeName.ic_segment.typeTag)?.asSignedInt ?: 15
    }

    /**
     * 获取默认颜色
     * @param icNumber Int
     * @return ArrayList<String>
     */
    fun getDefaultColorList(icNumber: Int): ArrayList<String> {
        return ArrayList<String>().apply {
            // The inclusive range yields icNumber + 2 entries, so icNumber 15 produces 17
            // "00000000" strings.
            for (i in 0..icNumber + 1) {
                add("00000000")
            }
        }
    }
}
