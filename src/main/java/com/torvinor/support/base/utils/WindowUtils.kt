/*
 * Applies one fixed window style: full size, a transparent background dimmed behind at half
 * strength, full screen and soft-input resize. As the last step, it passes the window to
 * StatusBarUtils.setTransparent.
 */
package com.torvinor.support.base.utils

import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.landaRen.support.utils.StatusBarUtils

internal object WindowUtils {

  fun onWindowCreate(window: Window) {

    // 固定窗口大小
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // 窗口背景色
    window.setBackgroundDrawableResource(android.R.color.transparent)
    // 背景变暗程度
    window.setDimAmount(0.5f)
    // 全屏
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    // 背景变暗
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    // 设置窗口动画
    window.setWindowAnimations(-1)
    //设置弹窗在软键盘弹起的时候能跟随软键盘
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    StatusBarUtils.setTransparent(window)

  }
}
