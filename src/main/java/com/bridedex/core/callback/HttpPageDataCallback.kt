/*
 * Base for callbacks that receive one page of a list. The data object's total and rows are read,
 * and rows is parsed with Gson into a list of the subclass's type argument. A no-content status,
 * missing rows or an empty list gives 0 and an empty list. Other statuses go to onFail, and JSON
 * or Gson errors become onFail with the exception code.
 */
package com.bridedex.core.callback

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.bridedex.core.constant.TSErrorCode
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.callback.HttpCallback
import com.bridedex.core.utils.ParameterizedTypeImpl
import com.bridedex.core.utils.TSLogger
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

abstract class HttpPageDataCallback<T> : HttpCallback {
    private val gson: Gson = GsonBuilder().create()
    abstract fun onSuccess(action: IHttpAction, totalCount: Int, data: List<T>)
    override fun onFormatData(action: IHttpAction, data: String?) {
        try {
            val jsonObject = if (data != null) JSONObject(data) else JSONObject()
            val status = jsonObject.optInt("status", TSErrorCode.FAIL.code)
            val pageData = jsonObject.optJSONObject("data") ?: JSONObject()
            val msg = jsonObject.optString("message")
            if (status == TSErrorCode.SUCCESS.code) {
                val total = pageData.optInt("total", 0)
                val rows = pageData.optString("rows")
                val parseData = if (rows.isEmpty() || rows == "null") null else rows
                // The type argument must be a plain class; a generic argument such as List<Foo>
                // fails this cast.
                val clazz = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
                val dataList: List<T>? = gson.fromJson(parseData, ParameterizedTypeImpl(clazz))
                // An empty page overrides the server's total. Example: total 57 with an empty rows
                // array reports 0.
                if (dataList.isNullOrEmpty()) {
                    onSuccess(action, 0, ArrayList())
                } else {
                    onSuccess(action, total, dataList)
                }
            } else if (status == TSErrorCode.NOT_CONTENT.code) {
                onSuccess(action, 0, ArrayList())
            } else {
                onFail(action, msg, status)
            }

        } catch (e: JSONException) {
            TSLogger.e(e.toString())
            onFail(action, e.toString(), TSErrorCode.EXCEPTION.code)
        } catch (e: JsonParseException) {
            TSLogger.e(e.toString())
            onFail(action, e.toString(), TSErrorCode.EXCEPTION.code)
        }
    }
}
