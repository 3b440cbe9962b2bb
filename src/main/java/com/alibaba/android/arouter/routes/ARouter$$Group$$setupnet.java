/*
 * Registers four activity routes under group "setupnet". ARouter$$Root$$DeviceListLib maps this
 * group name to this class alongside "device_list", so both groups reach the router from one root.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.devicelist.ui.configure.BluetoothResetActivity;
import com.velrivik.devicelist.ui.configure.JHZXBindActivity;
import com.velrivik.devicelist.ui.configure.WifiSettingActivity;
import com.velrivik.devicelist.ui.configure.deviceType.DeviceTypeWithScanActivity;

import java.util.Map;

public class ARouter$$Group$$setupnet implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path names differ from their targets: ActivityAddDevice opens DeviceTypeWithScanActivity,
    // ActivityNetFirst opens WifiSettingActivity and HoneycombBindActivity opens JHZXBindActivity.
    // Navigate by the path string.
    atlas.put("/setupnet/ActivityAddDevice", RouteMeta.build(RouteType.ACTIVITY, DeviceTypeWithScanActivity.class, "/setupnet/activityadddevice", "setupnet", null, -1, Integer.MIN_VALUE));
    // Only this entry's key matches its target class name. Its stored path is the lowercase form
    // of the key, as in every entry.
    atlas.put("/setupnet/BluetoothResetActivity", RouteMeta.build(RouteType.ACTIVITY, BluetoothResetActivity.class, "/setupnet/bluetoothresetactivity", "setupnet", null, -1, Integer.MIN_VALUE));
    // JHZXBindActivity is reachable here and also as "/device_list/JHZXBindActivity", so changes
    // to that screen affect both routes.
    atlas.put("/setupnet/HoneycombBindActivity", RouteMeta.build(RouteType.ACTIVITY, JHZXBindActivity.class, "/setupnet/honeycombbindactivity", "setupnet", null, -1, Integer.MIN_VALUE));
    atlas.put("/setupnet/ActivityNetFirst", RouteMeta.build(RouteType.ACTIVITY, WifiSettingActivity.class, "/setupnet/activitynetfirst", "setupnet", null, -1, Integer.MIN_VALUE));
  }
}
