/*
 * Builds a fresh Gson on each call whose serialization and deserialization both skip any class
 * that is java.lang.reflect.Field or Method, so values of those types are left out.
 */
package com.bridedex.core.utils

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Field
import java.lang.reflect.Method

object GsonUtils {
    @JvmStatic
    fun builder(): Gson {
        val exclusion = object : ExclusionStrategy {
            // No field is excluded by its own attributes; exclusion happens only by class.
            override fun shouldSkipField(fieldAttributes: FieldAttributes): Boolean {
                return false
            }

            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return clazz == Field::class.java || clazz == Method::class.java
            }
        }
        val gson: Gson = GsonBuilder().addSerializationExclusionStrategy(exclusion)
            .addDeserializationExclusionStrategy(exclusion)
            .create()
        return gson
    }
}
