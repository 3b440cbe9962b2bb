/*
 * Declares the generic HTTP calls that Retrofit implements. Each method takes the full URL, a
 * header map, its parameters or body, and a tag string. Each returns an unstarted Call of the raw
 * response body, so parsing stays with the caller.
 */
package com.bridedex.core.https.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Tag
import retrofit2.http.Url

/**
 * Retrofit接口服务：每个请求都带完整的 Url、Header、参数和标识
 */
interface Api {
    @GET
    fun get(@Url url: String, @HeaderMap heads: Map<String, String>,
            @QueryMap params: Map<String, @JvmSuppressWildcards Any>, @Tag tag: String): Call<ResponseBody>

    @POST
    fun post(@Url url: String, @HeaderMap heads: Map<String, String>,
             @Body body: RequestBody, @Tag tag: String): Call<ResponseBody>

    /**
     * Sends params as a form-encoded body instead of a query string.
     */
    @FormUrlEncoded
    @POST
    fun postForm(@Url url: String, @HeaderMap heads: Map<String, String>,
                 @FieldMap params: Map<String, @JvmSuppressWildcards Any>, @Tag tag: String): Call<ResponseBody>

    @PUT
    fun put(@Url url: String, @HeaderMap heads: Map<String, String>,
            @Body body: RequestBody, @Tag tag: String): Call<ResponseBody>

    @FormUrlEncoded
    @PUT
    fun putForm(@Url url: String, @HeaderMap heads: Map<String, String>,
                @FieldMap params: Map<String, @JvmSuppressWildcards Any>, @Tag tag: String): Call<ResponseBody>

    /**
     * DELETE with its params in the query string and no body.
     */
    @HTTP(method = "DELETE")
    fun delete(@Url url: String, @HeaderMap heads: Map<String, String>,
               @QueryMap params: Map<String, @JvmSuppressWildcards Any>, @Tag tag: String): Call<ResponseBody>

    @POST
    fun upload(@Url url: String, @HeaderMap heads: Map<String, String>,
               @Body body: MultipartBody, @Tag tag: String): Call<ResponseBody>

    @Streaming
    @GET
    fun download(@Url url: String, @HeaderMap heads: Map<String, String>,
                 @QueryMap params: Map<String, @JvmSuppressWildcards Any>, @Tag tag: String): Call<ResponseBody>
}
