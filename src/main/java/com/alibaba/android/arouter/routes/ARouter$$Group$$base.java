/*
 * Registers the one route of group "base": ARouter passes its route map to loadInto, which adds
 * the web page activity under its path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.base.CommonWebPageActivity;

import java.util.Map;

public class ARouter$$Group$$base implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps the path's case while the stored path is lowercased. "base" matches the key
    // ARouter$$Root$$BaseLib uses.
    atlas.put("/base/CommonWebPageActivity", RouteMeta.build(RouteType.ACTIVITY, CommonWebPageActivity.class, "/base/commonwebpageactivity", "base", null, -1, Integer.MIN_VALUE));
  }
}
