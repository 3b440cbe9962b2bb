package com.bridedex.passage.mqtt.entity

/**
 * Each method string must match the "method" field of an incoming response exactly, because
 * BrideDexAppMqtt.onMqttReceive dispatches on it. Renaming one changes routing.
 */
enum class MqttMethod constructor(var method: String) {

    /**
     * 设备控制
     */
    COMMAND("command"),

    /**
     * 配网
     */
    BIND("bind"),

    /**
     * 同步网络零点
     */
    SYNC_TIME("syncTime"),
    /**
     * 动态区域
     */
    AREA("area"),
    /**
     * 升级
     */
    UPGRADE_PROGRESS("upgradeProgress"),
    /**
     * 定时器
     */
    APPOINTMENT("appointment"),
    /**
     * 版本
     */
    VERSION("version"),
    /**
     * 扫码登陆
     */
    LOGIN_SCAN("loginScan"),

    /**
     * 扫地机路径刷新
     */
    PATH("path"),

    /**
     * 扫地机地图刷新
     */
    TOTAL_MAP("totalMap"),

    /**
     * 设备在线状态
     */
    ONLINE("online"),

    /**
     * 添加子设备 事件
     */
    ADD_CHILD_DEVICE_EVENT("childDeviceInNetworkEvent"),

    /**
     * 删除子设备 事件
     */
    DEL_CHILD_DEVICE_EVENT("childDeviceOutNetworkEvent")

}
