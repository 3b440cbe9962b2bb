/*
 * Turns Bluetooth adapter broadcasts into a yes/no callback. onReceive keeps only the state-change
 * action and maps the new state to onState(true) for on and onState(false) for off.
 */
package com.velrivik.base

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered for BluetoothAdapter.ACTION_STATE_CHANGED; tells the listener when Bluetooth has
 * turned on or off.
 */
class BlueToothStateReceiver : BroadcastReceiver() {

    private var listener: OnBlueToothStateListener? = null

    fun setOnBlueToothStateListener(listener: OnBlueToothStateListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
        // Intermediate states such as turning on or turning off, and a missing extra read as
        // ERROR, match no branch and are dropped.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_ON -> listener?.onState(true)
            BluetoothAdapter.STATE_OFF -> listener?.onState(false)
        }
    }

    interface OnBlueToothStateListener {
        fun onState(isOpen: Boolean)
    }
}
