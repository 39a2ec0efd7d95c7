package com.torvinor.support.basewebview

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import java.util.Observable
import java.util.Observer

private const val REQUEST_FILE_CHOOSER = 0x3f1

/**
 * Passes page progress and new/closed windows to its callbacks, and shows a page's full-screen
 * video in the given parent view, over the web view. A page's file input shows a FileChooserView
 * (camera / photos / cancel); the picked file comes back through the game's onActivityResult.
 */
class WebViewChromeClient(private val activity: Activity, private val webView: VideoEnabledWebView) : WebChromeClient() {

    interface WindowCallback {
        fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean
        fun onCloseWindow(view: WebView)
    }

    private var progressCallback: ProgressCallback? = null
    private var windowCallback: WindowCallback? = null
    private var videoParent: ViewGroup? = null
    private var videoView: View? = null
    private var videoCallback: CustomViewCallback? = null

    fun setProgressCallback(callback: ProgressCallback?) {
        progressCallback = callback
    }

    fun setWindowCallback(callback: WindowCallback?) {
        windowCallback = callback
    }

    fun isVideoFullscreen(): Boolean = webView.isVideoFullscreen

    fun setVideoShowParentView(parent: ViewGroup?) {
        videoParent = parent
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progressCallback?.onProgressChanged(view, newProgress)
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean =
        windowCallback?.onCreateWindow(view, isDialog, isUserGesture, resultMsg) ?: false

    override fun onCloseWindow(window: WebView) {
        windowCallback?.onCloseWindow(window)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        val parent = videoParent ?: activity.window.decorView as ViewGroup
        videoView = view
        videoCallback = callback
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.isVideoFullscreen = true
    }

    override fun onHideCustomView() {
        val view = videoView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        videoCallback?.onCustomViewHidden()
        videoView = null
        videoCallback = null
        webView.isVideoFullscreen = false
    }

    override fun onShowFileChooser(view: WebView, filePathCallback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
        // Over the page's own window (the web dialog's, or the activity's).
        val parent = view.rootView as ViewGroup
        val sheet = FileChooserView(activity)
        fun pick(intent: Intent, output: Uri? = null) {
            parent.removeView(sheet)
            LifecycleManager.registerActivityObserver(object : Observer {
                override fun update(o: Observable?, arg: Any?) {
                    if (arg !== ActivityStatus.ON_ACTIVITY_RESULT) return
                    val result = (arg as ActivityStatus).activityResultData
                    if (result.requestCode != REQUEST_FILE_CHOOSER) return
                    LifecycleManager.unregisterActivityObserver(this)
                    // The camera saves its photo to output and may send no data back; when it is
                    // cancelled, output stays empty and is deleted.
                    if (result.resultCode != Activity.RESULT_OK) output?.let { activity.contentResolver.delete(it, null, null) }
                    filePathCallback.onReceiveValue((result.data?.data ?: output)?.takeIf { result.resultCode == Activity.RESULT_OK }?.let { arrayOf(it) })
                }
            })
            activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER)
        }
        sheet.setFileChooserClickListener(object : FileChooserView.FileChooserClickListener {
            override fun onCameraClick() {
                // Before Android 10 this needs the game's storage permission; without it the
                // camera sends only a thumbnail and the page gets null.
                val output = runCatching { activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()) }.getOrNull()
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                output?.let { intent.putExtra(MediaStore.EXTRA_OUTPUT, it) }
                pick(intent, output)
            }
            override fun onPhotosClick() = pick(params.createIntent())
            override fun onCancelClick() {
                parent.removeView(sheet)
                filePathCallback.onReceiveValue(null)
            }
        })
        parent.addView(sheet)
        return true
    }
}
