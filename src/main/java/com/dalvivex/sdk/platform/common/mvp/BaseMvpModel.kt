package com.dalvivex.sdk.platform.common.mvp

/** Marks the data side (requests) of a page. */
interface BaseMvpModel
