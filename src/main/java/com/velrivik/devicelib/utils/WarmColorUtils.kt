/*
 * Holds two fixed gradients of opaque colours, data1 and data2. Each runs from an orange tone
 * through near-white to a light blue. getData picks one of them by comparing a product id with two
 * string resources. Both lists are built once, when the object is first used, and every call
 * returns one of these same read-only list instances.
 */
package com.velrivik.devicelib.utils

import android.content.Context
import android.graphics.Color
import com.velrivik.devicelib.R

/**
 * @description 色温的颜色集合
 */
object WarmColorUtils {
    /**
     * Each entry is Color.argb(alpha, red, green, blue) packed into one Int as 0xAARRGGBB, with
     * alpha 255 throughout. Example: the first entry (255, 128, 20) packs to 0xFFFF8014, which is
     * -32748 as a signed Int. Along the list, red holds at 255 while green and blue climb to (246,
     * 243). Red then falls to 170, blue reaches 255 and stays there, and green eases back to 190.
     * Index 0 is the warmest colour, and nothing here checks bounds, so callers must keep indices
     * within the list size.
     */
    val data1 = listOf(
        Color.argb(
            255,
            255,
            128,
            20
        ), Color.argb(
            255,
            255,
            136,
            33
        ), Color.argb(255, 255, 142, 46), Color.argb(
            255,
            255,
            148,
            59
        ), Color.argb(255, 255, 154, 72), Color.argb(
            255,
            255,
            159,
            79
        ), Color.argb(255, 255, 164, 86), Color.argb(
            255,
            255,
            169,
            91
        ), Color.argb(255, 255, 173, 98), Color.argb(
            255,
            255,
            178,
            106
        ), Color.argb(255, 255, 181, 112), Color.argb(
            255,
            255,
            184,
            118
        ), Color.argb(255, 255, 188, 123), Color.argb(
            255,
            255,
            191,
            129
        ), Color.argb(255, 255, 194, 135), Color.argb(
            255,
            255,
            197,
            141
        ), Color.argb(255, 255, 200, 147), Color.argb(
            255,
            255,
            202,
            152
        ), Color.argb(255, 255, 205, 157), Color.argb(
            255,
            255,
            208,
            162
        ), Color.argb(255, 255, 211, 167), Color.argb(
            255,
            255,
            214,
            172
        ), Color.argb(255, 255, 216, 178), Color.argb(
            255,
            255,
            217,
            182
        ), Color.argb(255, 255, 219, 187), Color.argb(
            255,
            255,
            220,
            192
        ), Color.argb(255, 255, 222, 196), Color.argb(
            255,
            255,
            224,
            200
        ), Color.argb(255, 255, 226, 204), Color.argb(
            255,
            255,
            229,
            208
        ), Color.argb(255, 255, 231, 212), Color.argb(
            255,
            255,
            233,
            216
        ), Color.argb(255, 255, 236, 220), Color.argb(
            255,
            255,
            237,
            223
        ), Color.argb(255, 255, 239, 227), Color.argb(
            255,
            255,
            240,
            230
        ), Color.argb(
            255,
            255,
            241,
            233
        ), Color.argb(255, 255, 243, 237), Color.argb(255, 255, 244, 240), Color.argb(
            255,
            255,
            246,
            243
        ), Color.argb(255, 253, 246, 244), Color.argb(255, 252, 246, 246), Color.argb(
            255,
            250,
            246,
            248
        ), Color.argb(255, 248, 246, 250), Color.argb(255, 247, 246, 251), Color.argb(
            255,
            246,
            246,
            252
        ), Color.argb(255, 245, 246, 254), Color.argb(255, 244, 246, 255), Color.argb(
            255,
            239,
            243,
            255
        ), Color.argb(255, 234, 240, 255), Color.argb(255, 224, 230, 255), Color.argb(
            255,
            218,
            226,
            255
        ), Color.argb(255, 216, 218, 255), Color.argb(255, 212, 213, 255), Color.argb(
            255,
            204,
            207,
            255
        ), Color.argb(255, 199, 203, 255), Color.argb(255, 194, 200, 255), Color.argb(
            255,
            189,
            198,
            255
        ), Color.argb(255, 184, 197, 255), Color.argb(255, 181, 196, 255), Color.argb(
            255,
            177,
            195,
            255
        ), Color.argb(255, 175, 193, 255), Color.argb(255, 173, 192, 255), Color.argb(
            255,
            172,
            191,
            255
        ), Color.argb(255, 170, 190, 255)
    )

    /**
     * Same packing as data1, but a different table. It starts at (255, 138, 30) and keeps red at
     * 255 up to (255, 246, 255). It then lowers red and green to end at (190, 207, 255). The same
     * index therefore yields a different colour here than in data1.
     */
    val data2 = listOf(
        Color.argb(
            255,
            255,
            138,
            30
        ), Color.argb(255, 255, 141, 49), Color.argb(255, 255, 146, 68), Color.argb(
            255,
            255,
            151,
            81
        ), Color.argb(255, 255, 156, 96), Color.argb(255, 255, 159, 106), Color.argb(
            255,
            255,
            162,
            115
        ), Color.argb(
            255,
            255,
            165,
            123
        ), Color.argb(255, 255, 168, 129), Color.argb(255, 255, 172, 134), Color.argb(
            255,
            255,
            175,
            141
        ), Color.argb(255, 255, 178, 146), Color.argb(255, 255, 182, 150), Color.argb(
            255,
            255,
            184,
            155
        ), Color.argb(255, 255, 186, 159), Color.argb(255, 255, 189, 162), Color.argb(
            255,
            255,
            191,
            164
        ), Color.argb(255, 255, 194, 166), Color.argb(255, 255, 196, 171), Color.argb(
            255,
            255,
            198,
            175
        ), Color.argb(255, 255, 201, 178), Color.argb(255, 255, 203, 181), Color.argb(
            255,
            255,
            206,
            184
        ), Color.argb(
            255,
            255,
            207,
            188
        ), Color.argb(255, 255, 208, 191), Color.argb(255, 255, 210, 194), Color.argb(
            255,
            255,
            212,
            197
        ), Color.argb(255, 255, 214, 198), Color.argb(255, 255, 216, 202), Color.argb(
            255,
            255,
            218,
            204
        ), Color.argb(255, 255, 220, 206), Color.argb(255, 255, 223, 208), Color.argb(
            255,
            255,
            226,
            210
        ), Color.argb(255, 255, 227, 214), Color.argb(255, 255, 228, 217), Color.argb(
            255,
            255,
            229,
            220
        ), Color.argb(255, 255, 230, 222), Color.argb(255, 255, 232, 224), Color.argb(
            255,
            255,
            234,
            226
        ), Color.argb(255, 255, 236, 228), Color.argb(255, 255, 237, 232), Color.argb(
            255,
            255,
            238,
            235
        ), Color.argb(255, 255, 239, 237), Color.argb(255, 255, 240, 239), Color.argb(
            255,
            255,
            241,
            241
        ), Color.argb(255, 255, 242, 243), Color.argb(255, 255, 243, 245), Color.argb(
            255,
            255,
            244,
            246
        ), Color.argb(255, 255, 245, 251), Color.argb(255, 255, 246, 255), Color.argb(
            255,
            249,
            240,
            255
        ), Color.argb(255, 243, 238, 255), Color.argb(255, 234, 236, 255), Color.argb(
            255,
            231,
            232,
            255
        ), Color.argb(255, 223, 230, 255), Color.argb(255, 218, 225, 255), Color.argb(
            255,
            212,
            218,
            255
        ), Color.argb(255, 208, 216, 255), Color.argb(255, 205, 213, 255), Color.argb(
            255,
            201,
            212,
            255
        ), Color.argb(255, 199, 210, 255), Color.argb(255, 196, 209, 255), Color.argb(
            255,
            193,
            208,
            255
        ), Color.argb(255, 191, 207, 255), Color.argb(255, 190, 207, 255)
    )

    /**
     * The when branches compare productId with each resource text by equality, in order, so the
     * permanent_outdoor_lights text is checked first and would win if both resources held the same
     * text. Each call resolves the strings through the given Context, so the match follows that
     * Context's resource configuration.
     */
    fun getData(context: Context, productId: String): List<Int> {
        return when (productId) {
            context.getString(R.string.permanent_outdoor_lights) -> {
                data1
            }

            // Only an exact match with the smart_floor_lamp2 text selects data2.
            context.getString(R.string.smart_floor_lamp2) -> {
                data2
            }

            else -> {
                // Any other id falls back to data1, so getData never returns null or an empty
                // list.
                data1
            }
        }
    }
}
