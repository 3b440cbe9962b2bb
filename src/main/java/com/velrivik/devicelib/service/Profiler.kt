/*
 * Counts calls in windows of just over one second and logs the rate; the first window starts on
 * the first call. The hash variant also tallies calls per hash and logs any hash seen more than
 * once in a window.
 */
package com.velrivik.devicelib.service

import android.util.Log

class Profiler(val tag: String) {

    private var count = 0L
    private var time = 0L

    val TAG = javaClass.simpleName

    private val hashes: HashMap<Int, Int> = HashMap()

    fun next() {
        if (time == 0L) time = System.currentTimeMillis()

        if (System.currentTimeMillis() - time > 1000L) {
            time = System.currentTimeMillis()
            Log.d(TAG, "===$tag: ${count}/1000ms")
            // The call that closes the window is not counted, and the next window starts from
            // zero.
            count = 0L
        } else {
            count++
        }
    }

    fun next(hash: Int) {
        if (time == 0L) time = System.currentTimeMillis()
        // Per-hash tally for the current window, cleared when the window closes.
        hashes[hash] = (hashes[hash] ?: 0) + 1

        if (System.currentTimeMillis() - time > 1000L) {
            time = System.currentTimeMillis()
            for ((_, v) in hashes) {
                if (v > 1) Log.d(TAG, "===$tag: $v")
            }
            Log.d(TAG, "===$tag: ${count}/1000ms")
            count = 0L
            hashes.clear()
        } else {
            count++
        }
    }
}
