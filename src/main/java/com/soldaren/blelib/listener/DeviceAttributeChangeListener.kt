/*
 * Receives a map of TSAttribute values keyed by string after a device's attributes change.
 */
package com.soldaren.blelib.listener

import com.bridedex.core.entity.TSAttribute

interface DeviceAttributeChangeListener {
    fun onAttributeChange(attributeMap: Map<String, TSAttribute>)
}
