package com.landaRen.sdk.webview.constants

/** Window query values of a web view's url (win_mode/mode, win_direction). */
object Window {
    enum class WindowMode(private val value: String) {
        FULLSCREEN("fullscreen");

        fun get(): String = value
    }

    enum class WinDirection(private val value: String) {
        LANDSCAPE("landscape"),
        PORTRAIT("portrait");

        fun get(): String = value
    }
}
