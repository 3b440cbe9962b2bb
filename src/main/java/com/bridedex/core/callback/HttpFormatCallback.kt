/*
 * Base for callbacks that turn a response's data field into one object of the subclass's type
 * argument. That type is read by reflection when the callback is built, so it must be created as a
 * subclass with a concrete argument. A success status is parsed with Gson. A no-content status
 * yields a fresh default instance, and any other status goes to onFail with the server's message
 * and status. JSON, reflection and Gson errors are logged and reported through onFail with the
 * exception code.
 */
package com.bridedex.core.callback

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.internal.`$Gson$Types`.canonicalize
import com.bridedex.core.constant.TSErrorCode
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.callback.HttpCallback
import com.bridedex.core.utils.TSLogger
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class HttpFormatCallback<T> : HttpCallback {
    private val gson: Gson = GsonBuilder().create()
    /**
     * Resolved once per instance. A subclass with no type argument throws here during
     * construction.
     */
    private val mType: Type = getSuperclassTypeParameter(javaClass)
    private fun getSuperclassTypeParameter(subclass: Class<*>): Type {
        val superclass = subclass.genericSuperclass
        if (superclass is Class<*>) {
            throw RuntimeException("Missing type parameter.")
        }
        val parameterized = superclass as ParameterizedType
        return canonicalize(parameterized.actualTypeArguments[0])!!
    }

    abstract fun onSuccess(action: IHttpAction, data: T?)

    override fun onFormatData(action: IHttpAction, data: String?) {
        try {
            val jsonObject = if (data != null) JSONObject(data) else JSONObject()
            val status = jsonObject.optInt("status", TSErrorCode.FAIL.code)
            val jsonData = jsonObject.optString("data")
            val parseData = if (jsonData.isEmpty() || jsonData == "null") null else jsonData
            val msg = jsonObject.optString("message")

            if (status == TSErrorCode.SUCCESS.code) {
                // For String, the raw data text is passed through unparsed, and it is null when
                // the field is missing or JSON null.
                if (mType.toString() == String::class.java.toString()) {
                    onSuccess(action, parseData as T)
                } else {
                    var data2: T = gson.fromJson(parseData, mType)
                    // Gson gives null for null input. A plain class type then gets an instance
                    // from its no-argument constructor, while a generic type such as List<Foo>
                    // stays null. A class without that constructor throws a reflective exception,
                    // which ends in onFail.
                    if (data2 == null) {
                        data2 = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0].run {
                            if (this is Class<*>) {
                                newInstance()
                            } else {
                                null
                            }
                        } as T
                    }

                    onSuccess(action, data2)
                }
            } else if (status == TSErrorCode.NOT_CONTENT.code) {
                onSuccess(action, (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0].run {
                    if (this is Class<*>) {
                        newInstance()
                    } else {
                        null
                    }
                } as T)
            } else {
                onFail(action, msg, status)
            }
        } catch (e: JSONException) {
            TSLogger.e(e.toString())
            onFail(action, e.toString(), TSErrorCode.EXCEPTION.code)
        } catch (e: ReflectiveOperationException) {
            TSLogger.e(e.toString())
            onFail(action, e.toString(), TSErrorCode.EXCEPTION.code)
        } catch (e: JsonParseException) {
            TSLogger.e(e.toString())
            onFail(action, e.toString(), TSErrorCode.EXCEPTION.code)
        }
    }
}
