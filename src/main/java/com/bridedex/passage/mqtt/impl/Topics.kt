/*
 * Topic suffixes, each starting with a slash, plus a default QoS of 0.
 */
package com.bridedex.passage.mqtt.impl

object Topics {
    const val BUSINESS_RESPONSE_V2 = "/business/response/v2"
    const val DOWNLOAD_POINT_DATA = "/download/point/data"
    const val QOS_DEFAULT = 0
}
