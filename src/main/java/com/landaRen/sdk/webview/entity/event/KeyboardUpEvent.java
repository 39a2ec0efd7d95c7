/*
 * Event reporting that the game keyboard came up, carrying the given height in a KeyboardData. It
 * names its type "keyboardup" unless index 0 of the static m__m redirects getType.
 */
package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.entity.KeyboardData;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * @Description : 游戏键盘弹起事件
 */

public class KeyboardUpEvent extends MiHoYoGameJSEvent<KeyboardData> {
    public static RuntimeDirector m__m;

    public KeyboardUpEvent(int height) {
        super();
        this.data = new KeyboardData(height);
    }

    @Override
    public String getType() {
        RuntimeDirector m__m = KeyboardUpEvent.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (String) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return "keyboardup";
    }
}
