/*
 * Backs a screen for a device with two name slots and two type slots. It loads the cached device,
 * posts its points into LiveData, refreshes them from a detail request, and tracks online state
 * through an MQTT status callback. `init` must run before the other methods, since all of them use
 * `tbDevice`. `release` removes the callback that `init` registers. Edits go out as data points
 * over MQTT, and a new name is posted to LiveData only after its send completes.
 */
package com.velrivik.devicelib.vm;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.base.BaseViewModel;
import com.velrivik.base.HttpUICallback;
import com.velrivik.lib.mqtt.MqttCommand;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.bridedex.core.entity.TSAttribute;
import com.bridedex.core.entity.TSDevice;
import com.bridedex.core.https.action.IHttpAction;
import com.bridedex.device.BrideDexDevice;
import com.bridedex.home.BrideDexHome;
import com.bridedex.passage.BrideDexPassage;
import com.bridedex.passage.mqtt.entity.DeviceOnlineStatus;
import com.bridedex.passage.mqtt.interfaces.OnlineStatusCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CenterControlActivityVM extends BaseViewModel implements OnlineStatusCallback {
    public MutableLiveData<String> deviceName1 = new MutableLiveData<>();
    public MutableLiveData<String> deviceName2 = new MutableLiveData<>();
    public MutableLiveData<Integer> deviceType1 = new MutableLiveData<>();
    public MutableLiveData<Integer> deviceType2 = new MutableLiveData<>();
    public MutableLiveData<Boolean> deviceOnline = new MutableLiveData<>();
    /**
     * Set only by `init`, so it stays null until `init` has run.
     */
    private TSDevice tbDevice;

    public void init(String deviceId) {
        tbDevice = BrideDexDevice.Companion.getInstance().getDeviceByDeviceId(deviceId);
        // The cached point map is shown at once, before the detail request returns. The device id
        // must already be in the local cache, because the result is used without a null check.
        updatePointMap(tbDevice.getPointDataMap());
        showLoading(true);
        BrideDexDevice.Companion.getInstance().deviceDetail(deviceId, new HttpUICallback<TSDevice>() {
            @Override
            public void onSuccess(IHttpAction requestAction, TSDevice result) {
                super.onSuccess(requestAction, result);
                // An `online` field of 1 counts as online; any other value counts as offline.
                deviceOnline.postValue(result.getDeviceFields().getOnline() == 1);
                // Server points overwrite the cached values posted above. Keys absent from the
                // response keep their earlier values.
                updatePointMap(result.getPointDataMap());
            }
        });
        // The same instance is unregistered in `release`.
        BrideDexPassage.INSTANCE.getBrideDexAppMqtt().addOnlineStatusCallback(this);
    }


    /**
     * Only keys present in the map are posted, so a missing key leaves the previous value.
     * `postValue` lets this be called from any thread.
     */
    private void updatePointMap(Map<String, TSAttribute> map) {
        if (map.containsKey("Name1")) {
            deviceName1.postValue(map.get("Name1").getAsString());
        }
        if (map.containsKey("Name2")) {
            deviceName2.postValue(map.get("Name2").getAsString());
        }
        if (map.containsKey("TypeL1")) {
            // Read as unsigned shorts, so the values range from 0 to 65535.
            deviceType1.postValue(map.get("TypeL1").getAsUnsignedShort());
        }
        if (map.containsKey("TypeL2")) {
            deviceType2.postValue(map.get("TypeL2").getAsUnsignedShort());
        }
    }

    public TSDevice getTbDevice() {
        return tbDevice;
    }

    /**
     * Index 0 writes attribute 102 and updates `deviceName1`. Index 1 writes 103 and updates
     * `deviceName2`. Any other index sends an empty attribute list and updates nothing.
     */
    public void modifyDeviceName(String name, int index) {
        List<TSAttribute> attributes = new ArrayList<>();
        if (index == 0) {
            attributes.add(TSAttribute.newStringAttribute(102, name));
        } else if (index == 1) {
            attributes.add(TSAttribute.newStringAttribute(103, name));
        }
        BrideDexPassage.INSTANCE.getBrideDexAppMqtt().sendAppDataPoint(tbDevice, attributes, new MqttSendCallback() {
            @Override
            public void onSendComplete(MqttCommand mqttCommand) {
                // The new name appears only after the send completes, not when the edit is made.
                if (index == 0) {
                    deviceName1.postValue(name);
                } else if (index == 1) {
                    deviceName2.postValue(name);
                }
            }
        });
    }

    /**
     * `id` is the raw data point id. No LiveData is updated on completion, so `deviceType1` and
     * `deviceType2` keep their old values until `init` runs again.
     */
    public void setDeviceType(int id, int value) {
        List<TSAttribute> attributes = new ArrayList<>();
        attributes.add(TSAttribute.newShortAttribute(id, value));
        BrideDexPassage.INSTANCE.getBrideDexAppMqtt().sendAppDataPoint(tbDevice, attributes, new MqttSendCallback() {
            @Override
            public void onSendComplete(MqttCommand mqttCommand) {

            }
        });
    }

    public boolean isManager() {
        // User types 0 and 3 count as managers.
        return BrideDexHome.Companion.getInstance().currFamily().getUserType() == 0 || BrideDexHome.Companion.getInstance().currFamily().getUserType() == 3;
    }

    public void release() {
        BrideDexPassage.INSTANCE.getBrideDexAppMqtt().removeOnlineStatusCallback(this);
    }

    @Override
    public void onlineStatus(List<? extends DeviceOnlineStatus> list) {
        for (DeviceOnlineStatus onlineStatus : list) {
            // Entries for other devices are skipped. If several entries match, the last one posted
            // wins.
            if (onlineStatus.getDeviceId().equals(tbDevice.getId())) {
                deviceOnline.postValue(onlineStatus.getStatus() == 1);
            }
        }
    }
}
