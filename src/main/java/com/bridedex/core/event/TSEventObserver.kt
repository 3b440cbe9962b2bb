/*
 * Callback the bus invokes once for each delivered event of a type it registered for.
 */
package com.bridedex.core.event

interface TSEventObserver {
    fun onEvent(event: TSEvent)
}
