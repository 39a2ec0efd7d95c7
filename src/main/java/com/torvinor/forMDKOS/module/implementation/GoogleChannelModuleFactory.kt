/*
 * Supplies this channel's module set. The account and config modules are shared types, while the
 * pay and info modules are specific to the channel. Each create call constructs a new instance, so
 * a caller that needs one shared module must keep the first one it gets.
 */
package com.torvinor.forMDKOS.module.implementation

import com.torvinor.forMDKOS.module.abstraction.IAccountModule
import com.torvinor.forMDKOS.module.abstraction.IConfigModule
import com.torvinor.forMDKOS.module.abstraction.IInfoModule
import com.torvinor.forMDKOS.module.abstraction.IModuleFactory
import com.torvinor.forMDKOS.module.abstraction.IPayModule

/**
 * Google channel module set.
 */
class GoogleChannelModuleFactory : IModuleFactory {
    override fun createAccountModule(): IAccountModule = CommonAccountModule()

    override fun createPayModule(): IPayModule = GooglePayModule()

    override fun createInfoModule(): IInfoModule = GoogleChannelInfoModule()

    override fun createConfigModule(): IConfigModule = CommonConfigModule()
}
