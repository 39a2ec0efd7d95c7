package com.landaren.combo.module.apm.params

import com.google.gson.annotations.SerializedName

/** A game log from the game; priority 0 is high. dataJson is a JSON object of custom data. */
data class GameLogReportParam(
    @SerializedName(value = "logType", alternate = ["log_type"]) var logType: String? = null,
    @SerializedName(value = "stackTrace", alternate = ["stack_trace"]) var stackTrace: String? = null,
    var title: String? = null,
    var priority: Int = 1,
    @SerializedName(value = "dataJson", alternate = ["data_json"]) var dataJson: String? = null
)
