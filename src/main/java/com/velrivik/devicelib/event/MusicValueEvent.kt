package com.velrivik.devicelib.event

/**
 * Posted only when hsv differs from the last one posted; rgb is the unscaled color.
 */
class MusicValueEvent(
    /**
     * hsv色彩值
     */
    val hsv: Int,
    /**
     * rgb 色彩值
     */
    val rgb: Int
)
