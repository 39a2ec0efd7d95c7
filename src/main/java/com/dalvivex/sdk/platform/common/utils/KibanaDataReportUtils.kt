/*
 * Prepares attribute maps for tracking events and sends them through KibanaDataReport. create
 * yields a map with common fields, and addData appends entries to it. handleThrowable and
 * handleMessage set code and message on that same map and then report it. handleStackTrace instead
 * reports a new map holding only the stack trace. The map-taking methods do nothing with a null
 * map, and handleStackTrace does nothing with a null throwable.
 */
package com.dalvivex.sdk.platform.common.utils

import com.landaren.combo.trace.KibanaDataReport
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.config.SdkConfig
import java.io.PrintWriter
import java.io.StringWriter
import java.util.UUID

/**
 * 埋点数据通用处理程序
 */
class KibanaDataReportUtils {
    companion object {

        /**
         * 创建一个包含通用属性的数据集合
         */
        fun create(): MutableMap<String, Any?> {
            // id joins a random UUID with the uid, so each call gets a fresh id; id and aid are
            // present only while an account is set, but mdk_version is always added.
            return mutableMapOf<String, Any?>().apply {
                if (SdkConfig.getInstance().currentAccountEntity != null) {
                    put("id", UUID.randomUUID().toString() + SdkConfig.getInstance().currentAccountEntity.uid)
                    put("aid", SdkConfig.getInstance().currentAccountEntity.uid)
                }
                put("mdk_version", SdkConfig.getInstance().version)
            }
        }

        /**
         * 通用 map，向其中添加参数并返回
         */
        fun addData(map: MutableMap<String, Any?>?, vararg pairs: Pair<String, Any?>): MutableMap<String, Any?>? {
            // A null map is returned as null; repeated keys keep the value of the last pair.
            if (map != null) {
                pairs.forEach {
                    map.put(it.first, it.second)
                }
            }
            return map
        }

        /**
         * 处理异常信息
         *
         * @param map 用于描述的 map
         * @param t   异常信息
         * @param extraMessage 额外信息
         */
        fun handleThrowable(map: MutableMap<String, Any?>?, t: Throwable?, extraMessage: String?) {
            if (map != null) {
                // Only OSException supplies a code; other throwables leave any existing code in
                // the map.
                when (t) {
                    is OSException -> map.put("code", t.code)
                }
                // extraMessage is a prefix: "pay: " with message "timeout" gives "pay: timeout";
                // if the throwable or its message is null, no message is set, but the map is still
                // reported.
                t?.message?.apply {
                    map.put("message", (extraMessage ?: "") + this)
                }
                KibanaDataReport.getInstance().report(map)
            }
        }

        /**
         * 处理文本消息
         *
         * @param map 用于描述的 map
         * @param message   消息
         */
        fun handleMessage(map: MutableMap<String, Any?>?, message: String) {
            if (map != null) {
                // Removing code keeps a map reused after handleThrowable from reporting a stale
                // error code.
                map.remove("code")
                map.put("message", message)
                KibanaDataReport.getInstance().report(map)
            }
        }

        /**
         * 追踪异常并报告
         *
         * @param t 异常
         */
        fun handleStackTrace(t: Throwable?) {
            // A null throwable reports nothing, and the report carries none of the common fields
            // from create.
            t?.apply {
                val stringWriter = StringWriter()
                printStackTrace(PrintWriter(stringWriter))
                val stackTrace = stringWriter.toString()
                KibanaDataReport.getInstance().report(
                    mutableMapOf<String, Any?>(
                        Pair("stack", stackTrace)
                    )
                )
            }
        }
    }
}
