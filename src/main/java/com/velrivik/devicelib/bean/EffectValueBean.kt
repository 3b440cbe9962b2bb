/*
 * Pairs an effect name with its integer value.
 */
package com.velrivik.devicelib.bean

class EffectValueBean(var effectName: String, var effectValue: Int)
