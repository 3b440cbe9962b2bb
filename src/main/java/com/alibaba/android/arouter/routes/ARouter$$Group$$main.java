/*
 * Registers group "main" with one activity route, from "/main/HomePageActivity" to
 * HomePageActivity, built with null parameter types, priority -1 and extra Integer.MIN_VALUE like
 * every other route here.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.lidot.app.ui.HomePageActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/HomePageActivity", RouteMeta.build(RouteType.ACTIVITY, HomePageActivity.class, "/main/homepageactivity", "main", null, -1, Integer.MIN_VALUE));
  }
}
