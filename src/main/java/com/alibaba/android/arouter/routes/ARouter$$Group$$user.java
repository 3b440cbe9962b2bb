/*
 * Supplies group "user" routes to the router's map, with one put per path key, each naming the
 * activity class to open. Most keys are "/user/" plus the target's simple name, and the RouteMeta
 * path is that key in lowercase. Two keys break this pattern, and one class appears under two
 * keys.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.lidot.user.ui.family.FamilyLocationActivity;
import com.velrivik.lidot.user.ui.family.FamilyManagementActivity;
import com.velrivik.lidot.user.ui.family.MoveToRoomActivity;
import com.velrivik.lidot.user.ui.family.NewAddRoomActivity;
import com.velrivik.lidot.user.ui.family.NewRoomSettingActivity;
import com.velrivik.lidot.user.ui.family.RoomManagementActivity;
import com.velrivik.lidot.user.ui.loginregister.ActivityLogin;
import com.velrivik.lidot.user.ui.loginregister.SelectCountryRegionActivity;
import com.velrivik.lidot.user.ui.personalcenter.ActivityFeedback;
import com.velrivik.lidot.user.ui.personalcenter.ActivityUserGuide;

import java.util.Map;

/**
 * There are eleven activity routes in group "user". Every entry passes null params, priority -1 and
 * extra Integer.MIN_VALUE.
 */
public class ARouter$$Group$$user implements IRouteGroup {
  /**
   * Each call writes the same entries again. Because put replaces the value under an existing key,
   * loading twice into one map leaves the same set of keys and targets.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Entries are not in strict alphabetical order. The map is keyed by path, so reordering the
    // puts changes nothing unless two of them share a key.
    atlas.put("/user/ActivityFeedback", RouteMeta.build(RouteType.ACTIVITY, ActivityFeedback.class, "/user/activityfeedback", "user", null, -1, Integer.MIN_VALUE));
    // The key says ActivityForLogin but the target class is ActivityLogin, so navigation must use
    // this key.
    atlas.put("/user/ActivityForLogin", RouteMeta.build(RouteType.ACTIVITY, ActivityLogin.class, "/user/activityforlogin", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/ActivityUserGuide", RouteMeta.build(RouteType.ACTIVITY, ActivityUserGuide.class, "/user/activityuserguide", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/FamilyLocationActivity", RouteMeta.build(RouteType.ACTIVITY, FamilyLocationActivity.class, "/user/familylocationactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/FamilyManagementActivity", RouteMeta.build(RouteType.ACTIVITY, FamilyManagementActivity.class, "/user/familymanagementactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/MoveToRoomActivity", RouteMeta.build(RouteType.ACTIVITY, MoveToRoomActivity.class, "/user/movetoroomactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/NewAddRoomActivity", RouteMeta.build(RouteType.ACTIVITY, NewAddRoomActivity.class, "/user/newaddroomactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/RoomManagementActivity", RouteMeta.build(RouteType.ACTIVITY, RoomManagementActivity.class, "/user/roommanagementactivity", "user", null, -1, Integer.MIN_VALUE));
    // NewRoomSettingActivity is registered twice, under its own name here and under
    // "/user/RoomSettingActivity" on the next put, so either path opens the same screen.
    atlas.put("/user/NewRoomSettingActivity", RouteMeta.build(RouteType.ACTIVITY, NewRoomSettingActivity.class, "/user/newroomsettingactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/RoomSettingActivity", RouteMeta.build(RouteType.ACTIVITY, NewRoomSettingActivity.class, "/user/roomsettingactivity", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/SelectCountryRegionActivity", RouteMeta.build(RouteType.ACTIVITY, SelectCountryRegionActivity.class, "/user/selectcountryregionactivity", "user", null, -1, Integer.MIN_VALUE));
  }
}
