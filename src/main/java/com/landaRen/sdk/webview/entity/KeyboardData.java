/*
 * Holds the keyboard height for a keyboard event and turns it into a JSON object with a single
 * "height" key. Each method first checks whether the static m__m reports its index as redirected.
 * If so, the call goes to invocationDispatch and the local body is skipped.
 */
package com.landaRen.sdk.webview.entity;

import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 游戏键盘事件Data
 */
public class KeyboardData implements EventData {
    /**
     * While this stays null, every method runs its own body. Indexes used here are 0 for
     * getHeight, 1 for setHeight and 2 for toJSON.
     */
    public static RuntimeDirector m__m;
    public int height;

    public KeyboardData(int height) {
        this.height = height;
    }

    public int getHeight() {
        RuntimeDirector m__m = KeyboardData.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (Integer) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return this.height;
    }

    public void setHeight(int height) {
        RuntimeDirector m__m = KeyboardData.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, height);
            return;
        }
        this.height = height;
    }

    @Override
    public JSONObject toJSON() {
        RuntimeDirector m__m = KeyboardData.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (JSONObject) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("height", height);
        } catch (JSONException e) {
            LogUtils.d("KeyboardData.toJSON", e);
            // On a JSONException the caller gets null rather than a partial object, so callers of
            // toJSON must handle a null result.
            return null;
        }

        return jsonObject;
    }
}
