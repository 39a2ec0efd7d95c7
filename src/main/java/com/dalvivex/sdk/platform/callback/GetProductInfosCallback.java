package com.dalvivex.sdk.platform.callback;

import com.dalvivex.sdk.platform.entity.ProductInfoEntity;

import java.util.List;

/** Result of querying the store for product infos. */
public interface GetProductInfosCallback {
    void onSuccess(List<ProductInfoEntity> result);

    void onFailed(String msg);
}
