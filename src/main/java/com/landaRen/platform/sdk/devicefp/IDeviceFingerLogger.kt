package com.landaren.platform.sdk.devicefp

/**
 * 暴露给第三方使用的logger
 */
interface IDeviceFingerLogger {

    /**
     * logger 接口
     * @param code 日志码
     * @param msg 日志内容
     */
    fun log(code: Int, msg: String)
}
