/*
 * Contract that supplies the account, pay, info and config modules of a channel.
 */
package com.torvinor.forMDKOS.module.abstraction

/**
 * Builds the channel's modules.
 */
interface IModuleFactory {
    fun createAccountModule(): IAccountModule

    fun createPayModule(): IPayModule

    fun createInfoModule(): IInfoModule

    fun createConfigModule(): IConfigModule
}
