/*
 * Drives a paged list screen for one message category, chosen by an integer type: 1000 for system,
 * 1001 for family, 1002 for device. init sets the page size, stores the type and asks the server
 * to mark that whole category read. loadListData then sends each page request to the matching
 * service, stores totalCount in total, and wraps every raw entity in a MessageBean posted to
 * listData. The delete methods post their outcome to deleteResult and reload from page 1 on
 * success. messageType is the shared state that selects both the request and the tag on each bean,
 * so init should run before any list load.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.messagecenter.entity.MessageBean
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.entity.TSDeviceMessage
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamilyMessage
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSSystemMessage
import java.text.SimpleDateFormat

class MessageListActivityVM : BaseListViewModel<MessageBean>() {

    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Defaults to 1000, so list loads before init fetch system messages.
     */
    private var messageType: Int = 1000
    /**
     * Receives true after any successful delete and false after any failed one, whichever category
     * was deleted.
     */
    var deleteResult: MutableLiveData<Boolean> = MutableLiveData()

    //消息全部标记为已读返回结果
    var messageAllReadLiveData: MutableLiveData<JsonObject> = MutableLiveData()

    /**
     * The mark-all-read request starts at once and is not tied to the page loads that follow. A
     * type outside 1000 to 1002 sends no request and leaves later loads doing nothing.
     */
    fun init(type: Int) {
        // The device and family requests read this value, while the system request passes 20
        // directly.
        pageSize = 20
        this.messageType = type
        // 1000: system, 1001: family, 1002: device
        when (type) {
            1000 -> {
                systemMessageAllRead()
            }

            1001 -> {
                familyMessageAllRead()
            }

            1002 -> {
                deviceMessageAllRead()
            }
        }
    }

    /**
     * The base implementation runs first. The category request follows, and an unknown messageType
     * sends none.
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        when (messageType) {
            1000 -> {
                getSystemMessage(pageIndex)
            }

            1001 -> {
                getFamilyMessage(pageIndex)
            }

            1002 -> {
                getDeviceMessage(pageIndex)
            }
        }
    }

    private fun getDeviceMessage(pageIndex: Int) {
        BrideDexDevice.getInstance().deviceMessageList(
            pageIndex,
            pageSize, null, null, object : HttpPageUICallback<TSDeviceMessage>() {
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    // Posting null matches what an empty page posts in onSuccessGetMessages, so
                    // observers see a failure and an empty result alike.
                    listData.postValue(null)
                }

                override fun onSuccess(action: IHttpAction, totalCount: Int, data: List<TSDeviceMessage>) {
                    super.onSuccess(action, totalCount, data)
                    // total is set before the page is posted, so it already holds this response's
                    // count when listData is posted.
                    this@MessageListActivityVM.total = totalCount
                    onSuccessGetMessages(data.toMutableList(), pageIndex)
                }
            })
    }

    private fun getFamilyMessage(pageIndex: Int) {

        BrideDexHome.getInstance().familyMessageList(null, null, pageIndex, pageSize,
            object : HttpPageUICallback<TSFamilyMessage>() {
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    listData.postValue(null)
                }

                override fun onSuccess(action: IHttpAction, totalCount: Int, data: List<TSFamilyMessage>) {
                    super.onSuccess(action, totalCount, data)
                    this@MessageListActivityVM.total = totalCount
                    onSuccessGetMessages(data.toMutableList(), pageIndex)
                }
            })
    }

    private fun getSystemMessage(pageIndex: Int) {
        BrideDexOther.getInstance().systemMessageList(pageIndex, 20,
            object : HttpPageUICallback<TSSystemMessage>() {
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    listData.postValue(null)
                }

                override fun onSuccess(action: IHttpAction, totalCount: Int, data: List<TSSystemMessage>) {
                    super.onSuccess(action, totalCount, data)
                    this@MessageListActivityVM.total = totalCount
                    onSuccessGetMessages(data.toMutableList(), pageIndex)
                }
            })
    }

    /**
     * Takes a list of unknown element type so that all three entity types share one path. Each
     * bean keeps the raw entity untyped in messageDetail, and messageType tells readers which type
     * it is. For example, a page of 20 device entities becomes 20 beans tagged 1002, each with
     * select false.
     */
    private fun onSuccessGetMessages(data: MutableList<*>, pageIndex: Int) {
        if (data.isNotEmpty()) {
            val list: MutableList<MessageBean> = arrayListOf()
            for (i in 0 until data.size) {
                val messageBean = MessageBean()
                messageBean.messageDetail = data[i]
                messageBean.messageType = messageType
                // A refresh (page 1) always leaves selection mode off for the new beans.
                if (pageIndex == 1) { //刷新加载
                    messageBean.canSelect = false
                } else { //加载更多
                    // Loading more copies canSelect from the first bean already in listData, so
                    // selection mode carries over to appended pages. If listData holds nothing,
                    // the result is false. value returns the last dispatched value, which may not
                    // yet include a page posted just before.
                    messageBean.canSelect =
                        listData.value?.get(0)?.canSelect == true
                }

                // New beans always start unselected, even when selection mode is carried over.
                messageBean.select = false
                list.add(messageBean)
            }
            listData.postValue(list)
        } else {
            // An empty page posts null, not an empty list.
            listData.postValue(null)
        }
    }

    /**
     * 设备消息删除
     * @param ids List<String>
     */
    fun deleteDeviceMessage(ids: MutableList<String>) {
        showLoading(true)
        BrideDexDevice.getInstance()
            .deleteDeviceMessage(ids, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    onSuccessDeleteMessage()
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    onFailureDeleteMessage(message)
                }
            })
    }

    /**
     * 删除家庭消息
     * @param ids List<String>
     */
    fun deleteFamilyMessage(ids: List<String>) {
        showLoading(true)
        BrideDexHome.getInstance()
            .familyMessageDelete(ids, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    onSuccessDeleteMessage()
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    onFailureDeleteMessage(message)
                }
            })
    }

    /**
     * 系统消息删除
     * @param ids List<String>
     */
    fun deleteSystemMessage(ids: List<String>) {
        showLoading(true)
        BrideDexOther.getInstance().systemMessageDelete(ids, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                super.onSuccess(action, data)
                onSuccessDeleteMessage()
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
                onFailureDeleteMessage(message)
            }
        })
    }

    /**
     * Reloading page 1 refreshes the list after the server side delete and, through
     * onSuccessGetMessages, turns selection mode off.
     */
    fun onSuccessDeleteMessage() {
        deleteResult.postValue(true)
        loadListData(1)
    }

    /**
     * No toast is shown when the server gives no message.
     */
    fun onFailureDeleteMessage(message: String?) {
        deleteResult.postValue(false)
        message?.let { showToast(it) }
    }


    /**
     * The response goes through a callback built with messageAllReadLiveData. The empty anonymous
     * subclass overrides nothing. The other two categories share the same LiveData, so only one
     * type's result arrives for a given init.
     */
    private fun deviceMessageAllRead() {
        BrideDexDevice.getInstance().deviceMessageMarkRead(null,
            object : HttpUICallback<JsonObject>(messageAllReadLiveData) {})
    }

    private fun familyMessageAllRead() {
        BrideDexHome.getInstance().familyMessageMarkRead(null,
            object : HttpUICallback<JsonObject>(messageAllReadLiveData) {})
    }

    private fun systemMessageAllRead() {
        BrideDexOther.getInstance()
            .systemMessageMarkRead(object : HttpUICallback<JsonObject>(messageAllReadLiveData) {})
    }

}
