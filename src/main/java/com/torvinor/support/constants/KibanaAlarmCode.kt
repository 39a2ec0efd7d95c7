package com.torvinor.support.constants

/**
 * Success is 0 and every failure kind has its own negative code.
 */
enum class KibanaAlarmCode(private val rawCode: Int) {
    // 成功
    CODE_SUCCESS(0),

    // 4XX 错误
    CODE_NET_4XX(-1),

    // 5XX 错误
    CODE_NET_5XX(-2),

    // 其他error_code 错误
    CODE_NET_OTHER(-3),

    // Exception 错误
    CODE_NET_EXCEPTION(-4),

    // 自定义错误language 包缺失
    CODE_CUSTOM_LOST_MULTI_LANGUAGE(-5),

    ;

    val code: Int
        get() {
            return rawCode
        }

}
