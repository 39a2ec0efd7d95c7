/*
 * Keeps reporting state in companion fields shared across the process: a black list of function
 * names, account data and role text. The setters replace that state at any time. report reads
 * whatever state is current when it runs, skips black-listed names, and otherwise collects
 * function, action and the optional fields into one map.
 */
package com.torvinor.support.base.utils

import android.text.TextUtils

@Deprecated(message = "旧invoke/invokeReturn上报")
class ComboDataReportUtils {
 companion object {
 const val ACTION_INVOKE = "invoke"
 const val ACTION_INVOKE_RETURN = "invokeReturn"
 const val ACTION_CALLBACK = "callback"

 // invoke和callback黑名单
 var blackList: List<String> = arrayListOf()
 var accountInfo: Map<String, Any>? = mutableMapOf()
 var roleInfo: String? = ""

 fun setAccount(data: Map<String, Any>?) {
  accountInfo = data
 }

 fun setRole(data: String?) {
  roleInfo = data
 }

 fun setConfig(config: Map<String, Any?>) {
  // {"report_black_list":{"key":["yanxisdk.sdk.getLoginUrs"]}}
  val report_black_list = config["report_black_list"]
  // The black list is replaced only when report_black_list is a map whose "key" entry is a list.
  // Any other shape leaves the previous list in place, and the cast does not check element types.
  if (report_black_list is Map<*, *>) {
   @Suppress("UNCHECKED_CAST")
   val key = report_black_list["key"]
   if (key is List<*>) {
    @Suppress("UNCHECKED_CAST")
    blackList = key as List<String>
   }
  }
 }

 /**
  * @param action 行为
  * @param funcName 函数名
  * @param params 参数
  */
 @Suppress("UNUSED_PARAMETER")
 fun report(action: String, funcName: String, params: String? = null, result: String? = null) {
  if (blackList.contains(funcName)) {
   // 黑名单 不不上报
   return
  }

  val pam = mutableMapOf<String, Any?>()
  pam["function"] = funcName // 方法名
  pam["action"] = action // 调用/回调/
  params?.let { pam["parameters"] = it } // 参数
  result?.let { pam["result"] = it } // 结果
  // Null or empty account data and null or empty role text are left out of the map.
  if (!accountInfo.isNullOrEmpty()) {
   pam["account"] = accountInfo //账号
  }
  if (!TextUtils.isEmpty(roleInfo)) {
   pam["role"] = roleInfo //角色
  }

 }
 }

}
