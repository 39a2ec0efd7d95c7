/*
 * Hands out the platform's account, pay, info and config modules and its activity and app
 * lifecycle objects. Each one is created by reflection from a fixed class name on first request
 * and then reused. Every getter first checks m__m with its own index, from 0 to 5, and returns the
 * dispatched object instead when that redirect is active.
 */
package com.landaren.combo.account.os

import com.torvinor.forMDKOS.lifecycle.abstraction.IActivityLifecycle
import com.torvinor.forMDKOS.lifecycle.abstraction.IAppLifecycle
import com.torvinor.forMDKOS.module.abstraction.IAccountModule
import com.torvinor.forMDKOS.module.abstraction.IConfigModule
import com.torvinor.forMDKOS.module.abstraction.IInfoModule
import com.torvinor.forMDKOS.module.abstraction.IPayModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object MDKModuleProvider {
    /**
     * Null means every getter returns its lazily created default.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    fun getAccountModule(): IAccountModule {
        m__m?.also {
            if (it.isRedirect(0)) return it.invocationDispatch(0, this, ArrayHelper.EMPTY) as IAccountModule
        }
        // The redirect check runs on every call, so a redirect set after the first call still
        // takes effect; the cached instance is kept but bypassed.
        return accountModuleDelegate.value
    }

    fun getActivityLifecycle(): IActivityLifecycle {
        m__m?.also {
            if (it.isRedirect(4)) return it.invocationDispatch(4, this, ArrayHelper.EMPTY) as IActivityLifecycle
        }
        return activityLifecycleDelegate.value
    }

    fun getAppLifecycle(): IAppLifecycle {
        m__m?.also {
            if (it.isRedirect(5)) return it.invocationDispatch(5, this, ArrayHelper.EMPTY) as IAppLifecycle
        }
        return appLifecycleDelegate.value
    }

    fun getConfigModule(): IConfigModule {
        m__m?.also {
            if (it.isRedirect(3)) return it.invocationDispatch(3, this, ArrayHelper.EMPTY) as IConfigModule
        }
        return configModuleDelegate.value
    }

    fun getInfoModule(): IInfoModule {
        m__m?.also {
            if (it.isRedirect(2)) return it.invocationDispatch(2, this, ArrayHelper.EMPTY) as IInfoModule
        }
        return infoModuleDelegate.value
    }

    fun getPayModule(): IPayModule {
        m__m?.also {
            if (it.isRedirect(1)) return it.invocationDispatch(1, this, ArrayHelper.EMPTY) as IPayModule
        }
        return payModuleDelegate.value
    }

    /**
     * The default lazy is synchronized, so concurrent first calls build a single instance.
     * Class.forName throws if the class is absent, and newInstance needs an accessible no-argument
     * constructor. The cast throws if the class does not implement the interface. Any of these
     * exceptions reaches the getter's caller, and lazy stays uninitialized, so the next call
     * retries.
     */
    private val accountModuleDelegate =
        lazy { Class.forName("com.torvinor.platform.plugin.accountModule.AccountModule").newInstance() as IAccountModule }

    private val payModuleDelegate =
        lazy { Class.forName("com.torvinor.platform.plugin.iapModule.IAPModule").newInstance() as IPayModule }

    private val infoModuleDelegate =
        lazy { Class.forName("com.torvinor.platform.plugin.infoModule.InfoModule").newInstance() as IInfoModule }

    private val configModuleDelegate =
        lazy { Class.forName("com.torvinor.platform.plugin.configModule.ConfigModule").newInstance() as IConfigModule }

    private val activityLifecycleDelegate =
        lazy { Class.forName("com.torvinor.platform.plugin.lifecycle.ActivityLifecycle").newInstance() as IActivityLifecycle }

    private val appLifecycleDelegate =
        lazy { Class.forName("com.torvinor.platform.plugin.lifecycle.AppLifecycle").newInstance() as IAppLifecycle }
}
