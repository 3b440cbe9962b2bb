/*
 * Holds one week number, whether it is selected, and an optional label.
 */
package com.velrivik.smartlib.bean

data class WeekBean(var week:Int,var select:Boolean,var weekStr:String = "")
