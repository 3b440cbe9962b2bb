/*
 * Contract for a string-keyed event bus: lifecycle calls, per-type observer registration and
 * posting.
 */
package com.bridedex.core.event

interface ITSEventBus {

    fun init()
    fun release()

    fun register(eventType: String, observer: TSEventObserver)
    fun unregister(observer: TSEventObserver)
    fun unregister(eventType: String, observer: TSEventObserver)
    fun unregisterAll()

    fun post(event: TSEvent)

}
