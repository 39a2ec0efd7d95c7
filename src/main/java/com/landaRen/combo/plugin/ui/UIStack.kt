/*
 * Keeps an ordered stack of IComboUIEvent screens, newest at the tail of a LinkedList, and calls a
 * registered close callback once the stack is empty and ActivityManager reports no activity. push
 * adds at the tail, pop and peek read the tail, and remove drops one entry from anywhere and then
 * runs the close check. The callback is a no-op until registerCloseListener sets it. Each method
 * defers to invocationDispatch when m__m is set and isRedirect is true for its index.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent
import com.landaRen.support.utils.ActivityManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.LinkedList

object UIStack {
    @JvmField
    var m__m: RuntimeDirector? = null

    private val uiStacks: LinkedList<IComboUIEvent> = LinkedList()

    /**
     * Every callback here does nothing, elements returns an empty list and eventId an empty
     * string.
     */
    val EMPTY_EVENT: IComboUIEvent = object : IComboUIEvent {
        override fun updateUI(elements: List<ComboElement>) {

        }

        override fun showUI() {
        }

        override fun closeUI() {
        }

        override fun elements(): List<ComboElement> = emptyList()

        override fun eventId(): String = ""

        override fun onBackPressed() {

        }

        override fun onDestroyed() {

        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        }
    }

    fun push(event: IComboUIEvent) {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, event)
                return
            }
        }
        uiStacks.offerLast(event)
    }

    fun pop(): IComboUIEvent {
        m__m?.let {
            if (it.isRedirect(1)) {
                return it.invocationDispatch(1, this, *ArrayHelper.EMPTY) as com.landaren.combo.plugin.ui.IComboUIEvent
            }
        }
        // removeLast throws NoSuchElementException on an empty stack, whereas peek returns null in
        // that case.
        return uiStacks.removeLast()
    }

    fun remove(event: IComboUIEvent) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, event)
                return
            }
        }
        // Removes only the first entry equal to event; an event not on the stack leaves it
        // unchanged but still runs the close check below.
        uiStacks.remove(event)
        if (uiStacks.size == 0 && !ActivityManager.getInstance().hasActivity()) {
            closeListener.invoke()
        }
    }

    fun peek(): IComboUIEvent? {
        m__m?.let {
            if (it.isRedirect(3)) {
                return it.invocationDispatch(3, this, *ArrayHelper.EMPTY) as com.landaren.combo.plugin.ui.IComboUIEvent?
            }
        }
        return uiStacks.peekLast()
    }

    /**
     * UI关闭监听
     */
    private var closeListener: () -> Unit = {}

    /**
     * Runs the same close check as remove without changing the stack, since pop and push never
     * check it themselves.
     */
    fun closeSelectUi() {
        m__m?.let {
            if (it.isRedirect(4)) {
                it.invocationDispatch(4, this, *ArrayHelper.EMPTY)
                return
            }
        }
        if (uiStacks.size == 0 && !ActivityManager.getInstance().hasActivity()) {
            closeListener.invoke()
        }
    }


    fun registerCloseListener(closeListener: () -> Unit = {}) {
        m__m?.let {
            if (it.isRedirect(5)) {
                it.invocationDispatch(5, this, closeListener)
                return
            }
        }
        this.closeListener = closeListener
    }
}
