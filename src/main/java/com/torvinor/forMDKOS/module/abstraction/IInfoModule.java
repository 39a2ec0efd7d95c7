/*
 * Contract for giving a channel entered-game role data and device ids, and reading bind state.
 */
package com.torvinor.forMDKOS.module.abstraction;

import com.torvinor.module.platform.data.GameData;

import java.util.Map;

/**
 * Channel role and device info.
 */
public interface IInfoModule {

    void enterGame(GameData data);

    void setDeviceId(Map<String, Object> params);

    String getBindState();
}
