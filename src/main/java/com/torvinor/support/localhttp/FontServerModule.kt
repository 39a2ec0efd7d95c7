package com.torvinor.support.localhttp

import android.app.Application
import com.landaren.combo.base.NoCallDispatcher
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IFontServerModule
import com.landaren.combo.interf.IGameLifecycle

internal object FontServerModule : IFontServerModule, IGameLifecycle {
    /**
     * False until onGameInit and after onGameExit until the next game enter, so a foreground switch
     * then does not start the local server.
     */
    private var hasGameInit = false

    init {
        LifecycleObservable.registerApplicationObserver(
            object : LifecycleObservable.ApplicationLifecycleCallback {
                override fun onForeground() {
                    if (!hasGameInit) return
                    LocalHttpManager.instance.start()
                }

                // Stops on every background switch; onForeground restarts it only while the game is in.
                override fun onBackground() {
                    LocalHttpManager.instance.stop()
                }
            }
        )
    }

    override fun onGameInit() {
        hasGameInit = true
        LocalHttpManager.instance.start()
    }

    override fun onGameExit() {
        hasGameInit = false
        LocalHttpManager.instance.stop()
    }

    override fun init(context: Application) {
        LocalHttpManager.instance.init(context)
    }

    override fun onGameEnter(userId: String, region: String) {
        hasGameInit = true
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {

    }

    /** The module serves fonts on its own (game init and foreground); the game calls nothing here. */
    object Dispatcher : NoCallDispatcher()
}
