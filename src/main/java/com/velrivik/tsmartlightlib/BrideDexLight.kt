/*
 * A singleton that turns light-control calls into POST requests through doPostWithCompanyId,
 * against paths under getLightApi(), and returns the IHttpAction it gets back. Most methods hand
 * the caller's callback straight through; a few wrap it to keep local state. The domain lookup
 * adds a trailing slash to the returned URL, saves it with SPHelper and gives it to this object,
 * BrideDexLightGroup and BrideDexSchedule. Component info is cached per productId in
 * componentEntityMap, and scene-list replies fill diySceneBean, which localTempDiyScene exposes.
 * getComponentDetailByIndex and getComponentByProduceId read only that cache, so they return null
 * until getProductComponentInfo has succeeded for the product; release empties both caches.
 */
package com.velrivik.tsmartlightlib

import com.google.gson.JsonObject
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.tsmartlightlib.entity.LightStyleParamBean
import com.velrivik.tsmartlightlib.entity.SceneBean
import com.velrivik.tsmartlightlib.entity.SceneClassifyEntity
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import com.velrivik.tsmartlightlib.entity.WorkModelBean
import com.velrivik.tsmartlightlib.interfaces.ITSmartLight
import com.bridedex.core.BrideDexCore
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.action.impl.HttpAction
import com.bridedex.core.https.builder.impl.HttpActionBuilder
import com.bridedex.core.utils.SPHelper

class BrideDexLight : BaseLightApi(), ITSmartLight {

    /**
     * Latest DIY scene list received. lightSceneList swaps in a new object while lightDiySceneList
     * and release change this one in place, so a list handed out earlier follows in-place changes
     * but keeps its old content after a swap.
     */
    private var diySceneBean: MutableList<SceneDetailBean> = mutableListOf()
    /**
     * Keyed by productId and filled only by successful getProductComponentInfo replies. A present
     * key counts as cached even if its value is null, because getProductComponentInfo checks
     * containsKey.
     */
    var componentEntityMap = hashMapOf<String, ComponentEntity?>()

    companion object {
        // SYNCHRONIZED makes concurrent first calls to getInstance build a single object, and
        // every later call returns that same object.
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BrideDexLight()
        }
        fun getInstance(): BrideDexLight = instanceLazy.value
    }

    override fun getDomain(
        countryId: String,
        callback: HttpFormatCallback<String>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "countryId" to countryId
        )
        // The caller's callback is wrapped by getDomainCallback, so the URL is stored and passed
        // on before the caller sees it.
        return doPostWithCompanyId(
            getLightApi(),
            "/domain/get",
            params,
            getDomainCallback(callback)
        )
    }

    private fun getDomainCallback(callback: HttpFormatCallback<String>): HttpFormatCallback<String> {
        return object : HttpFormatCallback<String>() {
            override fun onSuccess(action: IHttpAction, data: String?) {
                data?.let {
                    val url = if (data.takeLast(1) != "/") {
                        "$data/"
                    } else {
                        data
                    }
                    // The normalized URL is saved under this key before any of the setters below
                    // run.
                    SPHelper.instance.put("com.bridedex.core.SP_URL_LIGHT", url)
                    // getInstance() is this same singleton, so this sets the URL on the object
                    // handling the reply.
                    getInstance().setUrl(url)
                    BrideDexLightGroup.instance.setUrl(url)
                    BrideDexSchedule.instance.setUrl(url)
                    // The caller gets the normalized URL, not the raw reply.
                    callback.onSuccess(action, url)
                } ?: run {
                    // A null reply is reported as a failure with an empty message and code 1, and
                    // login info is kept.
                    callback.onFail(action, "", 1)
                }
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
                // Login info is cleared after the caller's onFail has returned, on every failed
                // domain request.
                BrideDexCore.instance.clearLoginInfo()
            }
        }
    }

    override fun lightWorkModelList(
        productId: String,
        callback: HttpFormatCallback<List<WorkModelBean>>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "productId" to productId
        )
        // Pass-through request: productId is the only parameter and the caller's callback gets the
        // reply unchanged.
        return doPostWithCompanyId(
            getLightApi(),
            "/workmodel/list",
            params,
            callback
        )
    }

    override fun getProductComponentInfo(
        productId: String,
        callback: HttpFormatCallback<ComponentEntity>
    ): IHttpAction {
        // Cached components are answered locally without a request
        if (componentEntityMap.containsKey(productId)) {
            // On a cache hit onSuccess runs synchronously, before this method returns, and gets a
            // newly built action.
            callback.onSuccess(HttpAction(HttpActionBuilder()), componentEntityMap.get(productId))
            // The returned action is another new object, not the one passed to onSuccess, and no
            // request is sent.
            return HttpAction(HttpActionBuilder())
        }
        val params: MutableMap<String, Any> = mutableMapOf(
            "productId" to productId
        )
        return doPostWithCompanyId(
            getLightApi(),
            "/product_component/info",
            params,
            object : HttpFormatCallback<ComponentEntity>() {
                override fun onSuccess(action: IHttpAction, data: ComponentEntity?) {
                    data?.let {
                        // Only a non-null reply is cached; a null one still reaches the caller,
                        // and the next call for this productId asks the server again.
                        componentEntityMap[productId] = data
                    }
                    callback.onSuccess(action, data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    callback.onFail(action, message, code)
                }

            }
        )
    }

    override fun lightColourList(
        colourType: Int,
        callback: HttpFormatCallback<out List<ColourBean?>?>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "colourType" to colourType
        )
        return doPostWithCompanyId(
            getLightApi(),
            "/colour/list",
            params,
            callback
        )

    }

    override fun lightColourEdit(
        colorList: List<Int>,
        colourType: Int,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "colourType" to colourType,
            "colorList" to colorList
        )
        // Sends colourType and the full colorList in one request.
        return doPostWithCompanyId(getLightApi(), "/colour/edit", params, callback)
    }

    override fun lightSceneList(
        productId: String,
        callback: HttpFormatCallback<SceneBean>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "productId" to productId
        )
        return doPostWithCompanyId(
            getLightApi(),
            "/scene_diy/list",
            params,
            object : HttpFormatCallback<SceneBean>() {
                override fun onSuccess(action: IHttpAction, data: SceneBean?) {
                    // Replaces the local DIY list with the diyList from this reply, so
                    // localTempDiyScene returns the new list from then on.
                    diySceneBean = data?.diyList as? MutableList<SceneDetailBean> ?: mutableListOf()
                    // The reply is forwarded after the cache update, so the caller can read
                    // localTempDiyScene inside onSuccess.
                    callback.onSuccess(action, data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    callback.onFail(action, message, code)
                }

            }
        )
    }

    override fun lightFixSceneList(
        productId: String,
        callback: HttpFormatCallback<List<SceneDetailBean>>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "productId" to productId
        )
        return doPostWithCompanyId(
            getLightApi(),
            "/scene_diy/fixList",
            params,
            object : HttpFormatCallback<List<SceneDetailBean>>() {
                // Forwards both outcomes unchanged and touches no cache, unlike the other two
                // scene-list methods.
                override fun onSuccess(action: IHttpAction, data: List<SceneDetailBean>?) {
                    callback.onSuccess(action, data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    callback.onFail(action, message, code)
                }

            }
        )
    }

    override fun lightDiySceneList(
        productId: String,
        callback: HttpFormatCallback<List<SceneDetailBean?>?>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "productId" to productId
        )
        return doPostWithCompanyId(
            getLightApi(),
            "/scene_diy/diyList",
            params,
            object : HttpFormatCallback<List<SceneDetailBean>>() {
                override fun onSuccess(action: IHttpAction, data: List<SceneDetailBean>?) {
                    // Clears and refills the same list object, so a list already returned by
                    // localTempDiyScene shows the new content. A null reply leaves it empty.
                    diySceneBean.clear()
                    data?.let {
                        diySceneBean.addAll(it)
                    }
                    callback.onSuccess(action, data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    callback.onFail(action, message, code)
                }

            }
        )
    }

    override fun lightStyleParamList(
        productId: String,
        callback: HttpFormatCallback<List<LightStyleParamBean>>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "productId" to productId
        )
        // Pass-through request with productId as the only parameter.
        return doPostWithCompanyId(
            getLightApi(),
            "/style_parm/list",
            params,
            callback
        )
    }

    override fun getSceneClassifyList(
        productId: String,
        callback: HttpFormatCallback<List<SceneClassifyEntity>>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "productId" to productId
        )
        return doPostWithCompanyId(
            getLightApi(),
            "/scene_classify/list",
            params,
            callback
        )
    }

    override fun lightDiySave(
        id: String?,
        sceneName: String,
        command: String,
        sceneInfoList: List<SceneInfoBean>,
        callback: HttpFormatCallback<Int>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf()
        // A null id leaves the "id" key out of the request entirely.
        id?.let {
            params["id"] = id
        }
        params["sceneName"] = sceneName
        params["command"] = command
        params["sceneInfoList"] = sceneInfoList
        return doPostWithCompanyId(
            getLightApi(),
            "/diy/save",
            params,
            callback
        )
    }

    override fun lightColourAdd(
        colourfulValue: String?,
        colorList: List<Int>?,
        whileList: List<Int>?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Each of the three optional values is sent only when non-null; with all of them null the
        // map stays empty.
        val params: MutableMap<String, Any> = mutableMapOf()
        colourfulValue?.let {
            params["colourfulValue"] = colourfulValue
        }
        colorList?.let {
            params["colorList"] = colorList
        }
        whileList?.let {
            params["whileList"] = whileList
        }
        return doPostWithCompanyId(
            getLightApi(),
            "/colour/add",
            params,
            callback
        )
    }

    override fun lightColourfulEdit(
        sortList: List<String>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params: MutableMap<String, Any> = mutableMapOf(
            "sortList" to sortList
        )
        // Sends sortList as given; its order is passed to the server unchanged.
        return doPostWithCompanyId(
            getLightApi(),
            "/colourful/edit",
            params,
            callback
        )
    }

    override fun lightDiyDel(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // The id is the only parameter sent.
        val params: MutableMap<String, Any> = mutableMapOf(
            "id" to id
        )
        return doPostWithCompanyId(
            getLightApi(),
            "/diy/del",
            params,
            callback
        )
    }

    override val localTempDiyScene: List<SceneDetailBean>
        get() = diySceneBean

    override fun colourRecommendList(callback: HttpFormatCallback<out List<ColourBean>>): IHttpAction {
        // No parameters of its own; the map is empty.
        val params: MutableMap<String, Any> = mutableMapOf()
        return doPostWithCompanyId(
            getLightApi(),
            "/colour/recommendList",
            params,
            callback
        )
    }

    /**
     * Returns the valueList of the first feature whose pointIndex equals index, skipping null
     * features and null indexes. For example, with features at pointIndex 0 and 2, index 2 gives
     * the second feature's valueList and index 1 gives null. It also returns null when the product
     * is not cached or featureList is null. It reads only the cache and sends no request.
     */
    override fun getComponentDetailByIndex(productId:String,index:Int): List<ComponentEntity.Value>? {
        if (componentEntityMap.containsKey(productId).not()){
            return null
        }
        return componentEntityMap[productId]?.let {
            it.featureList?.let{
                for (feature in it){
                    feature?.let {it1->
                        it1.pointIndex?.let { it2 ->
                            if (it2 == index){
                                // The lambdas are inline, so this return leaves
                                // getComponentDetailByIndex itself at the first match.
                                return it1.valueList
                            }
                        }
                    }
                }
                // Reached only when the loop finds no matching pointIndex.
                null
            } ?: null
        } ?: null
    }

    override fun getComponentByProduceId(productId: String): ComponentEntity? {
        // Cache lookup only: null both for an uncached product and for a key mapped to null.
        return componentEntityMap[productId]
    }

    override fun afterBindingDevice(
        familyId: String,
        deviceId: String?,
        uid: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // deviceId and uid are sent only when non-null, and familyId is always sent.
        val params: MutableMap<String, Any> = mutableMapOf()
        deviceId?.let {
            params["deviceId"] = it
        }
        uid?.let {
            params["uid"] = it
        }
        params["familyId"] = familyId

        return doPostWithCompanyId(
            getLightApi(),
            "/device/bind/after",
            params,
            callback
        )
    }

    override fun release() {
        // Empties both caches in place, so the next component lookup goes to the network and lists
        // returned earlier by localTempDiyScene become empty.
        componentEntityMap.clear()
        diySceneBean.clear()
    }
}
