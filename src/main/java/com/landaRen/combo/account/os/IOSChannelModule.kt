/*
 * Declares the channel operations an overseas account module adds: fetching or setting products
 * and showing a promotional message, each answering through a nested success or failure callback,
 * plus needRealName and needGuardian.
 */
package com.landaren.combo.account.os

interface IOSChannelModule {
  fun getProductList(currency: String?, data: String?, callback: IProductListCallback)

  fun setProducts(data: String?, callback: IProductListCallback)

  fun showPromotionalMessage(callback: IPromotionalMessageCallback)

  fun needRealName()

  fun needGuardian()

  interface IProductListCallback {
    fun onSuccess(retData: List<Map<String, Any?>>)

    fun onFailure(desc: String)
  }

  interface IPromotionalMessageCallback {
    fun onSuccess(code: Int, message: String)

    fun onFailure(desc: String)
  }
}
