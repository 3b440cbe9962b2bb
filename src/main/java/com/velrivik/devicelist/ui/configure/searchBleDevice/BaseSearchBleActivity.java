/*
 * initUi registers a scan callback, and onDestroy removes it and stops the scan. Once permissions
 * are granted, scanDevice scans if Bluetooth is on. The view model parses each result, and the
 * result is kept only if it is bindable, matches a product, isn't yet listed and fits the
 * requested mac. Kept devices are grouped by product id into AddDeviceBean rows of the adapter and
 * passed to findNewDevice. The view model's device result opens the name editor, and a nonzero
 * bind code shows the cloud error.
 */
package com.velrivik.devicelist.ui.configure.searchBleDevice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bridedex.device.entity.TSProductClassify;
import com.bridedex.device.entity.TSProductSubClassify;
import com.soldaren.blelib.BleDeviceManager;
import com.soldaren.blelib.base.BleManager;
import com.velrivik.base.BaseNeedLocationActivity;
import com.velrivik.base.bean.BleEntity;
import com.velrivik.base.utils.CloudErrorDes;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.devicelist.bean.AddDeviceBean;
import com.velrivik.devicelist.vm.add.AddDviceVm;
import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleDevice;

import java.util.ArrayList;

/**
 * Base of the screens that scan for bindable BLE devices (after the location and Bluetooth
 * permissions), list them by product and add the one tapped: a product with one device found is
 * bound through the cloud and then named on the edit screen, one with several goes to the
 * multiple-add screen.
 */
public abstract class BaseSearchBleActivity<VM extends AddDviceVm> extends BaseNeedLocationActivity<VM> {

    /** The product the user chose; null lists every product of productTypes. */
    protected TSProductSubClassify productType;
    /**
     * The catalogue searched by findProduct when productType is null.
     */
    protected ArrayList<TSProductClassify> productTypes;
    protected BleDeviceAdapter deviceListAdapter;
    /** A scanned code's mac: only the device of that mac is listed; null lists all. */
    protected String mac;
    /** Whether refresh empties the list before scanning again. */
    protected boolean isNeedClear = true;

    private final BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onBleScan(BleDevice device) {
            BleEntity entity = getVm().parseScanRecord(device);
            // Adverts that don't parse or can't be bound are dropped first.
            if (entity == null || !entity.isCanBind()) {
                return;
            }
            TSProductSubClassify product = findProduct(entity);
            // && binds tighter than ||, so the mac test applies only when a mac is set, and it
            // ignores case.
            if (product == null || isListed(entity) || mac != null && !mac.equalsIgnoreCase(entity.getMac())) {
                return;
            }
            // The address comes from the scan result and the product fields from the matched
            // product, all set before the entity is listed.
            entity.setAddress(device.getMac());
            entity.setProductID(product.getProductId());
            entity.setProductName(product.getClassifyName());
            entity.setImageUrl(product.getImagePath());
            addDevice(product, entity);
            findNewDevice(entity);
        }

        @Override
        public void onBleScanError(String error) {
            // An error ends the scan the same way a normal finish does.
            scanFinish();
        }

        @Override
        public void onBleScanFinish() {
            scanFinish();
        }
    };

    public ArrayList<TSProductClassify> getProductTypes() {
        return productTypes;
    }

    public void setProductTypes(ArrayList<TSProductClassify> productTypes) {
        this.productTypes = productTypes;
    }

    public void setDeviceListAdapter(BleDeviceAdapter deviceListAdapter) {
        this.deviceListAdapter = deviceListAdapter;
    }

    protected abstract void initDeviceAdapter();

    protected abstract void findNewDevice(BleEntity entity);

    protected abstract void bluetoothIsOff();

    protected abstract void bluetoothIsOn();

    /** Starts the scanning animation. */
    protected abstract void startScan();

    protected void scanFinish() {
    }

    @Override
    public void initUi() {
        super.initUi();
        initDeviceAdapter();
        BleDeviceManager.Companion.getInstance().registerBleScanCallback(scanCallback);
    }

    @Override
    public void initLiveData() {
        getVm().getDeviceLiveData().observe(this, device -> {
            Bundle bundle = new Bundle();
            bundle.putString("name", device.getDeviceName());
            bundle.putString("deviceID", device.getId());
            bundle.putString("productId", device.getProductId());
            bundle.putBoolean("isAdd", true);
            RouterRuler.getInstance().startEditDeviceNameActivity(this, 0, bundle);
        });
        getVm().getBindValue().observe(this, code -> {
            // 0 means the bind succeeded; any other code shows its cloud error text.
            if (code != 0) {
                CloudErrorDes.INSTANCE.showErrorDes(code, null);
            }
        });
    }

    @Override
    public void getPermissionSuccess(int requestCode) {
        // From Android 12 scanning needs the Bluetooth permissions as well.
        if (requestCode == getPERMISSION_REQUEST_CODE_LOCALTION() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkBluetoothPermission();
        } else {
            scanDevice();
        }
    }

    protected void refresh() {
        if (isNeedClear) {
            // With isNeedClear false, the found devices stay, and isListed keeps a rescan from
            // adding them twice.
            deviceListAdapter.removeAll();
        }
        scanDevice();
    }

    protected void scanDevice() {
        // With Bluetooth off, the subclass is told and no scan starts.
        if (!BleManager.instance().getBleSwitch()) {
            bluetoothIsOff();
            return;
        }
        bluetoothIsOn();
        startScan();
        BleManager.instance().startScan(10);
    }

    public void toAddDevice(AddDeviceBean bean) {
        if (bean == null) {
            return;
        }
        // Several devices of one product go to the multiple-add screen as a Parcelable; a single
        // device is bound by product id and the first device's mac.
        if (bean.getDeviceList().size() > 1) {
            startActivity(new Intent(this, AddMultipleMeshDeviceActivity.class).putExtra("addDevice", bean));
        } else {
            getVm().bindDevice(bean.getProductId(), bean.getFirstBle().getMac(), "");
        }
    }

    /** The chosen product, else the product whose sub-classify id is the advertised product code. */
    private TSProductSubClassify findProduct(BleEntity entity) {
        if (productType != null) {
            return productType;
        }
        if (productTypes != null) {
            for (TSProductClassify classify : productTypes) {
                for (TSProductSubClassify sub : classify.getSubClassifies()) {
                    // The sub-classify id is compared as text with the advertised code, so id 12
                    // matches "12"; the first match across all classifies wins.
                    if (String.valueOf(sub.getId()).equals(entity.getProductCode())) {
                        return sub;
                    }
                }
            }
        }
        return null;
    }

    private boolean isListed(BleEntity entity) {
        // Searches every listed device for an exact mac match, unlike the case-insensitive filter
        // in the scan callback.
        for (AddDeviceBean bean : deviceListAdapter.getData()) {
            for (BleEntity listed : bean.getDeviceList()) {
                if (listed.getMac().equals(entity.getMac())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addDevice(TSProductSubClassify product, BleEntity entity) {
        for (AddDeviceBean bean : deviceListAdapter.getData()) {
            // A device joins the row of its product id; an unseen product gets a new row through
            // addData.
            if (product.getProductId().equals(bean.getProductId())) {
                bean.getDeviceList().add(entity);
                deviceListAdapter.notifyDataSetChanged();
                return;
            }
        }
        AddDeviceBean bean = new AddDeviceBean();
        bean.setProductId(product.getProductId());
        bean.setProductUrl(product.getImagePath());
        bean.getDeviceList().add(entity);
        deviceListAdapter.addData(bean);
    }

    @Override
    protected void onDestroy() {
        // Removes the callback and stops the scan before the base class tears the screen down.
        BleDeviceManager.Companion.getInstance().unregisterBleScanCallback(scanCallback);
        BleManager.instance().stopScan();
        super.onDestroy();
    }
}
