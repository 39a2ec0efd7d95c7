package com.torvinor.module.download

/** What LiveService does with the intent that carries it under LiveService.STATE. */
enum class Action {
    START_LIVE,
    UPDATE_PROGRESS,
    FINISH,
    STOP_LIVE
}
