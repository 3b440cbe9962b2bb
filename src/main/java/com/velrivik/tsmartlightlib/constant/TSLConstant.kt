/*
 * Holds one string key constant used by the light library.
 */
package com.velrivik.tsmartlightlib.constant

object TSLConstant {
    const val SP_URL_LIGHT = "com.bridedex.core.SP_URL_LIGHT"
}
