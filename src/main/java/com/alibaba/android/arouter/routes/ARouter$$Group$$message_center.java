/*
 * Registers the one route of group "message_center". ARouter passes its route map to loadInto,
 * which adds the message center activity under its path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.messagecenter.ui.MessageCenterActivity;

import java.util.Map;

public class ARouter$$Group$$message_center implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the path's mixed case, while the stored path is lowercased. The group name
    // repeats the path's first segment.
    atlas.put("/message_center/MessageCenterActivity", RouteMeta.build(RouteType.ACTIVITY, MessageCenterActivity.class, "/message_center/messagecenteractivity", "message_center", null, -1, Integer.MIN_VALUE));
  }
}
