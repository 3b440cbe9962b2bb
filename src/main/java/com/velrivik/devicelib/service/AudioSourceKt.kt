/*
 * Sample rate in hertz and samples per emitted array.
 */
package com.velrivik.devicelib.service

const val RATE_HZ = 44100
const val SAMPLE_SIZE = 4096
