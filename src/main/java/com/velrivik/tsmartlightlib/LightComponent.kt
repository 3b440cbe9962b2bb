/*
 * Holds component identifiers as 32-character hex strings, one constant for each light or device
 * kind.
 */
package com.velrivik.tsmartlightlib

object LightComponent {
    /**
     * CW, GROUP_CW and GROUP_RGBCW hold the same value. A comparison against them cannot tell them
     * apart, and in a when, the first listed branch matches.
     */
    const val CW = "f8d317a7d1fa11ed9f1b005056b95f9f"

    const val GROUP_CW = "f8d317a7d1fa11ed9f1b005056b95f9f"

    const val GROUP_RGBCW = "f8d317a7d1fa11ed9f1b005056b95f9f"

    const val RGB = "92c3bf28be1611ed9f1b005056b95f9f"

    const val RGBCW = "7b064a8468767e12f6217f77969de3b5"

    const val RGBICW = "4ebfcda4bedf11ed9f1b005056b95f9f"

    const val RGBICCW = "18648fb9be1411ed9f1b005056b95f9f"

    const val RGBIC = "186e05a91f7921673729728a58017623"

    const val RGBCW_MESH = "5aaa7078eae911ed9f1b005056b95f9f"

    const val SPLICE_LAMP = "d6a6739efba911ed86d7005056b95f9f"

    const val Gateway = "540fc0cdeae911ed9f1b005056b95f9f" //网关

    const val SmartMiniPad1 = "0dc4f1e9eaec11ed9f1b005056b95f9f"

    const val LifebeingDetectionSensor = "0455ea53eaec11ed9f1b005056b95f9f"//人体存在传感器

    const val Curtain = "e613bc1beaeb11ed9f1b005056b95f9f" //窗帘
}
