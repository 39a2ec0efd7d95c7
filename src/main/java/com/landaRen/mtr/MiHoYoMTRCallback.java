package com.landaren.mtr;

/**
 * Results of MiHoYoMTRManager's probes, delivered on the probe's worker thread.
 */
public interface MiHoYoMTRCallback {
    void MTRCallback(int nTaskID, String result);

    void UrlUsageCallback(int nTaskID, String result);
}
