/*
 * Describes a List type whose single element type is the given class, for reflection-based code
 * that needs a generic type at runtime.
 */
package com.bridedex.core.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl<T>(private val wrapped: Class<T>): ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf<Type>(wrapped)
    }

    override fun getOwnerType(): Type {
        return java.util.List::class.java
    }

    override fun getRawType(): Type  {
        return java.util.List::class.java
    }
}
