/*
 * Builds request bodies for group, group-control, scene, one-click, linkage and on/off-colour
 * endpoints and sends each one through doPostWithCompanyId, together with getLightApi() and a
 * fixed path. Each method fills a fresh map with its arguments under fixed keys and leaves out
 * optional arguments that are null. It then returns the IHttpAction given back by that call. The
 * reply reaches the caller's callback, typed to the bean that endpoint is expected to return. None
 * of the methods reads or writes a field, so they can be called in any order; the only shared
 * object is the lazily created instance.
 */
package com.velrivik.tsmartlightlib

import com.google.gson.JsonObject
import com.velrivik.tsmartlightlib.entity.DeviceBean
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.GroupBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.velrivik.tsmartlightlib.entity.LinkageInfoBean
import com.velrivik.tsmartlightlib.entity.OneClickGoBean
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import com.velrivik.tsmartlightlib.interfaces.ITSmartLightGroup
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction

/**
 * Describe：灯光 Api
 */
class BrideDexLightGroup : BaseLightApi(), ITSmartLightGroup {

    companion object {
        /**
         * The SYNCHRONIZED lazy builds the object under a lock on first access, so threads that
         * race on that first read still get one and the same BrideDexLightGroup.
         */
        val instance: BrideDexLightGroup by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BrideDexLightGroup()
        }
    }


    /**
     * The out projection on the callback lets a caller pass a callback declared for a subtype of
     * List<GroupControlBean>.
     */
    override fun groupControlList(
        actionType: Int?,
        familyId: String,
        callback: HttpFormatCallback<out List<GroupControlBean>>
    ): IHttpAction {
        // The map's values are non-null Any, so a nullable argument can't be stored directly; that
        // is why optional arguments are checked before they are put in.
        val map: MutableMap<String, Any> = mutableMapOf()
        // When actionType is null the actionType key is left out entirely instead of being sent as
        // null, and the request then carries only familyId.
        actionType?.run {
            map["actionType"] = this
        }
        map["familyId"] = familyId
        return doPostWithCompanyId(getLightApi(), "/group_control/list", map, callback)
    }

    override fun groupControlExecute(
        id: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/group_control/execute", map, callback)
    }

    /**
     * A null id leaves the id key out. An empty string id is still sent as "", unlike in
     * oneClickExecuteSave.
     */
    override fun groupControlSave(
        id: String?,
        familyId: String,
        actionName: String,
        actionType: Int,
        command: String,
        deviceList: MutableList<DeviceBean>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        id?.let {
            map["id"] = id
        }
        map["familyId"] = familyId
        map["actionName"] = actionName
        map["actionType"] = actionType
        map["command"] = command
        map["deviceList"] = deviceList
        return doPostWithCompanyId(getLightApi(), "/group_control/save", map, callback)
    }

    /**
     * Sends the same keys as groupControlSave plus diyInfoList, but to the diySave path.
     */
    override fun groupDiySave(
        id: String?,
        familyId: String,
        actionName: String,
        actionType: Int,
        command: String,
        deviceList: MutableList<DeviceBean>,
        diyInfoList: List<SceneInfoBean>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        id?.let {
            map["id"] = id
        }
        map["familyId"] = familyId
        map["actionName"] = actionName
        map["actionType"] = actionType
        map["command"] = command
        map["deviceList"] = deviceList
        map["diyInfoList"] = diyInfoList
        return doPostWithCompanyId(getLightApi(), "/group_control/diySave", map, callback)
    }

    override fun groupControlDel(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/group_control/del", map, callback)
    }

    override fun oneClickExecuteInfo(
        id: String,
        callback: HttpFormatCallback<OneClickGoBean>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/one_click_execute/info", map, callback)
    }

    /**
     * Sends a list of per-device commands under deviceCmdList, rather than a single command string
     * with a device list as groupControlSave does.
     */
    override fun oneClickExecuteSave(
        id: String?,
        familyId: String,
        actionName: String,
        actionType: Int,
        deviceCmdList: MutableList<DeviceCmdBean>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        // Here both null and empty ids are dropped, so "" never reaches the request as an id.
        if (id != null && id.isNotEmpty()) map["id"] = id
        map["familyId"] = familyId
        map["actionName"] = actionName
        map["actionType"] = actionType
        map["deviceCmdList"] = deviceCmdList
        return doPostWithCompanyId(getLightApi(), "/one_click_execute/save", map, callback)
    }

    /**
     * Both this method and onOffColorInfo take an id and decode the reply as GroupControlBean;
     * only the path differs.
     */
    override fun sceneGroupControlInfo(
        id: String,
        callback: HttpFormatCallback<GroupControlBean>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/scene_group_control/info", map, callback)
    }

    override fun onOffColorInfo(
        id: String,
        callback: HttpFormatCallback<GroupControlBean>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/on_off_color/info", map, callback)
    }

    override fun groupControlDelDevice(
        id: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/group_control/delDevice", map, callback)
    }

    /**
     * Identifies its target by uid, not id, unlike the other delete calls in this class.
     */
    override fun groupControlDelGatewayDevice(
        uid: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["uid"] = uid
        return doPostWithCompanyId(getLightApi(), "/group_control/delGatewayDevice", map, callback)
    }

    override fun groupControlLinkageInfo(
        id: String,
        callback: HttpFormatCallback<LinkageInfoBean>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/group_control/linkage/info", map, callback)
    }

    /**
     * whereOperator is passed through unchecked, and the condition commands and the action
     * commands travel as two separate lists.
     */
    override fun groupControlSaveLinkage(
        id: String?,
        familyId: String,
        actionName: String,
        actionType: Int,
        whereOperator: Int,
        whereDeviceCmdList: MutableList<DeviceCmdBean>,
        executeDeviceCmdList: MutableList<DeviceCmdBean>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        // Only null is dropped here; an empty id is sent as "".
        if (id != null) map["id"] = id
        map["familyId"] = familyId
        map["actionName"] = actionName
        map["actionType"] = actionType
        map["whereOperator"] = whereOperator
        map["whereDeviceCmdList"] = whereDeviceCmdList
        map["executeDeviceCmdList"] = executeDeviceCmdList
        return doPostWithCompanyId(getLightApi(), "/group_control/linkage/save", map, callback)
    }

    /**
     * Only id is required; each of the other fields is sent only when supplied.
     */
    override fun groupEdit(
        id: String, groupName: String?, devices: MutableList<DeviceBean>?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        groupName?.run { map["groupName"] = this }
        // A null devices list leaves the key out, but an empty list is still sent, so an empty
        // list and null produce different request bodies.
        devices?.run { map["devices"] = this }
        return doPostWithCompanyId(getLightApi(), "/group/edit", map, callback)
    }

    override fun groupList(familyId: String, callback: HttpFormatCallback<List<GroupBean>>): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["familyId"] = familyId
        return doPostWithCompanyId(getLightApi(), "/group/list", map, callback)
    }

    /**
     * The command string is sent exactly as the caller gives it; no checks or parsing happen here.
     */
    override fun groupExecute(id: String, command: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        map["command"] = command
        return doPostWithCompanyId(getLightApi(), "/group/execute", map, callback)
    }

    override fun groupDetail(id: String, callback: HttpFormatCallback<GroupBean>): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/group/detail", map, callback)
    }

    /**
     * Every field is required here, and this is the only callback in the class whose result type
     * is nullable (JsonObject?).
     */
    override fun addGroup(
        familyId: String, groupName: String, abstractId: String, lineType: Int,
        devices: List<DeviceBean>, callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["familyId"] = familyId
        map["groupName"] = groupName
        map["abstractId"] = abstractId
        map["lineType"] = lineType
        map["devices"] = devices
        return doPostWithCompanyId(getLightApi(), "/group/add", map, callback)
    }

    /**
     * Dissolves a group by id alone, using the same single-key body as groupDetail and
     * groupControlDel.
     */
    override fun dissolutionGroup(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/group/dissolution", map, callback)
    }

}
