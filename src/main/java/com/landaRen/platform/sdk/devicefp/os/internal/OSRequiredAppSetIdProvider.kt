/*
 * Function object returning OSRequiredParams.getAppSetId(), ignoring the Context it is given.
 */
package com.landaren.platform.sdk.devicefp.os.internal

import android.content.Context

internal object OSRequiredAppSetIdProvider: (Context) -> String {
    override fun invoke(context: Context): String {
        return OSRequiredParams.getAppSetId()
    }
}
