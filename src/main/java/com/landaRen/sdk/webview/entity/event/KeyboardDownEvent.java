/*
 * Event reporting that the game keyboard went down. It always carries a KeyboardData of height 0
 * and names its type "keyboarddown" unless index 0 of the static m__m redirects getType.
 */
package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.entity.KeyboardData;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * @Description : 游戏键盘收起事件
 */
public class KeyboardDownEvent extends MiHoYoGameJSEvent<KeyboardData> {
    public static RuntimeDirector m__m;

    public KeyboardDownEvent() {
        super();
        this.data = new KeyboardData(0);
    }

    @Override
    public String getType() {
        RuntimeDirector m__m = KeyboardDownEvent.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (String) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return "keyboarddown";
    }
}
