/*
 * Provides a static, name-keyed interface for creating and driving embedded web views. Each public
 * operation checks the name, then posts a task to the main-thread Handler; that task looks up the
 * ContentWebViewHolder cached under the name and forwards the call to it. init must run first,
 * because until its posted task has stored a holder, the later calls find nothing and mostly do
 * nothing. User agents are kept in shared static state: a global string, a per-name map and the
 * default captured at init. Every method body first asks the static RuntimeDirector field whether
 * to hand the call to invocationDispatch with its own index and arguments, and returns right after
 * if so.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.sdk.webview.module.preload.PreloadManager;
import com.landaren.combo.bridge.ITransferBridge;
import com.landaren.combo.bridge.TransferBridgeFactory;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * description：webview 对外接口
 */
public class MiHoYoWebview {

    /**
     * Read at the top of every method. When it is non-null and isRedirect returns true for that
     * method's index, invocationDispatch receives the arguments and the rest of the body is
     * skipped.
     */
    public static RuntimeDirector m__m;

    /**
     * Bound to the main looper, so posted tasks run one at a time on the UI thread in the order
     * they were posted. That order is what lets an init followed by load from the same thread act
     * on the freshly created holder.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());

    //用于缓存ContentWebViewHolder对象
    public static ConcurrentHashMap<String, ContentWebViewHolder> cacheContentWebViews = new ConcurrentHashMap<>();

    //缓存各个webview的USERAGENT
    public static ConcurrentHashMap<String, String> cacheUserAgents = new ConcurrentHashMap<>();

    //默认的USERAGENT
    public volatile static String defaultUa;

    //全局缓存UA
    public volatile static String globalUserAgent;

    //视图key
    private static final String PRELOAD_WEBVIEW_NAME = "preload_webview_name";

    /**
     * Set once in the static initializer. Its currentActivity() supplies the Activity for
     * init(String), for getGlobalUserAgent and for the preload overloads that take no Activity.
     */
    public static ITransferBridge mTransferBridge;

    /**
     * A single shared slot, so a second setCallbackListener call replaces the first listener.
     */
    public static Listener listener;

    public static void setCallbackListener(Listener listener) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(31)) {
            m__m.invocationDispatch(31, null, listener);
            return;
        }

        MiHoYoWebview.listener = listener;
    }

    static {
        // Runs when the class loads, before any static method can run, so mTransferBridge is
        // already set when a posted task calls currentActivity().
        mTransferBridge = TransferBridgeFactory.INSTANCE.loadITransferBridge();
    }

    /**
     * 主要是预先格外耗时的操作
     *
     * @param name
     */
    public static void init(Activity activity, String name) {
        // If the redirect check for index 0 succeeds, the call ends here and no task is posted, so
        // the busy wait further down is not reached either.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, null, activity, name);
            return;
        }

        LogUtils.d(String.format("init:%s", name));

        // Null and empty names are rejected by nameIsNull before anything is posted. Most of the
        // methods below use the same guard.
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        // The holder is created on the main thread. When init itself is called on the main thread
        // it returns before this task runs, so get(name) right after init still returns null until
        // the looper reaches the task.
        mMainHandler.post(new Runnable() {
            // Each posted task has its own static director field, checked with index 0 before the
            // task body runs.
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                //如果是预加载的，默认只加一次
                if (PRELOAD_WEBVIEW_NAME.equals(name) && cacheContentWebViews.get(name) != null) {
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(activity, name);
                cacheContentWebViews.put(name, contentWebViewHolder);
                //默认取初始化的webview的UA
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });

        // Off the main thread, the caller spins on the volatile defaultUa until it is non-empty.
        // If an earlier init already set defaultUa, the loop exits at once, before this name's
        // holder exists. Calls posted afterwards from the same thread still run after the init
        // task, because the main Handler keeps post order.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (true) {
                if (!TextUtils.isEmpty(defaultUa)) {
                    return;
                }
            }
        }
    }

    /**
     * Follows the same flow as init(Activity, String), with two differences: the Activity comes
     * from the bridge when the task runs, and repeated inits of the preload name are not skipped.
     */
    public static void init(String name) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, null, name);
            return;
        }

        LogUtils.d(String.format("init:%s", name));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                // currentActivity() is read on the main thread when the task runs, not at the
                // moment init is called.
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(mTransferBridge.currentActivity(), name);
                LogUtils.d("init contentWebViewHolder " + contentWebViewHolder);
                // put overwrites any holder already stored under this name.
                cacheContentWebViews.put(name, contentWebViewHolder);
                //默认取初始化的webview的UA
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });

        // Uses the same busy wait on defaultUa as the Activity overload, with the same early exit
        // when a previous init already filled it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (true) {
                if (!TextUtils.isEmpty(defaultUa)) {
                    return;
                }
            }
        }

    }

    /**
     * 加载url
     *
     * @param name
     * @param url
     */
    public static void load(final String name, final String url) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, null, name, url);
            return;
        }

        LogUtils.d(String.format("load:%s,url:%s", name, url));

        // The call is logged before validation, so rejected names still appear in the debug log.
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        // An empty or null url is dropped silently here; only a missing holder is reported as an
        // error.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                // The lookup happens inside the task, so an init posted earlier from the same
                // thread has already stored its holder. A load issued before any init only logs an
                // error, and the url is lost rather than queued.
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    LogUtils.e(String.format("the name %s does not init,please check it!!!", name));
                    return;
                }
                contentWebViewHolder.load(url);
            }
        });

    }

    /**
     * 隐藏 webview
     */
    public static void hide(final String name) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, null, name);
            return;
        }

        LogUtils.d(String.format("hide:%s", name));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                // Unknown names are ignored without logging. show, the zoom, bounce, back-button
                // and navigation-bar setters, and close behave the same way.
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hide();
                }
            }
        });
    }

    /**
     * 显示 webview
     */
    public static void show(final String name) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, null, name);
            return;
        }

        LogUtils.d(String.format("show:%s", name));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                // The holder is logged here so a null result, meaning the name was never
                // initialised, shows up in the debug log.
                LogUtils.d("Runnable show:" + name + ",contentWebViewHolder:" + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.show();
                }
            }
        });

    }

    /**
     * 是否开启缩放功能
     *
     * @param enabled
     */
    public static void setZoomEnable(final String name, final boolean enabled) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, null, name, enabled);
            return;
        }

        LogUtils.d(String.format("setZoomEnable:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                // Forwards the primitive flag; the holder keeps whatever zoom state it had if the
                // name is unknown.
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enabled);
                }
            }
        });

    }

    /**
     * 是否开启缩放功能
     *
     * @param enabled
     */
    public static void setZoomEnabled(final String name, final Boolean enabled) {
        // Boxed counterpart of setZoomEnable with its own redirect index, 6. The value goes to the
        // same holder method.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, null, name, enabled);
            return;
        }

        LogUtils.d(String.format("setZoomEnable:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enabled);
                }
            }
        });

    }

    /**
     * 是否显示加载视图（默认不做任何处理）
     *
     * @param name
     * @param showSpinner
     */
    public static void setShowSpinnerWhileLoading(String name, Boolean showSpinner) {
        // Apart from the redirect check the body is empty, so this call changes no holder. The
        // primitive overload below, with index 8, behaves the same way.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, null, name, showSpinner);
            return;
        }
    }

    /**
     * 是否显示加载视图（默认不做任何处理）
     *
     * @param name
     * @param showSpinner
     */
    public static void setShowSpinnerWhileLoading(String name, boolean showSpinner) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, null, name, showSpinner);
            return;
        }
    }

    /**
     * 设置视图的frame
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public static void setFrame(final String name, final int x, final int y, final int width, final int height) {
        // Coordinates and sizes pass through unchanged, with no range check here. For example, a
        // width of 0 or a negative x reaches the holder's setFrame exactly as given.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, null, name, x, y, width, height);
            return;
        }

        LogUtils.d(String.format("setFrame:%s,x:%s,y:%s,width:%s,height:%s", name, x + "", y + "", width + "", height + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                // A missing holder ends the task silently, without logging.
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setFrame(x, y, width, height);
            }
        });
    }

    /**
     * 设置视图的frame
     *
     * @param name
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public static void setFrame(final String name, final Integer x, final Integer y, final Integer width, final Integer height) {
        // Boxed-Integer overload with redirect index 10. Apart from the index it follows the same
        // path as the int version.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, null, name, x, y, width, height);
            return;
        }

        LogUtils.d(String.format("setFrame:%s,x:%s,y:%s,width:%s,height:%s", name, x + "", y + "", width + "", height + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setFrame(x, y, width, height);
            }
        });
    }

    /**
     * 设置 webview 是否有回弹效果
     *
     * @param enabled
     */
    public static void setBouncesEnabled(final String name, final Boolean enabled) {
        // Boxed-Boolean variant with index 11. The primitive variant below uses index 12; both
        // forward to the holder's setBouncesEnabled.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, null, name, enabled);
            return;
        }

        LogUtils.d(String.format("setBouncesEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enabled);
                }
            }
        });
    }

    /**
     * 设置 webview 是否有回弹效果
     *
     * @param enabled
     */
    public static void setBouncesEnabled(final String name, final boolean enabled) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, null, name, enabled);
            return;
        }

        LogUtils.d(String.format("setBouncesEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enabled);
                }
            }
        });
    }

    /**
     * 关闭视图
     */
    public static void close(final String name) {
        // Forwards to the holder's close. This method does not touch cacheContentWebViews; the map
        // entry is dropped only by remove.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, null, name);
            return;
        }

        LogUtils.d(String.format("close:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.close();
                }
            }
        });
    }

    /**
     * 设置返回键的点击事件
     */
    public static void setBackButtonEnabled(final String name, final Boolean enabled) {
        // Boxed variant with index 14. Both variants end up in the holder's setBackEnabled.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, null, name, enabled);
            return;
        }

        LogUtils.d(String.format("setBackButtonEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enabled);
                }
            }
        });
    }

    /**
     * 设置返回键的点击事件
     */
    public static void setBackButtonEnabled(final String name, final boolean enabled) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, null, name, enabled);
            return;
        }

        LogUtils.d(String.format("setBackButtonEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enabled);
                }
            }
        });
    }

    /**
     * Answers from memory on the calling thread, without posting and without touching any web
     * view. A per-name value stored by setUserAgent takes precedence; otherwise the result is
     * defaultUa, which is null until an init task or other code sets it.
     */
    public static String getUserAgent(String name) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(16)) {
            return (String) m__m.invocationDispatch(16, null, name);
        }

        LogUtils.d(String.format("getUserAgent:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            // A null or empty name yields the empty string rather than defaultUa.
            return "";
        }

        // Example: after setUserAgent("a", "X"), getUserAgent("a") returns "X", while
        // getUserAgent("b") falls back to defaultUa.
        return cacheUserAgents.containsKey(name) ? cacheUserAgents.get(name) : defaultUa;
    }

    /**
     * 统一设置UA
     *
     * @param content
     */
    public static void setGlobalUserAgent(String content) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(17)) {
            m__m.invocationDispatch(17, null, content);
            return;
        }

        // Only stores the value. Holders that already exist keep their user agent, and the new
        // value is applied by init calls made afterwards, which also copy it into defaultUa.
        globalUserAgent = content;
    }

    /**
     * Returns the cached global user agent. If it is empty, the value is first filled by borrowing
     * a WebView from WebViewManager for the current activity, reading its settings' user agent
     * string, then passing that WebView to onDestroy.
     */
    public static String getGlobalUserAgent() {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(18)) {
            return (String) m__m.invocationDispatch(18, null, ArrayHelper.EMPTY);
        }
        /**
         * UA 统一从 WebViewManager 获取
         */
        if (TextUtils.isEmpty(globalUserAgent)) {
            // The WebView work is always done on the main thread. From any other thread the read
            // is posted, and the caller spins on the volatile field until the task has stored a
            // non-empty string.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mMainHandler.post(new Runnable() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void run() {
                        RuntimeDirector m__m2 = m__m;
                        if (m__m2 != null && m__m2.isRedirect(0)) {
                            m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                            return;
                        }

                        WebView webView = WebViewManager.getInstance().getWebView(mTransferBridge.currentActivity());
                        // Writing the volatile field is what releases the waiting caller thread.
                        globalUserAgent = webView.getSettings().getUserAgentString();
                        WebViewManager.getInstance().onDestroy(webView);
                    }
                });

                while (true) {
                    if (!TextUtils.isEmpty(globalUserAgent)) {
                        break;
                    }
                }
            } else {
                // On the main thread the WebView is obtained and released inline, so no waiting is
                // needed.
                WebView webView = WebViewManager.getInstance().getWebView(mTransferBridge.currentActivity());
                globalUserAgent = webView.getSettings().getUserAgentString();
                WebViewManager.getInstance().onDestroy(webView);
            }
        }
        return globalUserAgent;
    }

    public static void setUserAgent(final String name, final String content) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(19)) {
            m__m.invocationDispatch(19, null, name, content);
            return;
        }

        LogUtils.d(String.format("setUserAgent:%s,content:%s", name, content));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // The value is stored before posting, so getUserAgent(name) sees it immediately, even
        // before the holder is updated or exists. ConcurrentHashMap rejects null values, so a null
        // content throws NullPointerException here and nothing is posted.
        cacheUserAgents.put(name, content);
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                // If no holder exists yet, only the map entry survives. A later init does not read
                // cacheUserAgents; it applies globalUserAgent or keeps the holder's own agent.
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setUserAgent(content);
                }
            }
        });
    }

    /**
     * 隐藏导航栏
     */
    public static void hideNavigationBar(final String name, final Boolean enabled) {
        // Boxed variant with index 20; the primitive one below uses index 21. Both pass the flag
        // to the holder's hideNavigationBar and log the holder found, null included.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(20)) {
            m__m.invocationDispatch(20, null, name, enabled);
            return;
        }

        LogUtils.d(String.format("hideNavigationBar:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(enabled);
                }
            }
        });
    }

    /**
     * 隐藏导航栏
     */
    public static void hideNavigationBar(final String name, final boolean enabled) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(21)) {
            m__m.invocationDispatch(21, null, name, enabled);
            return;
        }

        LogUtils.d(String.format("hideNavigationBar:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(enabled);
                }
            }
        });
    }

    /**
     * A direct read on the calling thread, so it cannot see holders whose init task has not run
     * yet. There is no nameIsNull check here, so a null name makes ConcurrentHashMap throw
     * NullPointerException.
     */
    public static ContentWebViewHolder get(String name) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(22)) {
            return (ContentWebViewHolder) m__m.invocationDispatch(22, null, name);
        }
        return cacheContentWebViews.get(name);
    }

    /**
     * Like get, this reflects only tasks already run on the main thread, and a null name throws
     * from ConcurrentHashMap.
     */
    public static boolean contains(String name) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(23)) {
            return (boolean) m__m.invocationDispatch(23, null, name);
        }
        return cacheContentWebViews.containsKey(name);
    }

    /**
     * Reverse lookup by reference identity. It walks every cached holder, compares the inner
     * WebView of its content view to the argument with ==, and returns the first matching key. A
     * null argument, holders without a content view, or no match all give the empty string.
     */
    public static String getNameByWebView(WebView webView) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(24)) {
            return (String) m__m.invocationDispatch(24, null, webView);
        }
        if (webView != null) {
            Set<Map.Entry<String, ContentWebViewHolder>> entrySet = cacheContentWebViews.entrySet();
            for (Map.Entry<String, ContentWebViewHolder> entry : entrySet) {
                ContentWebViewHolder holder = entry.getValue();
                if (holder != null) {
                    ContentWebView contentWebView = holder.getContentWebView();
                    if (contentWebView != null) {
                        WebView hostWebView = contentWebView.getWebView();
                        if (hostWebView == webView) {
                            return entry.getKey();
                        }
                    }
                }
            }

        }
        return "";
    }

    /**
     * 预加载
     *
     * @param env
     * @param gameBiz
     */
    public static void preload(String env, String gameBiz) {
        // Fills in the bridge's current activity and goes through the Activity overload, which
        // supplies enableApiPreLoad as false.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(25)) {
            m__m.invocationDispatch(25, null, env, gameBiz);
            return;
        }
        preload(mTransferBridge.currentActivity(), env, gameBiz);
    }

    /**
     * 预加载
     *
     * @param env
     * @param gameBiz
     */
    public static void preload(String env, String gameBiz, boolean enableApiPreLoad) {
        // Fills in the bridge's current activity and keeps the caller's enableApiPreLoad flag.
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(26)) {
            m__m.invocationDispatch(26, null, env, gameBiz, enableApiPreLoad);
            return;
        }
        preload(mTransferBridge.currentActivity(), env, gameBiz, enableApiPreLoad);
    }

    /**
     * 预加载
     *
     * @param activity
     * @param env
     * @param gameBiz
     */
    public static void preload(Activity activity, String env, String gameBiz) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(27)) {
            m__m.invocationDispatch(27, null, activity, env, gameBiz);
            return;
        }
        // false means this path always reaches PreloadManager.
        preload(activity, env, gameBiz, false);
    }


    /**
     * 预加载
     *
     * @param activity
     * @param env
     * @param gameBiz
     */
    public static void preload(Activity activity, String env, String gameBiz, boolean enableApiPreLoad) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(28)) {
            m__m.invocationDispatch(28, null, activity, env, gameBiz, enableApiPreLoad);
            return;
        }
        // A true flag skips preloading entirely, so only callers passing false drive
        // PreloadManager.
        if (enableApiPreLoad) {
            LogUtils.d("preload enableApiPreLoad true,return");
            return;
        }
        // env and gameBiz are written to the shared PreloadManager instance before load is called,
        // replacing whatever an earlier preload set.
        PreloadManager.INSTANCE.setEnv(env);
        PreloadManager.INSTANCE.setGameBiz(gameBiz);
        PreloadManager.INSTANCE.load(activity);
    }

    public static void remove(final String name) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(29)) {
            m__m.invocationDispatch(29, null, name);
            return;
        }

        LogUtils.d(String.format("remove: name:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // Posted like the other operations, so a remove queued after load or close runs after
        // them.
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m2 = m__m;
                if (m__m2 != null && m__m2.isRedirect(0)) {
                    m__m2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                // Only cacheContentWebViews loses the entry, and the holder is not closed here. A
                // cacheUserAgents value for the name remains, so getUserAgent(name) still returns
                // it.
                cacheContentWebViews.remove(name);
            }
        });
    }

    /**
     * Returns true only for null or the empty string. A whitespace name such as " " passes the
     * check.
     */
    private static boolean nameIsNull(String name) {
        RuntimeDirector m__m = (RuntimeDirector) MiHoYoWebview.m__m;
        if (m__m != null && m__m.isRedirect(30)) {
            return (boolean) m__m.invocationDispatch(30, null, name);
        }
        return TextUtils.isEmpty(name);
    }

    /**
     * Held in the static listener field through setCallbackListener. Nothing in this class invokes
     * these callbacks.
     */
    public interface Listener {
        void onPageFinish();

        void onClose();
    }
}
