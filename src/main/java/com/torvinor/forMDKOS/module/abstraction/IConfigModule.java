/*
 * Contract a channel implements for SDK start-up and for environment, language and resource-type
 * settings.
 */
package com.torvinor.forMDKOS.module.abstraction;

import com.dalvivex.sdk.platform.callback.InitCallback;

/**
 * Channel init and settings.
 */
public interface IConfigModule {

    void init(InitCallback initCallback);

    void setEnv(String env);

    void setLanguage(String language);

    void setGameResType(String type);
}
