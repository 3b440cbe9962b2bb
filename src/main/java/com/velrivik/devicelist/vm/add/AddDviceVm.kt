/*
 * Backs the add-device flow by loading the product catalogue from the local cache and then the
 * cloud, binding a scanned Bluetooth device to the current family, turning advertisement bytes
 * into a BleEntity, and adding mesh child devices through a gateway. Results reach observers only
 * through LiveData, posted from coroutines or network and MQTT callbacks. Binding runs bindDevice,
 * then getDeviceList, then afterBinder for the matched device. Mesh adding needs addMeshDevices
 * first, because it stores the MACs that addMeshChildDevice sends and that addChildCallback
 * matches against incoming results.
 */
package com.velrivik.devicelist.vm.add

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.BleEntity
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.entity.ParsedUuid
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmartlightlib.BrideDexLight
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.utils.MD5
import com.bridedex.core.utils.TSLogger
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.entity.TSProductClassify
import com.bridedex.home.BrideDexHome
import com.bridedex.passage.BrideDexPassage
import com.bridedex.passage.mqtt.entity.AddDeviceResultBean
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddDviceVm: BaseViewModel() {
    /**
     * Bind outcome: 0 once the follow-up device list request ends, whether it succeeds or fails;
     * otherwise the failure code of the bind request.
     */
    val bindValue = MutableLiveData<Int>()
    var deviceLiveData = MutableLiveData<TSDevice>()
    /**
     * Working list shared by the IO coroutine and the cloud callback; observers only receive
     * copies of it.
     */
    private val productList = ArrayList<TSProductClassify>()
    var productListLiveData = MutableLiveData<List<TSProductClassify>>()
    /**
     * MACs for mesh child adding, set only by addMeshDevices when at least one gateway exists.
     */
    private var mac: List<String>? = null
    /**
     * Guards against overlapping bind requests and is cleared in both bind callbacks.
     */
    var binding = false

    //先加载本地缓存的产品列表，再从云端拉取
    fun getLocalProductList() {
        GlobalScope.launch(Dispatchers.IO) {
            val localProList = BrideDexDevice.getInstance().productListCache
            productList.clear()
            productList.addAll(localProList)
            // An empty cache posts nothing, so observers keep their previous value until the cloud
            // reply arrives.
            if (productList.isNotEmpty()) {
                productListLiveData.postValue(ArrayList(productList))
            }
            // The cloud fetch always starts, even when the cache had entries, and its result
            // replaces the list.
            getProductList()
        }
    }
    //云端拉取数据
    private fun getProductList() {
        BrideDexDevice.getInstance()
            .getAllProductAllClassifyList(object : HttpUICallback<List<TSProductClassify>>() {
                override fun onSuccess(action: IHttpAction, data: List<TSProductClassify>?) {
                    super.onSuccess(action, data)
                    // Clearing before the null check means a null reply posts an empty list,
                    // replacing cached entries shown earlier.
                    productList.clear()
                    if (data != null){
                        productList.addAll(data)
                    }
                    productListLiveData.postValue(ArrayList(productList))
                }
            })
    }

    //绑定设备
    fun bindDevice(productID: String, deviceMac: String, locationStr: String) {
        // A call made while a request is pending is dropped without any result.
        if (binding) return
        binding = true
        // The device key is the MD5 of the lowercased product ID followed by the lowercased MAC,
        // so product "AB" and MAC "C1" hash the string "abc1".
        BrideDexDevice.getInstance().bindDeviceV2(
            BrideDexHome.getInstance().currFamily().id,
            null,
            MD5.encryptMD5(productID.lowercase() + deviceMac.lowercase()),
            null, null, 0, object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    getDeviceList(deviceMac)
                    binding = false
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    binding = false
                    // Code 200215 takes the same path as success and looks the device up in the
                    // family list instead of reporting the code.
                    if (code == 200215){
                        getDeviceList(deviceMac)
                    }else{
                        bindValue.postValue(code)
                    }
                }
            })
    }

    private fun afterBinder(deviceId: String?, uid: String?) {
        BrideDexLight.getInstance()
            .afterBindingDevice(BrideDexHome.getInstance().currFamily().id,deviceId, uid,object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {

                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {

                }
            })
    }

    /**
     * Finds the bound device by comparing each entry's extAddr with the MAC exactly as passed to
     * bindDevice, including its case.
     */
    private fun getDeviceList(mac: String){
        BrideDexDevice.getInstance().familyDeviceList(BrideDexHome.getInstance().currFamily().id, null, null, object : HttpFormatCallback<List<TSDevice>>() {
            override fun onSuccess(action: IHttpAction, data: List<TSDevice>?) {
                if (data != null){
                    for (device in data){
                        if (device.extAddr == mac){
                            // Each match triggers a detail request whose reply decides how
                            // afterBinder names the device: deviceType 0 passes only the gateway
                            // UID, and any other type passes only the device id.
                            BrideDexDevice.getInstance().deviceDetail(device.id, object :
                                HttpFormatCallback<TSDevice?>() {
                                override fun onSuccess(action: IHttpAction, data: TSDevice?) {
                                    if (data != null){
                                        if (data.deviceType == 0){
                                            afterBinder(null, data.gatewayUid)
                                        }else{
                                            afterBinder(data.id, null)
                                        }
                                    }
                                }

                                override fun onFail(action: IHttpAction, message: String?, code: Int) {

                                }

                            })
                            // The list entry is posted at once, without waiting for the detail
                            // request.
                            deviceLiveData.postValue(device)
                        }
                    }
                    // Posted after the loop whether or not any device matched; a null list posts
                    // nothing.
                    bindValue.postValue(0)
                }
            }
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                // A failed list request also posts 0, the same value observers get on success.
                bindValue.postValue(0)
            }
        })
    }

    /**
     * 解析特征值服务数据包
     * @param bleDevice
     * @return
     */
    fun parseScanRecord(bleDevice: BleDevice): BleEntity? {
        Log.i("bleDevice.scanRecord",Tools.bytesToHexString(bleDevice.scanRecord))
        val parsedUuid = BleBaseUtil.parseData(bleDevice.scanRecord)
        // Service data is tried first, and manufacturer data is used only when that yields no
        // entity with head "TB".
        var bleEntity = parseScanRecord(parsedUuid,true)
        if (bleEntity == null){
            bleEntity = parseScanRecord(parsedUuid,false)
        }
        return bleEntity
    }


    /**
     *
     * @param parsedUuid
     * @return BleEntity
     */
    private fun parseScanRecord(parsedUuid: ParsedUuid?, isService: Boolean): BleEntity? {
        // Service data starts with a 2-byte header that manufacturer data lacks, so every later
        // field shifts by 2 bytes between the two modes.
        var lenther = 2
        if (isService) {
            lenther = 2
        } else {
            lenther = 0
        }
        val blue_service_head = ByteArray(lenther)
        val blue_product_code = ByteArray(2)
        val blue_product_key = ByteArray(4)
        val blue_mac = ByteArray(6)
        val blue_function = ByteArray(4)
        var service: ByteArray? = null
        service = if (isService) {
            parsedUuid?.serviceData
        } else {
            parsedUuid?.manufacturer
        }
        var ble: BleEntity? = null
        if (service != null) {
            Log.i("parseScanRecord",Tools.bytesToHexString(service))
            // Fields are read in order at a running offset: header, product code (2), product key
            // (4), MAC (6), function (4). For service data the offsets are 0, 2, 4, 8 and 14, so a
            // full record is 18 bytes; for manufacturer data they are 0, 0, 2, 6 and 12, for 16
            // bytes. The offset advances even when a copy is skipped, so a 10-byte service array
            // fills header, code and key but leaves MAC and function zero.
            var load = 0
            if (service.size >= blue_service_head.size + load) System.arraycopy(
                service,
                load,
                blue_service_head,
                load,
                blue_service_head.size
            )
            load += blue_service_head.size
            if (service.size >= blue_product_code.size + load) System.arraycopy(
                service,
                load,
                blue_product_code,
                0,
                blue_product_code.size
            )
            load += blue_product_code.size
            if (service.size >= blue_product_key.size + load) System.arraycopy(
                service,
                load,
                blue_product_key,
                0,
                blue_product_key.size
            )
            load += blue_product_key.size
            if (service.size >= blue_mac.size  + load) System.arraycopy(
                service,
                load,
                blue_mac,
                0,
                blue_mac.size
            )
            load += blue_mac.size
            if (service.size >= blue_function.size + load) System.arraycopy(
                service,
                load,
                blue_function,
                0,
                blue_function.size
            )
            // An entity is built even from a short array, and zero-filled fields still go through
            // the conversions below.
            ble = BleEntity()
            ble.parsedUuid = parsedUuid
            // The head is the product-code bytes read as a string, which the final check compares
            // with "TB".
            val headstr = String(blue_product_code)
            ble.head = (headstr)
            // Manufacturer mode takes the name from the advertised local name, while service mode
            // uses the MAC hex string.
            ble.bluetoothName = if (!isService) parsedUuid?.localName else BleBaseUtil.bytes2HexString(
                blue_mac
            ).lowercase()
            ble.mac = BleBaseUtil.bytes2HexString(blue_mac).lowercase()
            val integer21 = Tools.bytes2Int21(blue_function, 0)
            // Version is the low 4 bits and type is bits 5 and 6 of the function value, so 0x35
            // gives version 5 and type 1.
            ble.version = integer21 and 0x0f
            ble.type = (integer21 and 0x60) shr 5
            val versionStr = Tools.bytes2Int21(blue_product_key,0).toString(10)
            ble.productCode = versionStr.lowercase()
            //标识位第5位为0表示可以绑定
            ble.isCanBind = (blue_function[3].toInt() and 0x10) == 0
            TSLogger.i("isService=$isService ble=$ble")
            // Entities without head "TB" are dropped, which lets the public overload fall back to
            // manufacturer data.
            if (ble.head == "TB") {
                return ble
            }
        }
        return null
    }

    /**
     * Gateways the user can pick from, posted by addMeshDevices.
     */
    val gatewayListLiveData = MutableLiveData<List<TSDevice>>()

    //网关下添加子设备
    fun addMeshDevices(mac1: List<String>){
        val gateList = ArrayList<TSDevice>()
        // Gateways are the current family's devices whose lineType equals WIFI_BLE_SIG_MESH, and
        // this list is returned directly rather than through a callback.
        val list = BrideDexDevice.getInstance().getDeviceList(BrideDexHome.getInstance().currFamily().id)
        for (device in list){
            if (device.lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value){
                gateList.add(device)
            }
        }
        if (gateList.isNotEmpty()){
            // The MACs are kept here for addMeshChildDevice to use once a gateway is picked.
            this.mac = mac1
            gatewayListLiveData.postValue(gateList as List<TSDevice>?)
        }else{
            // With no gateway, the stored MACs stay as they were and the user is asked to add a
            // gateway first.
            showToast("请先添加网关")
        }

    }

    fun addMeshChildDevice(gatewayUid: String){
        // The MQTT result listener is registered before the request is sent, and loading stays
        // shown until that listener runs.
        addChildCallback()
        showLoading(true)
        // Uses the list from the last addMeshDevices call that found a gateway, passed on as a
        // mutable copy.
        mac?.let {
            BrideDexDevice.getInstance().addChildDevices(gatewayUid, it.toMutableList(), object : HttpUICallback<JsonObject>(){
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                }
            })
        }
    }

    /**
     * Set to 0 when MQTT confirms the single requested mesh child.
     */
    val addChildValue = MutableLiveData<Int>()

    private fun addChildCallback(){
        BrideDexPassage.getBrideDexAppMqtt().addChildAddDelCallback { result ->
            if(mac != null && mac!!.size == 1){
                val newList = ArrayList<AddDeviceResultBean>()
                for (addDeviceResult in result){
                    if (addDeviceResult.mac == mac!![0]){
                        newList.add(addDeviceResult)
                    }
                }
                if (newList.size == 1){
                    addChildValue.postValue(0)
                }
            }
            // Loading is hidden on every callback, matched or not, through the worker-thread
            // variant.
            showLoadingWorkThread(false)
        }
    }

    private fun bytesReverseOrder(b: ByteArray): ByteArray {
        val length = b.size
        val result = ByteArray(length)
        for (i in 0 until length) {
            result[length - i - 1] = b[i]
        }
        return result
    }
}
