/*
 * Turns each BaseResponse result into a call to onSuccess or onFailure on the main thread. A null
 * response reports RESPONSE_NULL, an unsuccessful response reports its retCode and message, and a
 * request failure reports REQUEST_PROCESS_ERROR with the original throwable.
 */
package com.landaren.combo.common

import android.os.Handler
import android.os.Looper
import com.landaren.combo.net.CommonCallback

abstract class ComboResponseCallback<T> : CommonCallback<BaseResponse<T>>() {

    /**
     * Every outcome is posted through this main-looper handler, so subclasses run on the main
     * thread even when the network layer calls back from elsewhere.
     */
    private val handler = Handler(Looper.getMainLooper())

    abstract fun onSuccess(response: T?)

    abstract fun onFailure(errCode: Int, t: Throwable?)

    override fun onResponse(response: BaseResponse<T>?) {
        if (response == null) {

            handler.post {
                onFailure(
                    RESPONSE_NULL,
                    RuntimeException("request response is null")
                )
            }

        } else {

            if (response.isSuccess) {

                handler.post {

                    onSuccess(response.data)
                }
            } else {
                handler.post {
                    onFailure(
                        response.retCode,
                        RuntimeException(response.message())
                    )
                }
            }
        }
    }

    override fun onFailure(t: Throwable) {

        handler.post {

            onFailure(
                REQUEST_PROCESS_ERROR,
                t
            )
        }
    }

    companion object {

        const val RESPONSE_NULL = -1
        const val REQUEST_PROCESS_ERROR = -2

    }


}
