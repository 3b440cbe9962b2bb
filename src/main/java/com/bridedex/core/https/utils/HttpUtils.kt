/*
 * Turns a parameter map into an OkHttp request body, either as a JSON document through one shared,
 * lazily created Gson or as a multipart form whose parts follow the map's value types.
 */
package com.bridedex.core.https.utils

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.net.URLEncoder

internal object HttpUtils {
    private val gson: Gson by lazy { Gson() }

    fun toRequestBody(params: Map<String, Any>): RequestBody {
        val json = gson.toJson(params)
        return json.toRequestBody("application/json;charset=utf-8".toMediaType())
    }

    fun toMultipartBody(params: Map<String, Any>): MultipartBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in params) {
            // A list value becomes one part per element, all under the same key, so a key may
            // repeat; elements that are not files, null included, go in as their toString text.
            if (value is List<*>) {
                value.forEach { eachValue ->
                    if (eachValue is File) {
                        val requestBody = eachValue.asRequestBody("multipart/form-data".toMediaType())
                        // The file name is URL-encoded as UTF-8, so "a b.jpg" is sent as
                        // "a+b.jpg".
                        builder.addFormDataPart(key, URLEncoder.encode(eachValue.name, "UTF-8"), requestBody)
                    } else {
                        builder.addFormDataPart(key, eachValue.toString())
                    }
                }
            } else if (value is File) {
                val requestBody = value.asRequestBody("multipart/form-data".toMediaType())
                builder.addFormDataPart(key, URLEncoder.encode(value.name, "UTF-8"), requestBody)
            } else {
                builder.addFormDataPart(key, value.toString())
            }
        }
        return builder.build()
    }
}
