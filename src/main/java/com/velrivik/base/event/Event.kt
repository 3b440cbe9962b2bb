/*
 * A mutable message object carrying an integer type, normally one of the companion constants, plus
 * a text content; it is built either empty or with a type.
 */
package com.velrivik.base.event

class Event {
    companion object {
        const val TYPE_REFRESH_DEVICE_LIST = 0
        const val TYPE_REFRESH_NAME = 1
        const val TYPE_REFRESH_SCENE_LIST = 2
        const val TYPE_REFRESH_DEVICE_NAME = 3
        const val TYPE_REFRESH_HeadImage = 4
        const val TYPE_CLEAR_DEVICE_LIST = 5
        const val TYPE_CLEAR_SCENE_LIST = 6
        const val TYPE_DELETE_DEVICE = 7
        const val TYPE_REFRESH_USER_INFO = 8
        const val TYPE_UPDATE_POINT = 9
        const val TYPE_REFRESH_POINT = 10
        const val TYPE_REFRESH_POINT2 = 11
        const val TYPE_BLE_STATE_CHANGE = 16
        const val TYPE_BLE_CONNECT_CHANGE = 17
        const val TYPE_CAMERA_REFRESH_LIST = 18
        const val TYPE_UPDATE_MY_COLOR = 19
        const val TYPE_DELETE_SHARE_DEVICE = 20
        const val TYPE_CAMERA_CONNECT_STATE = 21
        const val TYPE_CAMERA_RECONNECT = 22

        /**
         * The login and logout types sit at 100 and 101, apart from the 0–22 range above.
         */
        const val TYPE_LOGGED_GET_DATA = 100
        const val TYPE_LOGOUT_CLEAR_DATA = 101
    }

    /**
     * Stays -1 when the no-argument constructor is used, a value that matches none of the
     * constants.
     */
    var type = -1
    var content = ""

    constructor()
    constructor(type: Int) {
        this.type = type
    }
}
