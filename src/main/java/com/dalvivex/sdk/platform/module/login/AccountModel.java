/*
 * Builds the account login and risk-check requests and returns the Rx observables from
 * AccountService. login encrypts the password with an embedded RSA public key and puts it in a
 * parameter map with an is_crypto flag. It also folds the captcha fields into a seccode string.
 * getLoginBody adds the game key when a game configuration exists and serializes the map to a JSON
 * body. check passes action type, API name and username through HttpCompleteUtils. Each method
 * first consults the static director and returns its dispatched result when it reports a redirect
 * for that method's index.
 */
package com.dalvivex.sdk.platform.module.login;

import android.text.TextUtils;

import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.RSAUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.http.AccountService;
import com.dalvivex.sdk.platform.common.http.ApiContract;
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils;
import com.dalvivex.sdk.platform.config.GameConfig;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

public class AccountModel extends FlexibleLoginModel implements ApiContract.AccountLogin, ApiContract.RiskyCheck {
    /**
     * Static and shared by every instance. While it is null, every method runs its own body. login
     * uses index 0, getLoginBody index 1 and check index 2.
     */
    public static RuntimeDirector m__m;

    @Override
    public Observable<PhoneLoginEntity> login(String account, String password, String id, String challenge,
                                              String seccode, String validate) {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(0)) {
            return (Observable<PhoneLoginEntity>) m
                    .invocationDispatch(0, this, new Object[]{account, password, id, challenge, seccode, validate});
        }
        //登录RSA加密
        String encryptePassword = RSAUtils.encryptByPublicKey(password, "MIGfEY2UYKzDLUh4RJMAPWAHS6OBLVCSuYNNeKMTskzkVSET8ODvx/abvZM+IQj7lR4ZyjNSzujq4AYK1nI" +
                "uWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n");

        // Kept mutable because getLoginBody later adds game_key to this same map before
        // serializing it.
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", encryptePassword);
        params.put("is_crypto", true);

        String seccodeStr;

        // TextUtils.isEmpty is true for null or "". Only when all three captcha fields are empty
        // is the short form used: id "a1" gives "id=a1;". Otherwise all four are written, e.g.
        // "id=a1;c=x;s=y;v=z", and String.format prints a null field as "null".
        if (TextUtils.isEmpty(challenge) && TextUtils.isEmpty(seccode)
                && TextUtils.isEmpty(validate)) {
            seccodeStr = String.format("id=%s;", id);
        } else {
            seccodeStr = String.format("id=%s;c=%s;s=%s;v=%s", id, challenge, seccode, validate);
        }

        // The seccode string and the current SDK language travel as separate arguments beside the
        // JSON body.
        return AccountService.INSTANCE.login(seccodeStr,
                SdkConfig.getInstance().getLang(), getLoginBody(params));
    }

    /**
     * 如果配置包含 game 的则在请求的内容中携带 game_key
     */
    private RequestBody getLoginBody(Map<String, Object> body) {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(1)) {
            return (RequestBody) m
                    .invocationDispatch(1, this, new Object[]{body});
        }
        GameConfig gameConfig = SdkConfig.getInstance().getGameConfig();
        // Without a game configuration the body simply has no game_key entry.
        if (gameConfig != null) {
            body.put("game_key", gameConfig.getGameKey());
        }
        // The whole map, including the encrypted password and the is_crypto flag, is sent as one
        // UTF-8 JSON document.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(body));
    }

    @Override
    public Observable<RiskyCheckEntity> check(String actionType, String apiName, String mmt,
                                              String deviceId, String username) {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(2)) {
            return (Observable<RiskyCheckEntity>) m
                    .invocationDispatch(2, this, new Object[]{actionType, apiName, mmt, deviceId, username});
        }

        // The map carries action type, API name and username. It goes through completeNotSign
        // before reaching AccountService.check together with the current language.
        Map<String, Object> params = new HashMap<>();
        params.put("action_type", actionType);
        params.put("api_name", apiName);
        params.put("username", username);

        return AccountService.INSTANCE.check(SdkConfig.getInstance().getLang(),
                HttpCompleteUtils.Companion.completeNotSign(params));
    }


}
