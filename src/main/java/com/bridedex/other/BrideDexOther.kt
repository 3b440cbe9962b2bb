/*
 * Exposes the ITSmartOther operations through one shared object. init and release pass work to the
 * OtherDaoManager singleton, while the network methods build an ordered parameter map and hand it,
 * with a base address and a path, to doPost, doUpload or doDownload inherited from BaseApi,
 * returning the action object those give back. The base address is read from BrideDexEnvironment
 * on every call: userApi for guide, advert, city and message calls, deviceApi for network setup,
 * feedback and upgrade calls, and userApi or domainApi for protocol calls depending on whether
 * BrideDexCore reports a login. Nullable arguments are left out of the map rather than stored,
 * because its values are non-null Any.
 */
package com.bridedex.other

import android.content.Context
import com.google.gson.JsonObject
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.api.BaseApi
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.constant.FileConstant
import com.bridedex.core.https.action.IDownloadAction
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.action.IUploadAction
import com.bridedex.core.https.callback.DownloadCallback
import com.bridedex.core.https.callback.UploadCallback
import com.bridedex.other.dao.OtherDaoManager
import com.bridedex.other.entity.TSAd
import com.bridedex.other.entity.TSAppUpgradePackage
import com.bridedex.other.entity.TSGuide
import com.bridedex.other.entity.TSGuideClassifyDTO
import com.bridedex.other.entity.TSProtocol
import com.bridedex.other.entity.TSRepairPointCity
import com.bridedex.other.entity.TSSetupNet
import com.bridedex.other.entity.TSSystemMessage
import com.bridedex.other.interfaces.ITSmartOther
import java.io.File
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

/**
 * Inherits doPost, doUpload and doDownload from BaseApi, and keeps no fields of its own, so every
 * request depends only on its arguments and the environment singletons read at call time.
 */
class BrideDexOther : BaseApi(), ITSmartOther {

    companion object {
        /**
         * SYNCHRONIZED lazy makes only one BrideDexOther even when the first access is concurrent;
         * callers see it only through ITSmartOther.
         */
        private val instanceLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BrideDexOther()
        }
        fun getInstance(): ITSmartOther = instanceLazy.value
    }

    /**
     * Only forwards the context to the OtherDaoManager singleton; none of the request methods
     * below use that manager.
     */
    override fun init(context: Context) {
        OtherDaoManager.getInstance().init(context)
    }

    /**
     * Tears down the same OtherDaoManager singleton that init prepared; this object itself has
     * nothing to clear.
     */
    override fun release() {
        OtherDaoManager.getInstance().release()
    }

    override fun guideList(
        productId: String?,
        classifyId: String,
        callback: HttpFormatCallback<List<TSGuide>>
    ): IHttpAction {
        // linkedMapOf keeps insertion order, so when productId is given it is placed before
        // classifyId; a null productId is simply not added.
        val params = linkedMapOf<String, Any>()
        productId?.let { params["productId"] = it }
        params["classifyId"] = classifyId
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/api/guide/list",
            params,
            callback
        )
    }

    override fun guideDetail(id: String, callback: HttpFormatCallback<TSGuide>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["id"] = id
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/guide/detail",
            params,
            callback
        )
    }

    override fun guideMyUserHelp(callback: HttpFormatCallback<List<TSGuideClassifyDTO>>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        // No parameters are added here, so an empty map is passed on.
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/guide/my/userHelp",
            params,
            callback
        )
    }

    override fun adList(callback: HttpFormatCallback<List<TSAd>>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        // companyId is taken from the shared environment, not from the caller, so it reflects
        // whatever BrideDexEnvironment holds when the call is made.
        params["companyId"] = BrideDexEnvironment.instance.companyId
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/advertising/list",
            params,
            callback
        )
    }

    override fun protocolList(callback: HttpFormatCallback<List<TSProtocol>>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["companyId"] = BrideDexEnvironment.instance.companyId
        return doPost(
            if (BrideDexCore.instance.isLogged()) {
                BrideDexEnvironment.instance.userApi
            } else {
                BrideDexEnvironment.instance.domainApi
            },
            "/protocol/list",
            params,
            callback
        )
    }

    override fun protocolDetail(id: String, callback: HttpFormatCallback<TSProtocol>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["id"] = id
        return doPost(
            if (BrideDexCore.instance.isLogged()) {
                BrideDexEnvironment.instance.userApi
            } else {
                BrideDexEnvironment.instance.domainApi
            },
            "/protocol/detail",
            params,
            callback
        )
    }

    override fun setupNetInfo(
        productId: String,
        callback: HttpFormatCallback<TSSetupNet>
    ): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["productId"] = productId
        // Network-setup lookups go to deviceApi rather than userApi, as does setupNetHelp below,
        // whose callback expects a plain String.
        return doPost(
            BrideDexEnvironment.instance.deviceApi,
            "/setnet/info/view",
            params,
            callback
        )
    }

    override fun setupNetHelp(
        productId: String,
        callback: HttpFormatCallback<String>
    ): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["productId"] = productId
        return doPost(
            BrideDexEnvironment.instance.deviceApi,
            "/setnet/help/view",
            params,
            callback
        )
    }

    override fun repairPointCityList(
        parentId: Int,
        callback: HttpFormatCallback<List<TSRepairPointCity>>
    ): IHttpAction {
        val params = linkedMapOf<String, Any>()
        // parentId is required and always sent, unlike the optional values in the message and
        // guide calls.
        params["parentId"] = parentId
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/weather/repairPointCity/list",
            params,
            callback
        )
    }

    override fun setMessageSwitch(
        status: Int?,
        type: Int?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = linkedMapOf<String, Any>()
        // Each switch field is omitted when null, so the map can carry status alone, type alone,
        // both, or neither.
        status?.let { params["status"] = status }
        type?.let { params["type"] = type }
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/family/message/switch/set",
            params,
            callback
        )
    }

    override fun isMessageShow(callback: HttpFormatCallback<Boolean>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/systemMessage/totalPoint/show",
            params,
            callback
        )
    }

    /**
     * The callback expects a map from String to Int, and no parameters are sent.
     */
    override fun getMessageSwitch(callback: HttpFormatCallback<Map<String, Int>>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/family/message/switch/get",
            params,
            callback
        )
    }

    override fun unReadSystemMessageList(
        pageNumber: Int?,
        pageSize: Int?,
        callback: HttpPageDataCallback<TSSystemMessage>
    ): IHttpAction {
        val params = linkedMapOf<String, Any>()
        // Paging values are optional and left out when null; unlike the other list calls, the
        // result goes to an HttpPageDataCallback.
        pageNumber?.let { params["pageNumber"] = it }
        pageSize?.let { params["pageSize"] = it }
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/systemMessage/unRead/list",
            params,
            callback
        )
    }

    override fun systemMessageMarkRead(callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/systemMessage/allRead",
            params,
            callback
        )
    }

    override fun systemMessageList(
        pageNumber: Int?,
        pageSize: Int?,
        callback: HttpPageDataCallback<TSSystemMessage>
    ): IHttpAction {
        val params = linkedMapOf<String, Any>()
        // Same paging rules as unReadSystemMessageList, only the path differs.
        pageNumber?.let { params["pageNumber"] = it }
        pageSize?.let { params["pageSize"] = it }
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/systemMessage/list",
            params,
            callback
        )
    }

    override fun systemMessageDelete(ids: List<String>, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        // The whole id list is stored as one map value; an empty list is still added and sent.
        params["ids"] = ids
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/systemMessage/delete",
            params,
            callback
        )
    }

    override fun feedbackSave(
        type: Int,
        link: String,
        feedbackTopic: String,
        describe: String,
        deviceId: String?,
        productId: String?,
        files: List<File>?,
        callback: UploadCallback
    ): IUploadAction {
        // Sent through doUpload, which returns an IUploadAction instead of an IHttpAction; the
        // text fields and the file list share one map.
        val params = linkedMapOf<String, Any>()
        params["type"] = type
        params["link"] = link
        params["feedbackTopic"] = feedbackTopic
        params["describe"] = describe
        deviceId?.let { params["deviceId"] = it }
        productId?.let { params["productId"] = it }
        // A null file list is not added, so the map then holds only the text fields and any given
        // deviceId or productId.
        files?.let { params["files"] = it }
        return doUpload(
            BrideDexEnvironment.instance.deviceApi,
            "/bridedex-device-api/feedback/save/2.3.3",
            params,
            callback
        )
    }

    override fun getAppUpgradePackage(callback: HttpFormatCallback<TSAppUpgradePackage>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        // applicationType is fixed at 0 and projectId comes from the environment, so the caller
        // supplies only the callback.
        params["applicationType"] = 0
        params["projectId"] = BrideDexEnvironment.instance.getProjectId()
        return doPost(
            BrideDexEnvironment.instance.deviceApi,
            "/panel/getUpgradePackage",
            params,
            callback
        )
    }

    override fun downloadFile(
        context: Context,
        url: String,
        callback: DownloadCallback
    ): IDownloadAction {
        // scheme and host part of the url, used as the base address
        val beforeUrl = url.substring(0, url.indexOf("/", url.indexOf("//") + 2))
        val afterUrl = url.substring(url.indexOf("/", url.indexOf("//") + 2))
        // The base address is passed first and the full url second, and the target path is fixed
        // as new.apk inside the upgrade-package directory, so every download made through this
        // method is given the same file path.
        return doDownload(beforeUrl, url, FileConstant.getUpgradePackageDir(context) + "new.apk", callback)
    }

}
