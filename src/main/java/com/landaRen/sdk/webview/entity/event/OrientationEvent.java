/*
 * Builds an orientation event from a JSON string with alpha, beta and gamma fields and names its
 * type "deviceorientation". Only getType can be redirected through the static m__m; the
 * constructor always runs its own parsing.
 */
package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.entity.OrientationData;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 游戏屏幕方向事件
 */
public class OrientationEvent extends MiHoYoGameJSEvent<OrientationData> {
    public static RuntimeDirector m__m;

    public OrientationEvent(String payload) {
        try {
            JSONObject jsonObject = new JSONObject(payload);

            double alpha = jsonObject.getDouble("alpha");
            double beta = jsonObject.getDouble("beta");
            double gamma = jsonObject.getDouble("gamma");

            this.data = new OrientationData(alpha, beta, gamma);

        } catch (JSONException e) {
            // Invalid JSON or a missing field, e.g. {"alpha":10,"beta":20} with no gamma, ends
            // here before data is assigned. The failure is only logged, so this constructor leaves
            // data unset and code reading it must expect that.
            LogUtils.i("turn orientation data failed", e);
        }
    }

    @Override
    public String getType() {
        RuntimeDirector m__m = OrientationEvent.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (String) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return "deviceorientation";
    }

}
