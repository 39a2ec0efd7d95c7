package com.torvinor.support.basewebview

import android.os.Binder

/** Carries an in-process object through an Intent's extras as a binder. */
class ObjectWrapperForBinder(val data: Any?) : Binder()
