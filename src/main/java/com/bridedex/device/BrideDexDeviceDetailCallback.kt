/*
 * Intercepts a device-detail response and replaces the cached device in every family map of
 * tsDeviceMap that already holds its id. It notifies observers for each replacement and then
 * forwards the result unchanged; failures are forwarded as they are.
 */
package com.bridedex.device

import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction

class BrideDexDeviceDetailCallback(
    private val callback: HttpFormatCallback<TSDevice?>,
    private val device: BrideDexDevice
) : HttpFormatCallback<TSDevice>() {

    override fun onSuccess(action: IHttpAction, data: TSDevice?) {
        if (data != null) {
            // 更新状态
            device.tsDeviceMap.forEach {
                if (it.value.containsKey(data.id)) {
                    // Only existing entries are replaced; a device not yet cached under any family
                    // is not added.
                    it.value[data.id] = data
                    device.notifyDeviceObserver(data)
                }
            }
        }
        callback.onSuccess(action, data)
    }

    override fun onFail(action: IHttpAction, message: String?, code: Int) {
        callback.onFail(action, message, code)
    }
}
