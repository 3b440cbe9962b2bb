package com.velrivik.tsmartlightlib.interfaces

import com.google.gson.JsonObject
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.tsmartlightlib.entity.LightStyleParamBean
import com.velrivik.tsmartlightlib.entity.SceneBean
import com.velrivik.tsmartlightlib.entity.SceneClassifyEntity
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import com.velrivik.tsmartlightlib.entity.WorkModelBean
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction

/**
 * Each request method delivers its result through the callback and returns a nullable IHttpAction,
 * so callers must handle a null handle. lightDiySave reports an Int. getComponentByProduceId,
 * getComponentDetailByIndex and localTempDiyScene give their values directly with no callback;
 * getComponentByProduceId and getComponentDetailByIndex may return null.
 */
interface ITSmartLight {
    /**
     * 获取组件
     */
    fun getProductComponentInfo(productId: String, callback: HttpFormatCallback<ComponentEntity>): IHttpAction?

    fun getComponentByProduceId(productId: String): ComponentEntity?
    /**
     * 获取指定组件值域
     */
    fun getComponentDetailByIndex(productId: String, index: Int): List<ComponentEntity.Value>?

    /**
     * 获取域名
     */
    fun getDomain(countryId: String, callback: HttpFormatCallback<String>): IHttpAction?

    /**
     * 获取产品场景分类列表
     */
    fun getSceneClassifyList(
        productId: String,
        callback: HttpFormatCallback<List<SceneClassifyEntity>>
    ): IHttpAction?

    /**
     * 分类灯光场景列表
     */
    fun lightSceneList(productId: String, callback: HttpFormatCallback<SceneBean>): IHttpAction?

    /**
     * 灯光风格列表
     */
    fun lightStyleParamList(
        productId: String,
        callback: HttpFormatCallback<List<LightStyleParamBean>>
    ): IHttpAction?

    /**
     * 灯光固定场景列表
     */
    fun lightFixSceneList(
        productId: String,
        callback: HttpFormatCallback<List<SceneDetailBean>>
    ): IHttpAction?

    /**
     * 工作模式列表
     */
    fun lightWorkModelList(
        productId: String,
        callback: HttpFormatCallback<List<WorkModelBean>>
    ): IHttpAction?

    /**
     * 灯光DIY场景列表
     */
    fun lightDiySceneList(
        productId: String,
        callback: HttpFormatCallback<List<SceneDetailBean?>?>
    ): IHttpAction?

    /**
     * 获取本地DIY场景
     */
    val localTempDiyScene: List<SceneDetailBean>

    /**
     * 灯光色彩推荐列表
     */
    fun colourRecommendList(
        callback: HttpFormatCallback<out List<ColourBean>>
    ): IHttpAction?

    /**
     * 编辑灯光全彩排序
     */
    fun lightColourfulEdit(
        sortList: List<String>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 灯光色彩列表
     */
    fun lightColourList(
        colourType: Int,
        callback: HttpFormatCallback<out List<ColourBean?>?>
    ): IHttpAction?


    /**
     * 添加灯光色彩
     */
    fun lightColourAdd(
        colourfulValue: String?,
        colorList: List<Int>?, whileList: List<Int>?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?


    /**
     * 编辑灯光色彩
     */
    fun lightColourEdit(
        colorList: List<Int>,
        colourType: Int,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 保存DIY场景
     */
    fun lightDiySave(
        id: String?, sceneName: String, command: String, sceneInfoList: List<SceneInfoBean>,
        callback: HttpFormatCallback<Int>
    ): IHttpAction?

    /**
     * 删除DIY场景
     */
    fun lightDiyDel(
        id: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 给设备分配家庭
     */
    fun afterBindingDevice(
        familyId: String, deviceId: String?, uid: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    fun release()
}
