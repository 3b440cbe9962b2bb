package com.velrivik.base

/**
 * Result of an AMap or geocoder lookup.
 */
interface AMapHttpCallback<in T> {
    fun onSuccess(t: T?)

    fun onFailure(code: Int, msg: String)
}
