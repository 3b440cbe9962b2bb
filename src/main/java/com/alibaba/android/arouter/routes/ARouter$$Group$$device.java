/*
 * Adds the eight activity routes of group "device" to the map passed to loadInto, with one put per
 * path, each binding a path string to an activity class. Each key starts with "/device/", matching
 * the group argument, and RouteMeta stores the key in lowercase. Every entry passes the same null
 * parameter map, priority and extra, so only the path and the class vary.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.devicelib.ui.centerControl.CenterControlDeviceActivity;
import com.velrivik.devicelib.ui.curtain.CurtainDetailActivity;
import com.velrivik.devicelib.ui.gateway.GatewayDetailActivity;
import com.velrivik.devicelib.ui.group.GroupRGBCWDetailActivity;
import com.velrivik.devicelib.ui.humanBodySensor.HumanBodySensorActivity;
import com.velrivik.devicelib.ui.rgbcw.DeviceRGBCWDetailActivity;
import com.velrivik.devicelib.ui.rgbiccw.DeviceRGBICCWDetailActivity;
import com.velrivik.devicelib.ui.spliceLamp.SpliceLampActivity;

import java.util.Map;

public class ARouter$$Group$$device implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Entries follow the alphabetical order of their keys. Order is irrelevant to a map keyed by
    // path, but a repeated key would replace the earlier entry, since put overwrites.
    atlas.put("/device/CenterControlDeviceActivity", RouteMeta.build(RouteType.ACTIVITY, CenterControlDeviceActivity.class, "/device/centercontroldeviceactivity", "device", null, -1, Integer.MIN_VALUE));
    atlas.put("/device/CurtainDetailActivity", RouteMeta.build(RouteType.ACTIVITY, CurtainDetailActivity.class, "/device/curtaindetailactivity", "device", null, -1, Integer.MIN_VALUE));
    atlas.put("/device/DeviceRGBCWDetailActivity", RouteMeta.build(RouteType.ACTIVITY, DeviceRGBCWDetailActivity.class, "/device/devicergbcwdetailactivity", "device", null, -1, Integer.MIN_VALUE));
    // The key says RGBIC while the target is DeviceRGBICCWDetailActivity, so callers must use this
    // key, not the class name, to reach that screen.
    atlas.put("/device/DeviceRGBICDetailActivity", RouteMeta.build(RouteType.ACTIVITY, DeviceRGBICCWDetailActivity.class, "/device/devicergbicdetailactivity", "device", null, -1, Integer.MIN_VALUE));
    atlas.put("/device/GatewayDetailActivity", RouteMeta.build(RouteType.ACTIVITY, GatewayDetailActivity.class, "/device/gatewaydetailactivity", "device", null, -1, Integer.MIN_VALUE));
    atlas.put("/device/GroupRGBCWDetailActivity", RouteMeta.build(RouteType.ACTIVITY, GroupRGBCWDetailActivity.class, "/device/grouprgbcwdetailactivity", "device", null, -1, Integer.MIN_VALUE));
    atlas.put("/device/HumanBodySensorActivity", RouteMeta.build(RouteType.ACTIVITY, HumanBodySensorActivity.class, "/device/humanbodysensoractivity", "device", null, -1, Integer.MIN_VALUE));
    atlas.put("/device/SpliceLampActivity", RouteMeta.build(RouteType.ACTIVITY, SpliceLampActivity.class, "/device/splicelampactivity", "device", null, -1, Integer.MIN_VALUE));
  }
}
