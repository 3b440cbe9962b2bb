package com.bridedex.core.https

/**
 * HTTP请求的Method
 */
enum class HttpMethod {

    /**
     * GET方式
     */
    GET,

    /**
     * POST Json方式
     */
    POST,

    /**
     * POST 表单方式
     */
    POST_FORM,

    /**
     * PUT方式
     */
    PUT,

    /**
     * PUT 表单方式
     */
    PUT_FORM,

    /**
     * DELETE方式
     */
    DELETE
}
