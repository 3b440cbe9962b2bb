/*
 * Detects a shake from the accelerometer: onStart registers this listener, each reading more than
 * 100 ms after the last sampled one is compared with the stored axes, and a large enough change
 * notifies the listener and calls onStop. onStop unregisters and zeroes the stored axes and time,
 * so after a restart the first sample is measured against zero.
 */
package com.velrivik.base.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * 描述： 摇一摇
 */
class ShakeHelper(context: Context) : SensorEventListener {
    private val mSensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Threshold for the scaled speed computed in onSensorChanged.
     */
    private val mSpeed = 3000
    /**
     * Minimum milliseconds between sampled readings, and also the divisor in the speed formula.
     */
    private val mInterval = 100
    private var mLastX = 0F
    private var mLastY = 0F
    private var mLastZ = 0F
    private val mSensor: Sensor
    private var mLastTime: Long = 0
    private var isStart = false
    private var mOnShakeHelperListener: OnShakeHelperListener? = null

    init {
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    fun onStart() {
        // The isStart flag keeps repeated onStart calls from registering the listener twice.
        if (!isStart) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME)
        }
        isStart = true
    }

    fun onStop() {
        if (isStart) {
            mSensorManager.unregisterListener(this)
        }
        mLastTime = 0
        mLastX = 0F
        mLastY = 0F
        mLastZ = 0F
        isStart = false
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }


    override fun onSensorChanged(event: SensorEvent) {
        val currentTime = System.currentTimeMillis()
        // Readings within mInterval of the last sampled one are dropped.
        if (currentTime - mLastTime > mInterval) {
            mLastTime = currentTime
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val deltaX = x - mLastX
            val deltaY = y - mLastY
            val deltaZ = z - mLastZ
            mLastX = x
            mLastY = y
            mLastZ = z
            // Magnitude of the change in acceleration; speed / 100 * 10000 >= 3000 reduces to
            // speed >= 30, a change of at least 30 m/s² between samples.
            val speed = Math.sqrt((deltaX * deltaX + deltaY * deltaY).toDouble() + deltaZ * deltaZ)
            if (speed / mInterval * 10000 >= mSpeed) {
                mOnShakeHelperListener?.onShake()
                // Stopping right after notifying gives one onShake per onStart; onStart must be
                // called again to detect another shake.
                onStop()
            }
        }
    }

    /**
     * Only one listener is held; a new one replaces the old.
     */
    fun setOnShakeHelperListener(listener: OnShakeHelperListener) {
        mOnShakeHelperListener = listener
    }

    interface OnShakeHelperListener {
        fun onShake()
    }
}
