/*
 * Base for a UI event that ties a lifecycle presenter to an elements manager keyed by the
 * interface id. showUI runs the presenter's onCreate, pushes this event onto UIStack when the
 * presenter asks for tracing, then calls the subclass show; closeUI removes it from UIStack before
 * onDestroy and close. Back-press, destroy and activity-result callbacks go to the registered
 * activity-like listener, and updateUI goes to the registered update callback.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent
import com.landaRen.support.utils.LogUtils

abstract class AbstractComboUIEvent<T : IUILifecycle> constructor(
    val interfaceId: String,
    private val elementsManager: IElementsManager = DefaultElementsManager(interfaceId)
) : IComboUIEvent {

  abstract val lifecyclePresenter: T

  internal var activityLikeListener: IActivityLikeListener? = null

  fun registerActivityLikeListener(listener: IActivityLikeListener) {
    this.activityLikeListener = listener
  }

  /**
   * Defaults to a no-op, so updateUI before registration drops the elements.
   */
  private var updateElementListener: (List<ComboElement>) -> Unit = { }

  /**
   * Only one callback is kept; a later registration replaces the earlier one.
   */
  fun registerUpdateListener(updateElementListener: (List<ComboElement>) -> Unit) {
    this.updateElementListener = updateElementListener
  }

  fun elementsManager() = elementsManager

  fun findElementById(elementId: String) = elementsManager.getElement(elementId)
  override fun elements() = elementsManager.elements()
  override fun showUI() {
    lifecyclePresenter.onCreate()
    if (lifecyclePresenter.needTraceUIStack()) {
      LogUtils.i("UIStack log push $interfaceId")
      UIStack.push(this)
    }
    show()
  }

  abstract fun show()

  override fun closeUI() {
    if (lifecyclePresenter.needTraceUIStack()) {
      LogUtils.i("UIStack log remove $interfaceId")
      UIStack.remove(this)
    }
    lifecyclePresenter.onDestroy()
    close()
  }

  abstract fun close()
  override fun onBackPressed() {
    activityLikeListener?.onBackPressed()
  }

  override fun onDestroyed() {
    activityLikeListener?.onDestroyed()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    activityLikeListener?.onActivityResult(requestCode, resultCode, data)
  }

  override fun eventId() = interfaceId
  override fun updateUI(elements: List<ComboElement>) = updateElementListener.invoke(elements)
}
