/*
 * Holds the result of a login request as Gson maps it from JSON: the account under "account" and
 * two flags under "reactivate_required" and "device_grant_required". Each getter returns its field
 * unless the static director is set and claims that getter's index, in which case the director's
 * dispatched result is returned instead.
 */
package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class PhoneLoginEntity {
    /**
     * Shared by every instance; while it is null, each getter simply returns its field.
     */
    public static RuntimeDirector m__m;
    @SerializedName("account")
    @Expose
    public LoginEntity account;
    /**
     * Stays false when the key is absent from the JSON, since Gson leaves an unmatched primitive
     * at its default.
     */
    @SerializedName("reactivate_required")
    @Expose
    public boolean reactivateRequired;
    @SerializedName("device_grant_required")
    @Expose
    public boolean deviceGrantRequired;

    public LoginEntity getAccount() {
        RuntimeDirector m__m = PhoneLoginEntity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (LoginEntity) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        } else {
            return account;
        }
    }

    public boolean isReactivateRequired() {
        RuntimeDirector m__m = PhoneLoginEntity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return ((Boolean) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY)).booleanValue();
        } else {
            return reactivateRequired;
        }
    }

    public boolean isDeviceGrantRequired() {
        RuntimeDirector m__m = PhoneLoginEntity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return ((Boolean) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY)).booleanValue();
        } else {
            return deviceGrantRequired;
        }
    }
}
