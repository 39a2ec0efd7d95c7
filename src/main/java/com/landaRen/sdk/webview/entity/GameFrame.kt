package com.landaRen.sdk.webview.entity

/** Position and size, in pixels, that the game gives a web view. */
class GameFrame(val x: Int, val y: Int, val width: Int, val height: Int)
