/*
 * Single-method callback that hands its implementer a list of AddDeviceResultBean results.
 */
package com.bridedex.passage.mqtt.interfaces;

import com.bridedex.passage.mqtt.entity.AddDeviceResultBean;

import java.util.List;

public interface ChildAddDelCallback {
    void onResult(List<AddDeviceResultBean> deviceResults);
}
