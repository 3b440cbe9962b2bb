/*
 * Reads and writes saved access-point Wi-Fi records through the shared DaoManager session. Records
 * can be looked up by SSID, listed with the newest SaveTime first, or stored by insert-or-replace.
 * getWifiInfoPwd builds on the SSID lookup and returns the password of the first match.
 */
package com.velrivik.base.utils;

import com.bridedex.tcp.tcp.db.DaoManager;
import com.bridedex.tcp.tcp.entity.ApWifiInfo;
import com.bridedex.tcp.tcp.entity.ApWifiInfoDao;

import java.util.ArrayList;
import java.util.List;

public class ApWifiInfoUtils {

    //根据设备ssid获取
    public static List<ApWifiInfo> getApWifiInfoBySsid(String ssid) {
        return DaoManager.getInstance().getDaoSession().queryBuilder(ApWifiInfo.class)
                .where(ApWifiInfoDao.Properties.Ssid.eq(ssid))
                .list();
    }

    //存储
    public static void insertOrReplace(ApWifiInfo info) {
        if (info != null) {
            DaoManager.getInstance().getDaoSession().insertOrReplace(info);
        }
    }

    //获取保存的Ap热点密码
    public static String getWifiInfoPwd(String ssid){
        List<ApWifiInfo> list = getApWifiInfoBySsid(ssid);
        // When several records share the SSID, the first one the query returns wins. When there
        // are none, the result is an empty string.
        if (list.size() > 0) {
            return list.get(0).getPwd();
        } else {
            return "";
        }
    }


    public static List<ApWifiInfo> getAllApWifiInfo() {
        List<ApWifiInfo> apWifiInfos = null;
        try {
            apWifiInfos = DaoManager.getInstance().getDaoSession().queryBuilder(ApWifiInfo.class).orderDesc(ApWifiInfoDao.Properties.SaveTime).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed query is logged and turned into an empty list, so this method never returns
        // null.
        if (apWifiInfos == null) {
            return new ArrayList<>();
        }
        return apWifiInfos;
    }
}
