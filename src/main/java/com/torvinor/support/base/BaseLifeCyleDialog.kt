package com.torvinor.support.base

import android.app.Activity
import android.app.Dialog

/** Base of the SDK's own dialogs, shown over the game's activity with the given theme. */
open class BaseLifeCyleDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId)
