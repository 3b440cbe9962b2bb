/*
 * Wraps a caller's callback for a data-point request on one device id. On success it stores the
 * returned attribute map on the device with that id in each family map of tsDeviceMap and notifies
 * observers. It then always forwards the result, while failures pass straight through.
 */
package com.bridedex.device

import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction

class BrideDexDeviceDataPointListCallback(
    private val callback: HttpFormatCallback<Map<String, TSAttribute>?>,
    private val device: BrideDexDevice,
    private val id: String
) : HttpFormatCallback<Map<String, TSAttribute>>() {

    override fun onSuccess(action: IHttpAction, data: Map<String, TSAttribute>?) {
        if (data != null) {
            // 更新状态
            device.tsDeviceMap.forEach {
                if (it.value.containsKey(id)) {
                    val tsDevice = it.value[id]
                    tsDevice?.pointDataMap = data
                    tsDevice?.let { it1 ->
                        device.notifyDeviceObserver(it1)
                    }
                }
            }
        }
        // Forwarded even when data is null, and only after the cache update, so observers see the
        // new points before the caller does.
        callback.onSuccess(action, data)
    }

    override fun onFail(action: IHttpAction, message: String?, code: Int) {
        callback.onFail(action, message, code)
    }
}
