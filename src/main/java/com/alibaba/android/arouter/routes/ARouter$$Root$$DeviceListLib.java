/*
 * Tells the router which class loads each of two route groups, "device_list" and "setupnet", keyed
 * by the group name used in their paths.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$DeviceListLib implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("device_list", ARouter$$Group$$device_list.class);
    routes.put("setupnet", ARouter$$Group$$setupnet.class);
  }
}
