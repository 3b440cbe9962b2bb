/*
 * Listener type accepted by ITSmartHome.subscribeFamilyObserver and
 * ITSmartHome.unsubscribeFamilyObserver; it receives a TSFamily.
 */
package com.bridedex.home.observer

import com.bridedex.home.entity.TSFamily

/**
 * @Description 家庭切换观察者
 */
interface TSFamilyObserver {
    fun responseFamily(family: TSFamily)
}
