/*
 * Names the field keys of a Kibana alarm report: the module, the network request's URL, status
 * code, error code and data, and the code, request id and message that an interface returns.
 */
package com.torvinor.support.constants

object KibanaAlarmKeys {
    /**
     * 模块编号
     */
    const val KEY_MODULE = "module"

    /**
     * 请求地址
     */
    const val KEY_URL = "network_url"

    /**
     * http状态码
     */
    const val KEY_HTTP_CODE = "network_status_code"

    /**
     * 网络请求internal错误码
     */
    const val KEY_ERROR_CODE = "network_error_code"

    /**
     * network data
     */
    const val KEY_RESPONSE_DATA = "network_data"
    /**
     * 接口返回code
     */
    const val KEY_TK_CODE = "tk_code"
    /**
     * 接口返回request id
     */
    const val KEY_TK_REQUEST_ID = "tk_request_id"
    /**
     * 接口返回的提示信息
     */
    const val KEY_TK_MESSAGE = "tk_message"
}
