package com.velrivik.tsmartlightlib.entity

/**
 * Class:
 *      The oneClickGo command instance.
 */
class OneClickGoBean {
    /**
     * Not Parcelable, unlike the other beans here. Fields start null or zero.
     */
    var actionName: String? = null
    var actionType: Int = 0
    var id: String? = null
    var deviceCmdList: MutableList<DeviceCmdBean>? = null
}
