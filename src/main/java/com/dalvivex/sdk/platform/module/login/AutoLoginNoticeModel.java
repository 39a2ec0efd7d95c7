/*
 * Automatic-login model: verifyToken puts the stored uid and token in a map, runs it through
 * HttpCompleteUtils.completeNotSign, and returns the observable from AccountService.autoLogin with
 * the current SDK language. The static director can take over the call at index 0.
 */
package com.dalvivex.sdk.platform.module.login;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.http.AccountService;
import com.dalvivex.sdk.platform.common.http.ApiContract;
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class AutoLoginNoticeModel extends FlexibleLoginModel implements ApiContract.AutoLogin {
    /**
     * Null means verifyToken builds its own request.
     */
    public static RuntimeDirector m__m;

    @Override
    public Observable<PhoneLoginEntity> verifyToken(String uid, String token) {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(0)) {
            return (Observable<PhoneLoginEntity>) m
                    .invocationDispatch(0, this, new Object[]{uid, token});
        }

        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);

        return AccountService.INSTANCE.autoLogin(SdkConfig.getInstance().getLang(),
                HttpCompleteUtils.Companion.completeNotSign(params));
    }


}
