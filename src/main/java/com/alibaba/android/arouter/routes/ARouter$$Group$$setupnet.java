package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.devicelist.ui.configure.WifiSettingActivity;
import com.velrivik.devicelist.ui.configure.deviceType.DeviceTypeWithScanActivity;

import java.util.Map;

/**
 * The group "setupnet" is listed by the DeviceListLib root under the same key.
 */
public class ARouter$$Group$$setupnet implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path names differ from their targets: ActivityAddDevice opens DeviceTypeWithScanActivity
    // and ActivityNetFirst opens WifiSettingActivity. Navigate by the path string.
    atlas.put("/setupnet/ActivityAddDevice", RouteMeta.build(RouteType.ACTIVITY, DeviceTypeWithScanActivity.class, "/setupnet/activityadddevice", "setupnet", null, -1, Integer.MIN_VALUE));
    atlas.put("/setupnet/ActivityNetFirst", RouteMeta.build(RouteType.ACTIVITY, WifiSettingActivity.class, "/setupnet/activitynetfirst", "setupnet", null, -1, Integer.MIN_VALUE));
  }
}
