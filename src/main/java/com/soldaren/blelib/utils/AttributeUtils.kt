/*
 * Turns a numeric attribute index into its string key through a fixed lookup table. Callers pass
 * an index and get back either the key or null.
 */
package com.soldaren.blelib.utils

object AttributeUtils{

    /**
     * The indexes are sparse: 4, 10, 11, 107 and 28 through 100 have no entry. The table is
     * private and only read, so its contents stay as written here.
     */
    private val keyMap = hashMapOf(
            1 to "power_onoff",
            2 to "work_mode",
            3 to "microphone_sensitivity",
            5 to "general_timer",
            6 to "color_data",
            7 to "brightness",
            8 to "auto_color_switch",
            9 to "music_state",
            12 to "temp_value",
            13 to "pickup_equipment",
            14 to "gradient",
            15 to "color_segment",
            16 to "direction",
            17 to "music_mode",
            18 to "music_segment",
            19 to "color_match",
            20 to "DIY_effects",
            21 to "music_gradient",
            22 to "cloud_scence_id",
            23 to "diy_id",
            24 to "app_music_color",
            25 to "safe_switch",
            26 to "color_mode",
            27 to "single_point_data",

            101 to "device_reset",
            102 to "ic_number",
            103 to "ic_segment",
            104 to "wakeup",
            105 to "sleeping",
            106 to "vacation_mode",
            108 to "poweron_setting"
    )

    /**
     * A plain map lookup. For example, 7 gives "brightness", while 4 or 107 give null, so callers
     * must handle a missing key.
     */
    fun getKeyByIndex(index:Int):String?{
        return keyMap[index]
    }
}
