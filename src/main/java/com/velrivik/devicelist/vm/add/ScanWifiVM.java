/*
 * Runs a Wi-Fi scan on the device through BrideDexTcp and publishes in mScanWifiResult only the
 * networks whose SSID passes CommonUtil.checkSsid and that are 2.4 GHz. The loading indicator is
 * on while the scan runs and off on a result or a failure, and a failed scan posts nothing.
 */
package com.velrivik.devicelist.vm.add;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.base.BaseViewModel;
import com.velrivik.base.utils.CommonUtil;
import com.bridedex.tcp.interfaces.ScanWifiListCallback;
import com.bridedex.tcp.interfaces.BrideDexTcp;
import com.bridedex.tcp.tcp.entity.ApWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the Wi-Fi networks seen by the device over BrideDexTcp and publishes the usable ones.
 */
public class ScanWifiVM extends BaseViewModel {
    private MutableLiveData<List<ApWifiInfo>> mScanWifiResult;

    public ScanWifiVM() {
        mScanWifiResult = new MutableLiveData<>();
    }

    public MutableLiveData<List<ApWifiInfo>> getScanWifiResult() {
        return mScanWifiResult;
    }

    public void startScanWifiList() {
        showLoading(true);
        BrideDexTcp.getBrideDexAP().startScanWifiList2(new ScanWifiListCallback() {
            @Override
            public void scanWifiResult(List<ApWifiInfo> list) {
                showLoading(false);
                // The scan is stopped as soon as a result list arrives, before that list is
                // filtered.
                stopScanWifi();
                if (list != null) {
                    // Walks from the end so that removing an entry does not shift the indexes
                    // still to be checked: with 3 entries, removing index 2 leaves indexes 0 and 1
                    // where they were.
                    for (int i=list.size()-1;i >= 0; i--) {
                        if (!CommonUtil.checkSsid(list.get(i).getSsid())) {
                            list.remove(i);
                        } else {
                            if (!list.get(i).is24GHz()) {
                                list.remove(i);
                            }
                        }
                    }
                } else {
                    // A null list becomes an empty one, so observers get a list rather than null.
                    list = new ArrayList<>();
                }
                mScanWifiResult.postValue(list);
            }

            @Override
            public void scanWifiFailed(int code, String errMsg) {
                showLoading(false);
            }
        });
    }

    public void stopScanWifi() {
        BrideDexTcp.getBrideDexAP().stopScanWifi2();
    }

}
