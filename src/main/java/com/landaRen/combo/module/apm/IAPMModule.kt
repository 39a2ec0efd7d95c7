/*
 * Defines the APM module contract and the string names that the dispatcher matches against
 * incoming calls, so changing a value breaks callers that still send the old name.
 */
package com.landaren.combo.module.apm

import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle

interface IAPMModule: IComboModuleInterfaceRoot,IGameLifecycle {
    object APMInvokeName{
        const val CONFIG = "config"
        const val START = "start"
        const val SET_USER_ID = "set_user_id"
        const val GAMELOG_REPORT = "gamelog_report"
        const val CRASH_IN_JAVA = "crash_in_java"
        const val DELETE_UNSENT_DUMP = "crash_delete_unsent_dump"
        const val SET_CUSTOM_KEY_VALUE = "crash_add_custom_key_value"
    }
}
