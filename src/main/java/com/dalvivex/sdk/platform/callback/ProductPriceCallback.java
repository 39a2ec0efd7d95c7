package com.dalvivex.sdk.platform.callback;

import com.dalvivex.sdk.platform.entity.ProductPriceEntity;

import java.util.List;

/** Result of querying the store prices of products. */
public interface ProductPriceCallback {
    void onSuccess(List<ProductPriceEntity> entities);

    void onFailed(String desc);
}
