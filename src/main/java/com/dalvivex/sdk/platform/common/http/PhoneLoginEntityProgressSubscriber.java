package com.dalvivex.sdk.platform.common.http;

import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;

/** The loading subscriber of an account login answer; the answer goes to call0. */
public abstract class PhoneLoginEntityProgressSubscriber extends OverSeaProgressSubscriber<PhoneLoginEntity> {

    @Override
    public void call(PhoneLoginEntity entity) {
        call0(entity);
    }

    public abstract void call0(PhoneLoginEntity entity);
}
