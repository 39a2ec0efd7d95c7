/*
 * Holds the three orientation angles alpha, beta and gamma, and serializes them into a JSON object
 * under keys of the same names. toJSON hands the call to invocationDispatch instead when index 0
 * of the static m__m is redirected.
 */
package com.landaRen.sdk.webview.entity;

import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 游戏屏幕方向事件Data
 */

public class OrientationData implements EventData {
    public static RuntimeDirector m__m;
    public double alpha;
    public double beta;
    public double gamma;

    public OrientationData(double alpha, double beta, double gamma) {
        this.alpha = alpha;
        this.beta = beta;
        this.gamma = gamma;
    }

    @Override
    public JSONObject toJSON() {
        RuntimeDirector m__m = OrientationData.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (JSONObject) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alpha", alpha);
            jsonObject.put("beta", beta);
            jsonObject.put("gamma", gamma);
        } catch (JSONException e) {
            LogUtils.d("OrientationData.toJSON", e);
            // JSONObject.put rejects NaN and infinite doubles, so one such angle makes this return
            // null instead of a partly filled object.
            return null;
        }

        return jsonObject;
    }
}
