package com.bridedex.core.constant

/**
 * 线路类型
 *
 * Changing [value] rewrites the code for this constant everywhere, since each enum entry is a
 * single shared instance.
 */
enum class LineTypeEnum(var value: Int) {

    WIFI(0),
    HONEYCOMB(1),
    NB(2),
    ZIG_BEE(3),
    BLE(4),
    RF(5),
    BLUETOOTH(6),
    AGREEMENT_188(7),
    WIFI_BLUETOOTH_SIG_MESH(8),
    BLUETOOTH_SIG_MESH(9),
    WIFI_BLUETOOTH(10),
    WIFI_BLE_SIG_MESH(11),
    BLE_SIG_MESH(12);

}
