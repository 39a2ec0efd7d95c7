package com.landaren.combo.interf

interface IShareModule : IComboModuleInterfaceRoot {

    interface IShareCallback {
        fun onShareResult(code: Int, msg: String, vararg data: Pair<String, Any?>)
    }

    /** The share channels usable on this device, as a JSON array. */
    fun usableShareChannel(): String
}
