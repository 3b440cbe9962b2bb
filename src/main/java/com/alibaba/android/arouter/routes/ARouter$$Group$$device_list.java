/*
 * Registers six activity routes under group "device_list". Each is keyed by "/device_list/" plus
 * the target class's simple name, and the RouteMeta path is a lowercased copy of that key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.devicelist.ui.configure.EditDeviceActivity;
import com.velrivik.devicelist.ui.configure.JHZXBindActivity;
import com.velrivik.devicelist.ui.device.RoomDeviceListActivity;
import com.velrivik.devicelist.ui.group.SelectGroupableDeviceActivity;
import com.velrivik.devicelist.ui.scan.ActivityScanFail;
import com.velrivik.devicelist.ui.scan.ActivityScanQr;

import java.util.Map;

/**
 * ARouter$$Root$$DeviceListLib maps "device_list" to this class, so the group string in each entry
 * and the first path segment must stay equal to that root key.
 */
public class ARouter$$Group$$device_list implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/device_list/ActivityScanFail", RouteMeta.build(RouteType.ACTIVITY, ActivityScanFail.class, "/device_list/activityscanfail", "device_list", null, -1, Integer.MIN_VALUE));
    atlas.put("/device_list/ActivityScanQr", RouteMeta.build(RouteType.ACTIVITY, ActivityScanQr.class, "/device_list/activityscanqr", "device_list", null, -1, Integer.MIN_VALUE));
    atlas.put("/device_list/EditDeviceActivity", RouteMeta.build(RouteType.ACTIVITY, EditDeviceActivity.class, "/device_list/editdeviceactivity", "device_list", null, -1, Integer.MIN_VALUE));
    // JHZXBindActivity is also registered in group "setupnet" under a different path, so two paths
    // open the same screen.
    atlas.put("/device_list/JHZXBindActivity", RouteMeta.build(RouteType.ACTIVITY, JHZXBindActivity.class, "/device_list/jhzxbindactivity", "device_list", null, -1, Integer.MIN_VALUE));
    atlas.put("/device_list/RoomDeviceListActivity", RouteMeta.build(RouteType.ACTIVITY, RoomDeviceListActivity.class, "/device_list/roomdevicelistactivity", "device_list", null, -1, Integer.MIN_VALUE));
    atlas.put("/device_list/SelectGroupableDeviceActivity", RouteMeta.build(RouteType.ACTIVITY, SelectGroupableDeviceActivity.class, "/device_list/selectgroupabledeviceactivity", "device_list", null, -1, Integer.MIN_VALUE));
  }
}
