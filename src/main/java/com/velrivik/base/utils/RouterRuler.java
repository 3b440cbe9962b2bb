/*
 * Turns the app's screens into ARouter navigations. Each constant is a route path. Each start
 * method packs its arguments into a Bundle under fixed keys and hands the path and Bundle to one
 * of two shared launchers, startActivity or startActivityForResult. Those launchers build a
 * Postcard, attach the Bundle and navigate, and when asked they finish the calling Activity once
 * the target page is reached. init must run once before any navigation, to register the route
 * groups and start ARouter, and getInstance returns the one shared instance the methods are called
 * on. getFragmentByUrl uses the same route lookup to create a Fragment instead of starting a page.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$app;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$base;
import com.alibaba.android.arouter.routes.ARouter$$Group$$device_list;
import com.alibaba.android.arouter.routes.ARouter$$Group$$setupnet;
import com.alibaba.android.arouter.routes.ARouter$$Group$$device;
import com.alibaba.android.arouter.routes.ARouter$$Group$$message_center;
import com.alibaba.android.arouter.routes.ARouter$$Group$$user;
import com.alibaba.android.arouter.routes.ARouter$$Group$$main;
import com.velrivik.base.bean.QRShareBean;
import com.bridedex.core.entity.TSDevice;
import com.bridedex.device.entity.TSProduct;
import com.bridedex.home.entity.TSFamily;
import com.bridedex.home.entity.TSFamilyRoom;

import java.io.Serializable;
import java.util.List;

public class RouterRuler {

    /**
     * ARouter takes the first segment of a path as its group, so a path such as
     * "/device_list/ActivityScanQr" resolves only if the device_list group is registered in init.
     * Each path must also equal the route declared by its target page, or navigation finds
     * nothing.
     */
    public static final String ROUTER_PATH_WELCOME_ACTIVITY = "/app/WelcomeActivity";
    public static final String ROUTER_PATH_LOGIN_ACTIVITY = "/user/ActivityForLogin";
    public static final String ROUTER_PATH_HOME_ACTIVITY = "/main/HomePageActivity";

    public static final String ROUTER_PATH_ADD_DEVICE_ACTIVITY = "/setupnet/ActivityAddDevice";
    public static final String ROUTER_PATH_HONEYCOMB_ACTIVITY = "/setupnet/HoneycombActivity";
    public static final String ROUTER_PATH_HONEYCOMB_BIND_ACTIVITY = "/setupnet/HoneycombBindActivity";
    public static final String ROUTER_PATH_NET_FIRST_ACTIVITY = "/setupnet/ActivityNetFirst";
    public static final String ROUTER_PATH_NET_BIND_FAIL_ACTIVITY = "/setupnet/ActivityNetBindFail";
    public static final String ROUTER_PATH_NET_BLUETOOTH_RESET_ACTIVITY = "/setupnet/BluetoothResetActivity";

    public static final String ROUTER_PATH_SCAN_QR_ACTIVITY = "/device_list/ActivityScanQr";
    public static final String ROUTER_PATH_SCAN_FAIL_ACTIVITY = "/device_list/ActivityScanFail";
    public static final String ROUTER_PATH_MORE_ACTIVITY = "/device_list/ActivityMore";
    public static final String ROUTER_PATH_GROUP_MORE_ACTIVITY = "/device_list/GroupMoreActivity";
    /**
     * This path sits among the device_list constants but belongs to the device group, so it
     * depends on the device registration in init.
     */
    public static final String ROUTER_PATH_GROUP_GRBCW_DETAIL_ACTIVITY = "/device/GroupRGBCWDetailActivity";

    public static final String ROUTER_PATH_FAMILY_MANAGEMENT_ACTIVITY = "/user/FamilyManagementActivity";
    public static final String ROUTER_PATH_ROOM_MANAGEMENT_ACTIVITY = "/user/RoomManagementActivity";
    public static final String ROUTER_PATH_ROOM_SETTING_ACTIVITY = "/user/RoomSettingActivity";
    public static final String ROUTER_PATH_NEW_ADD_ROOM_ACTIVITY = "/user/NewAddRoomActivity";
    public static final String ROUTER_PATH_NEW_ROOM_SETTING_ACTIVITY = "/user/NewRoomSettingActivity";
    public static final String ROUTER_PATH_ROOM_DEVICE_LIST_ACTIVITY = "/device_list/RoomDeviceListActivity";
    public static final String ROUTER_PATH_GROUP_DEVICE_SETTING_ACTIVITY = "/device_list/SelectGroupableDeviceActivity";
    public static final String ROUTER_PATH_ADD_GROUP_ACTIVITY = "/device_list/AddGroupActivity";
    public static final String ROUTER_PATH_MOVE_TO_ROOM_ACTIVITY = "/user/MoveToRoomActivity";
    public static final String ROUTER_PATH_FAMILY_LOCATION_ACTIVITY = "/user/FamilyLocationActivity";
    public static final String ROUTER_PATH_REPAIR_LIST_ACTIVITY = "/user/RepairListActivity";
    public static final String ROUTER_EDIT_DEVICE_NAME_ACTIVITY = "/device_list/EditDeviceActivity";
    public static final String ROUTER_PATH_TIMING_ACTIVITY = "/device_list/TimingActivity";
    public static final String ROUTER_PATH_TIMING_LIST_ACTIVITY = "/device_list/TimingListActivity";
    public static final String ROUTER_PATH_DYNAMIC_DEVICE_ACTIVITY = "/device_list/DynamicDeviceActivity";
    public static final String ROUTER_PATH_VIRTUAL_DEVICE_ACTIVITY = "/device_list/VirtualDeviceActivity";

    public static final String ROUTER_PATH_FEEDBACK_ACTIVITY = "/user/ActivityFeedback";
    public static final String ROUTER_PATH_USER_GUIDE_ACTIVITY = "/user/ActivityUserGuide";

    public static final String ROUTER_PATH_COUNTRY_REGION_ACTIVITY = "/user/SelectCountryRegionActivity";

    public static final String ROUTER_PATH_COMMON_WEB_ACTIVITY = "/base/CommonWebPageActivity";
    public static final String ROUTER_PATH_MESSAGE_CENTER_ACTIVITY = "/message_center/MessageCenterActivity";


    /**
     * Both single devices and groups open this detail page. startDeviceRGBDetailActivity and
     * startGroupDetailActivity reach it with different Bundles.
     */
    public static final String ROUTER_PATH_DEVICE_GRBCW_DETAIL_ACTIVITY = "/device/DeviceRGBCWDetailActivity";
    public static final String ROUTER_PATH_RGBICCW_DEVICE_DETAIL_ACTIVITY = "/device/DeviceRGBICDetailActivity";
    public static final String ROUTER_PATH_CENTER_CONTROL_ACTIVITY = "/device/CenterControlDeviceActivity";
    public static final String ROUTER_PATH_DEVICE_HUMAN_BODY_SENSOR_ACTIVITY = "/device/HumanBodySensorActivity";
    public static final String ROUTER_PATH_DEVICE_GATEWAY_ACTIVITY = "/device/GatewayDetailActivity";
    public static final String ROUTER_PATH_DEVICE_CURTAIN_ACTIVITY = "/device/CurtainDetailActivity";
    public static final String ROUTER_PATH_SPLICE_DEVICE_DETAIL_ACTIVITY = "/device/SpliceLampActivity";




    /**
     * Holds the single instance. getInstance creates it lazily, and nothing here ever resets it.
     */
    private static RouterRuler sRouterRuler;
    /**
     * Must be called once with the Application before any start method or getFragmentByUrl,
     * because ARouter.getInstance refuses to work until ARouter.init has run.
     */
    public void init(Application application , boolean isDebug){
        // Debug mode and logging only take effect if they are switched on before ARouter.init.
        // When isDebug is false, both stay off.
        if (isDebug) {
            ARouter.openDebug();
            ARouter.openLog();
        }
        // ARouter finds its route classes by scanning the app's dex files; where the app runs
        // without them (on the JVM, under Robolectric) it finds none, so the groups are handed to it
        // here, ARouter's own first: init ends by looking up its interceptor service. One line a group.
        try {
            // Each name passed must equal the first path segment of the routes in that group, for
            // example "user" for "/user/ActivityForLogin".
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
            LogisticsCenter.addRouteGroupDynamic("app", new ARouter$$Group$$app());
            LogisticsCenter.addRouteGroupDynamic("base", new ARouter$$Group$$base());
            LogisticsCenter.addRouteGroupDynamic("device_list", new ARouter$$Group$$device_list());
            LogisticsCenter.addRouteGroupDynamic("setupnet", new ARouter$$Group$$setupnet());
            LogisticsCenter.addRouteGroupDynamic("device", new ARouter$$Group$$device());
            LogisticsCenter.addRouteGroupDynamic("message_center", new ARouter$$Group$$message_center());
            LogisticsCenter.addRouteGroupDynamic("user", new ARouter$$Group$$user());
            LogisticsCenter.addRouteGroupDynamic("main", new ARouter$$Group$$main());
        } catch (ReflectiveOperationException e) {
            // A reflective failure while registering any group is rethrown unchecked, so startup
            // stops here instead of running on with routes missing.
            throw new IllegalStateException(e);
        }
        ARouter.init(application);
    }


    private RouterRuler() {

    }

    /**
     * Double-checked creation. The unlocked test skips the lock once the instance exists. The
     * second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static RouterRuler getInstance() {
        if (sRouterRuler == null) {
            synchronized (RouterRuler.class) {
                if (sRouterRuler == null) {
                    sRouterRuler = new RouterRuler();
                }
            }
        }
        return sRouterRuler;
    }

    /**
     * Asks ARouter to build whatever the route at url registers and casts the result to an
     * androidx Fragment. A route that yields any other type throws ClassCastException here, while
     * a null result passes through the cast as null.
     */
    public Fragment getFragmentByUrl(String url){
        return (Fragment) ARouter.getInstance().build(url).navigation();
    }

    public void startWelcomeActivity(Context context) {
        // isFinish is true, so a calling Activity closes once the welcome page is reached and Back
        // does not return to it. The login and home starters below do the same.
        startActivity(context, ROUTER_PATH_WELCOME_ACTIVITY, null,true);
    }

    /**
     * The chosen value comes back to activity's onActivityResult under requestCode. The caller
     * stays open.
     */
    public void startSelectCountryRegionActivity(Activity activity, int requestCode, Bundle bundle) {
        startActivityForResult(activity, requestCode, ROUTER_PATH_COUNTRY_REGION_ACTIVITY, bundle,false);
    }

    public void startLoginActivity(Context context, Bundle bundle) {
        startActivity(context, ROUTER_PATH_LOGIN_ACTIVITY, bundle,true);
    }

    public void startHomeActivity(Context context) {
        startActivity(context, ROUTER_PATH_HOME_ACTIVITY, null,true);
    }

    public void startAddDeviceActivity(Context context, boolean isUserGuide) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserGuide", isUserGuide);
        startActivity(context, ROUTER_PATH_ADD_DEVICE_ACTIVITY, bundle,false);
    }

    public void startHoneycombActivity(Context context, TSProduct product) {
        Bundle bundle = new Bundle();
        // putParcelable requires TSProduct to be Parcelable. The page reads the product under
        // "product".
        bundle.putParcelable("product", product);
        startActivity(context, ROUTER_PATH_HONEYCOMB_ACTIVITY, bundle,false);
    }

    public void startHoneycombBindActivity(Context context, QRShareBean qr) {
        Bundle bundle = new Bundle();
        // The share bean travels under "qr", the same key startJHZXBindActivity uses.
        bundle.putParcelable("qr", qr);
        startActivity(context, ROUTER_PATH_HONEYCOMB_BIND_ACTIVITY, bundle,false);
    }

    /**
     * The receiving page reads the device id under "deviceId" and isRemove under "isAdd". Keep
     * these keys as they are.
     */
    public void startNetFirstActivity(Context context, String deviceId, boolean isRemove) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putBoolean("isAdd", isRemove);
        startActivity(context, ROUTER_PATH_NET_FIRST_ACTIVITY, bundle,false);
    }

    public void startNetBindFailActivity(Context context, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        startActivity(context, ROUTER_PATH_NET_BIND_FAIL_ACTIVITY, bundle,false);
    }

    public void startBluetoothResetActivity(Context context, String productId, String productCode, String device){
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("productCode", productCode);
        // The device argument is stored under "mac", not "device", and the reset page must read
        // that key.
        bundle.putString("mac", device);
        startActivity(context, ROUTER_PATH_NET_BLUETOOTH_RESET_ACTIVITY, bundle, false);
    }

    public void startMoreActivity(Context context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_MORE_ACTIVITY, bundle,false);
    }

    /**
     * Opens the same page as the two-argument overload and adds a "demo" flag.
     */
    public void startMoreActivity(Context context, String deviceId, Boolean demo) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        // demo must not be null: putBoolean takes a primitive, and unboxing a null Boolean throws
        // NullPointerException before any navigation.
        bundle.putBoolean("demo", demo);
        startActivity(context, ROUTER_PATH_MORE_ACTIVITY, bundle,false);
    }

    public void startGroupMoreActivity(Context context, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        startActivity(context, ROUTER_PATH_GROUP_MORE_ACTIVITY, bundle,false);
    }

    public void startGroupRGBCWDetailActivity(Context context, String abstractId, String identitySubDevice, String identityGroup) {
        Bundle bundle = new Bundle();
        bundle.putString("abstractId", abstractId);
        // The keys do not follow the parameter names. identitySubDevice is sent as "groupName" and
        // identityGroup as "id".
        bundle.putString("groupName", identitySubDevice);
        bundle.putString("id", identityGroup);
        startActivity(context, ROUTER_PATH_GROUP_GRBCW_DETAIL_ACTIVITY, bundle,false);
    }

    public void startFeedbackActivity(Context context) {
        startActivity(context, ROUTER_PATH_FEEDBACK_ACTIVITY, null,false);
    }

    /**
     * 启动用户手册
     * @param context 上下文实例
     */
    public void startUserGuideActivity(Context context, TSProduct product) {
        Bundle bundle = new Bundle();
        // Uses the same "product" key as startHoneycombActivity and the product overload of
        // startScanQRActivity.
        bundle.putParcelable("product", product);
        startActivity(context, ROUTER_PATH_USER_GUIDE_ACTIVITY, bundle,false);
    }

    public void startScanQRActivity(Context context) {
        // Sends an empty Bundle, so no "product" key is present, unlike the overload below.
        Bundle bundle = new Bundle();
        startActivity(context, ROUTER_PATH_SCAN_QR_ACTIVITY, bundle,false);
    }

    public void startScanQRActivity(Context context, TSProduct product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        startActivity(context, ROUTER_PATH_SCAN_QR_ACTIVITY, bundle,false);
    }

    /**
     * Each argument is optional, and a null leaves its key out of the Bundle entirely. For
     * example, tips null, code 3 and deviceName "Lamp" give a Bundle holding only "code"=3 and
     * "title"="Lamp".
     */
    public void startScanFailActivity(Context context, String tips, Integer code, String deviceName) {
        Bundle bundle = new Bundle();
        if (tips != null) {
            bundle.putString("tips", tips);
        }

        // code is a boxed Integer so that null can mean no code. The check also guards the
        // unboxing inside putInt.
        if (code != null) {
            bundle.putInt("code", code);
        }

        if (deviceName != null) {
            bundle.putString("title", deviceName);
        }

        startActivity(context, ROUTER_PATH_SCAN_FAIL_ACTIVITY, bundle,false);
    }

    /**
     * The caller builds the whole Bundle. The result returns to activity under requestCode.
     */
    public void startCommonWebPageActivity(Activity activity, int requestCode, Bundle bundle) {
        startActivityForResult(activity, requestCode, ROUTER_PATH_COMMON_WEB_ACTIVITY, bundle,false);
    }

    public void startMessageCenterActivity(Context context) {
        startActivity(context, ROUTER_PATH_MESSAGE_CENTER_ACTIVITY, null,false);
    }


    public void startDeviceRGBDetailActivity(Context context, TSDevice device, boolean demo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        // demo is stored under "shared". The human body sensor, gateway, curtain, splice lamp and
        // RGBIC starters use that same key for it.
        bundle.putBoolean("shared", demo);
        startActivity(context, ROUTER_PATH_DEVICE_GRBCW_DETAIL_ACTIVITY, bundle, false);
    }

    public void startRGBICCWDeviceDetailActivity(Context context, TSDevice device, boolean demo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putBoolean("shared", demo);
        startActivity(context, ROUTER_PATH_RGBICCW_DEVICE_DETAIL_ACTIVITY, bundle, false);
    }

    /**
     * Unlike the neighbouring device starters, this one sends only the id under "deviceId", with
     * no device object and no "shared" flag.
     */
    public void startCenterDeviceDetailActivity(Context context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_CENTER_CONTROL_ACTIVITY, bundle, false);
    }

    public void startHumanBodySensorActivity(Context context, TSDevice device, boolean demo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putBoolean("shared", demo);
        startActivity(context,  ROUTER_PATH_DEVICE_HUMAN_BODY_SENSOR_ACTIVITY, bundle, false);
    }

    public void startGatewayActivity(Context context, TSDevice device, boolean demo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putBoolean("shared", demo);
        startActivity(context,  ROUTER_PATH_DEVICE_GATEWAY_ACTIVITY, bundle, false);
    }

    public void startCurtainActivity(Context context, TSDevice device, boolean demo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putBoolean("shared", demo);
        startActivity(context,  ROUTER_PATH_DEVICE_CURTAIN_ACTIVITY, bundle, false);
    }

    public void startSpliceLampActivity(Context context, TSDevice device, boolean demo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putBoolean("shared", demo);
        startActivity(context, ROUTER_PATH_SPLICE_DEVICE_DETAIL_ACTIVITY, bundle, false);
    }


    public void startGroupDetailActivity(Context context, String groupId, String abstractId) {
        Bundle bundle = new Bundle();
        // Opens the same detail page as startDeviceRGBDetailActivity, but with "isDevice" false
        // and group ids in place of a "device" Parcelable.
        bundle.putBoolean("isDevice", false);
        bundle.putString("groupId",groupId);
        bundle.putString("abstractId",abstractId);
        startActivity(context, ROUTER_PATH_DEVICE_GRBCW_DETAIL_ACTIVITY, bundle, false);
    }

    public void startFamilyManagementActivity(Context context){
        startActivity(context,ROUTER_PATH_FAMILY_MANAGEMENT_ACTIVITY,null,false);
    }

    public void startRoomManagementActivity(Activity activity, TSFamily family){
        Bundle bundle = new Bundle();
        bundle.putParcelable("family",family);
        startActivity(activity,ROUTER_PATH_ROOM_MANAGEMENT_ACTIVITY,bundle,false);
    }

    public void startEditDeviceNameActivity(Activity activity,int requestCode,Bundle bundle){
        // Goes through startActivity with isFinish true, so activity closes once the edit page is
        // reached.
        startActivity(activity, ROUTER_EDIT_DEVICE_NAME_ACTIVITY, bundle,true);
    }

    public void startNewAddRoomActivity(Context context,TSFamily family){
        Bundle bundle = new Bundle();
        bundle.putParcelable("family",family);
        startActivity(context,ROUTER_PATH_NEW_ADD_ROOM_ACTIVITY,bundle,false);
    }

    public void startNewRoomSettingActivity(Activity activity,TSFamily family,TSFamilyRoom room){
        Bundle bundle = new Bundle();
        bundle.putParcelable("family",family);
        // Both family and room go in as Parcelables under "family" and "room".
        bundle.putParcelable("room",room);
        startActivity(activity,ROUTER_PATH_NEW_ROOM_SETTING_ACTIVITY,bundle,false);
    }

    public void startRoomDeviceListActivity(Context context,TSFamilyRoom room){
        Bundle bundle = new Bundle();
        bundle.putParcelable("room",room);
        startActivity(context,ROUTER_PATH_ROOM_DEVICE_LIST_ACTIVITY,bundle,false);
    }

    public void startAddGroupActivity(Context context){
        startActivity(context, ROUTER_PATH_ADD_GROUP_ACTIVITY,null,false);
    }

    public void startMoveToRoomActivity(Context context, List<String> ids){
        Bundle bundle = new Bundle();
        // The cast only changes the static type. An ArrayList passes, while a List whose class is
        // not Serializable throws ClassCastException here.
        bundle.putSerializable("deviceIds", (Serializable) ids);
        startActivity(context, ROUTER_PATH_MOVE_TO_ROOM_ACTIVITY, bundle,false);
    }

    public void startFamilyLocationActivity(Context context, TSFamily tsFamily){
        Bundle bundle = new Bundle();
        bundle.putParcelable("family",tsFamily);
        startActivity(context,ROUTER_PATH_FAMILY_LOCATION_ACTIVITY,bundle,false);
    }

    public void startTimingActivity(Activity activity, int requestCode, Bundle bundle){
        // The timing page's result returns to activity's onActivityResult under requestCode.
        startActivityForResult(activity, requestCode,ROUTER_PATH_TIMING_ACTIVITY,bundle,false);
    }

    /**
     * 当前设备的定时列表
     * @param context 上下文实例
     * @param deviceId 设备id
     * @param productId 产品id
     * @param demo 是否为demo模式
     */
    public void startTimingListActivity(Context context, String deviceId, String productId, Boolean demo) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("productId", productId);
        // demo must not be null, for the same unboxing reason as in startMoreActivity.
        bundle.putBoolean("demo", demo);
        startActivity(context, ROUTER_PATH_TIMING_LIST_ACTIVITY, bundle, false);
    }


    /**
     * 根据给定产品id动态生成设备控制界面
     * @param context 上下文参数
     * @param productId 产品id
     * @param productName 产品名称
     */
    public void startDynamicDeviceActivity(Context context, String productId, String productName) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        startActivity(context, ROUTER_PATH_DYNAMIC_DEVICE_ACTIVITY, bundle, false);
    }

    /**
     * 虚拟设备
     * @param context 上下文实例
     */
    public void startVirtualDeviceActivity(Context context) {
        startActivity(context, ROUTER_PATH_VIRTUAL_DEVICE_ACTIVITY, null, false);
    }

    /**
     * 报修列表页面
     * @param context 上下文实例
     */
    public void startRepairListActivity(Context context) {
        startActivity(context, ROUTER_PATH_REPAIR_LIST_ACTIVITY, null, false);
    }


    // 公共开启协议
    public void startActivity (Context context, String path, Bundle bundle,boolean isFinish){
        // navigation(context, callback) starts the page from context. The callback is where
        // isFinish takes effect.
        ARouter.getInstance().build(path).with(bundle).navigation(context, new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {

            }

            // Empty: a path with no registered route ends here, without closing the caller or
            // reporting anything.
            @Override
            public void onLost(Postcard postcard) {

            }

            @Override
            public void onArrival(Postcard postcard) {

                // Only a Context that is an Activity can be finished. With an Application or
                // Service context, or with isFinish false, the caller stays open. Finishing waits
                // for arrival, so a navigation that is lost or interrupted never closes the
                // caller.
                if (isFinish)
                    if (context != null && context instanceof Activity) {
                        ((Activity) context).finish();
                    }
            }

            // Empty: a navigation stopped by an ARouter interceptor ends here with the caller
            // still open.
            @Override
            public void onInterrupt(Postcard postcard) {

            }
        });
    }

    /**
     * Same as startActivity, except that navigation(activity, requestCode, ...) starts the page
     * for a result, so activity's onActivityResult later receives requestCode. Every caller in
     * this class passes isFinish false, which keeps activity alive to get that result.
     */
    public void startActivityForResult(Activity activity, int requestCode, String path, Bundle bundle,boolean isFinish){
        ARouter.getInstance().build(path).with(bundle).navigation(activity, requestCode, new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {

            }

            @Override
            public void onLost(Postcard postcard) {

            }

            @Override
            public void onArrival(Postcard postcard) {
                if (isFinish)
                    if (activity != null && activity instanceof Activity) {
                        activity.finish();
                    }
            }

            @Override
            public void onInterrupt(Postcard postcard) {

            }
        });
    }





    /**
     * The caller's Bundle is passed on unchanged. The path constant is declared at the end of the
     * class, which Java allows for static fields.
     */
    public void startDeviceDetailsActivity(Context context, Bundle bundle) {
        startActivity(context, ROUTER_DEVICE_DETAILS_ACTIVITY, bundle, false);
    }

    public void startJHZXBindActivity(Context context, QRShareBean qr) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("qr", qr);
        // Sends the same "qr" key as startHoneycombBindActivity, but passes isFinish true, so the
        // calling Activity closes when the bind page is reached.
        startActivity(context, ROUTER_PATH_JHZX_BIND_ACTIVITY, bundle, true);
    }



    /**
     * Both paths are in the device_list group, so init's device_list registration covers them.
     */
    public final static String ROUTER_DEVICE_DETAILS_ACTIVITY = "/device_list/DeviceDetailsActivity";
    public static final String ROUTER_PATH_JHZX_BIND_ACTIVITY = "/device_list/JHZXBindActivity";

}
