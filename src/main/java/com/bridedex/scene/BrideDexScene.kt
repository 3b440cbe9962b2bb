/*
 * Implements the scene, linkage and timing-task requests of ITSmartScene as thin wrappers over
 * BaseApi.doPost. Each call builds a new LinkedHashMap, so keys keep the order they were put in.
 * Optional arguments passed as null are left out of the map rather than stored as null. The path
 * and the caller's callback go to doPost along with the map. No state is kept between calls, and
 * init and release have empty bodies, so nothing in this class depends on the order in which they
 * are called.
 */
package com.bridedex.scene

import android.content.Context
import com.google.gson.JsonObject
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.api.BaseApi
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.scene.entity.TSLinkage
import com.bridedex.scene.entity.TSLinkageActionSent
import com.bridedex.scene.entity.TSLinkageConditionSent
import com.bridedex.scene.entity.TSScene
import com.bridedex.scene.entity.TSSceneActionSent
import com.bridedex.scene.entity.TSTimingTask
import com.bridedex.scene.interfaces.ITSmartScene
import kotlin.LazyThreadSafetyMode

/**
 * Singleton reached through instance. Each method builds a request body and posts it to the
 * deviceApi base of BrideDexEnvironment, returning the IHttpAction from doPost.
 */
class BrideDexScene private constructor() : BaseApi(), ITSmartScene {
    /**
     * The context is ignored, and no setup happens here.
     */
    override fun init(context: Context) {

    }


    companion object {
        /**
         * SYNCHRONIZED lazy builds the single object under a lock on first access, so threads that
         * race on first use all get the same instance. It is typed as the interface, so callers
         * see only ITSmartScene.
         */
        val instance: ITSmartScene by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BrideDexScene()
        }
    }

    /**
     * Empty, so calling it does not clear the lazily held instance; later calls through instance
     * reuse the same object.
     */
    override fun release() {
    }

    /**
     * Both keys are required; familyId "f1" and id "s9" give the body {familyId=f1, id=s9}.
     */
    override fun sceneDelete(familyId: String, id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["familyId"] = familyId
        map["id"] = id
        // deviceApi is read on every call, so a changed environment applies to the next request.
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/scene/delete", map, callback)
    }

    override fun sceneActionDelete(familyId: String, ids: List<String>, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["familyId"] = familyId
        // The whole list is stored as one value; an empty list is still sent, since only null is
        // ever skipped in this class.
        map["ids"] = ids
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/scene/action/delete", map, callback)
    }

    override fun sceneExecute(id: String, meshSend: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        // meshSend is passed through unchecked; any Int value is accepted here.
        map["meshSend"] = meshSend
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/scene/execute", map, callback)
    }

    override fun sceneAdd(
        familyId: String,
        sceneName: String,
        pic: String,
        isLink: Int?,
        meshId: String?,
        meshSceneId: String?,
        actions: List<TSSceneActionSent?>?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // familyId, sceneName and pic are always sent, and the other fields only when non-null.
        // For example, isLink=1 with meshId, meshSceneId and actions all null gives {familyId,
        // sceneName, pic, isLink=1}.
        val map = LinkedHashMap<String, Any>()
        map["familyId"] = familyId
        map["sceneName"] = sceneName
        map["pic"] = pic
        if (isLink != null) {
            map["isLink"] = isLink
        }
        if (meshId != null) {
            map["meshId"] = meshId
        }
        if (meshSceneId != null) {
            map["meshSceneId"] = meshSceneId
        }
        if (actions != null) {
            // The list type allows null elements, and they are passed on unfiltered.
            map["actions"] = actions
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/scene/add", map, callback)
    }

    override fun sceneEdit(
        familyId: String,
        id: String,
        sceneName: String?,
        pic: String?,
        isLink: Int?,
        meshId: String?,
        meshSceneId: String?,
        actions: List<TSSceneActionSent?>?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Only familyId and id are required. sceneName="Night" with every other optional null
        // gives {familyId, id, sceneName=Night}, so the omitted fields are absent rather than sent
        // as null.
        val map = LinkedHashMap<String, Any>()
        map["familyId"] = familyId
        map["id"] = id
        if (sceneName != null) {
            map["sceneName"] = sceneName
        }
        if (pic != null) {
            map["pic"] = pic
        }
        if (isLink != null) {
            map["isLink"] = isLink
        }
        if (meshId != null) {
            map["meshId"] = meshId
        }
        if (meshSceneId != null) {
            map["meshSceneId"] = meshSceneId
        }
        if (actions != null) {
            map["actions"] = actions
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/scene/edit", map, callback)
    }

    /**
     * Unlike the mutating calls, the callback is typed TSScene instead of JsonObject.
     */
    override fun sceneDetail(id: String, callback: HttpFormatCallback<TSScene>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/scene/detail", map, callback)
    }

    /**
     * Uses HttpPageDataCallback instead of HttpFormatCallback. pageNumber=2 with pageSize=null
     * gives {familyId, pageNumber=2}, with no page size key.
     */
    override fun sceneList(familyId: String, pageNumber: Int?, pageSize: Int?, callback: HttpPageDataCallback<TSScene>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["familyId"] = familyId
        if (pageNumber != null) {
            map["pageNumber"] = pageNumber
        }
        if (pageSize != null) {
            map["pageSize"] = pageSize
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/family/scene/list", map, callback)
    }

    /**
     * Same body rules as sceneList, but on the linkage path with TSLinkage items.
     */
    override fun linkageList(familyId: String, pageNumber: Int?, pageSize: Int?, callback: HttpPageDataCallback<TSLinkage>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["familyId"] = familyId
        if (pageNumber != null) {
            map["pageNumber"] = pageNumber
        }
        if (pageSize != null) {
            map["pageSize"] = pageSize
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/family/linkage/list", map, callback)
    }

    /**
     * Same body shape as sceneDelete, posted to the linkage path.
     */
    override fun linkageDelete(familyId: String, id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["familyId"] = familyId
        map["id"] = id
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/linkage/delete", map, callback)
    }

    /**
     * Unlike the delete calls, no familyId is sent, only the id and the enable value as given.
     */
    override fun linkageSwitch(id: String, enable: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        map["enable"] = enable
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/linkage/switch", map, callback)
    }

    override fun linkageAdd(
        familyId: String,
        linkageName: String,
        pic: String,
        conditionType: Int,
        inputs: List<TSLinkageConditionSent>?,
        actions: List<TSLinkageActionSent>?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // conditionType is always sent, and only inputs and actions may be omitted. Unlike
        // sceneAdd, the list element types are non-nullable.
        val map = LinkedHashMap<String, Any>()
        map["familyId"] = familyId
        map["linkageName"] = linkageName
        map["pic"] = pic
        map["conditionType"] = conditionType
        if (inputs != null) {
            map["inputs"] = inputs
        }
        if (actions != null) {
            map["actions"] = actions
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/linkage/add", map, callback)
    }

    override fun linkageEdit(
        id: String,
        familyId: String,
        linkageName: String,
        pic: String,
        conditionType: Int,
        inputs: List<TSLinkageConditionSent>?,
        actions: List<TSLinkageActionSent>?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Unlike sceneEdit, linkageName, pic and conditionType are required, so every edit sends
        // them again. id is put first here, whereas linkageAdd starts with familyId.
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        map["familyId"] = familyId
        map["linkageName"] = linkageName
        map["pic"] = pic
        map["conditionType"] = conditionType
        if (inputs != null) {
            map["inputs"] = inputs
        }
        if (actions != null) {
            map["actions"] = actions
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/linkage/edit", map, callback)
    }

    override fun linkageDetail(id: String, callback: HttpFormatCallback<TSLinkage>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/linkage/detail", map, callback)
    }

    /**
     * Builds the same body as sceneList; only the path differs.
     */
    override fun convenientSceneList(familyId: String, pageNumber: Int?, pageSize: Int?, callback: HttpPageDataCallback<TSScene>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["familyId"] = familyId
        if (pageNumber != null) {
            map["pageNumber"] = pageNumber
        }
        if (pageSize != null) {
            map["pageSize"] = pageSize
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/sceneLinkage/homePage/scene/list", map, callback)
    }

    override fun timingTaskEdit(id: String, cron: String?, command: String?, enable: Int?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // Only id is required. cron, command and enable are each added only when non-null, so a
        // call with just enable=0 sends {id, enable=0}.
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        if (cron != null) {
            map["cron"] = cron
        }
        if (command != null) {
            map["command"] = command
        }
        if (enable != null) {
            map["enable"] = enable
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/task/edit", map, callback)
    }

    /**
     * Keyed by deviceId rather than an id or familyId. The callback expects a plain
     * List<TSTimingTask> through HttpFormatCallback, not a page callback.
     */
    override fun timingTaskList(deviceId: String, callback: HttpFormatCallback<List<TSTimingTask>>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["deviceId"] = deviceId
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/task/list", map, callback)
    }

    override fun timingTaskSave(id: String, cron: String, command: String, enable: Int?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        // Key order follows the put order: with enable=1 the body is {id, enable=1, cron,
        // command}, and with enable null it is {id, cron, command}.
        map["id"] = id
        if (enable != null) {
            map["enable"] = enable
        }
        map["cron"] = cron
        map["command"] = command

        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/task/save", map, callback)
    }

    /**
     * The body holds only the task id.
     */
    override fun timingTaskDelete(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/task/delete", map, callback)
    }
}
