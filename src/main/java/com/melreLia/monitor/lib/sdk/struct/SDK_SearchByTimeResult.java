/*
 * Holds a result count and 32 per-channel info records, all allocated up front so every slot can
 * be written into directly.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_SearchByTimeResult {
    public int st_0_nInfoNum;
    public SDK_SearchByTimeInfo[] st_1_ByTimeInfo = null;

    public SDK_SearchByTimeResult() {
        this.st_1_ByTimeInfo = new SDK_SearchByTimeInfo[32];
        for (int i = 0; i < this.st_1_ByTimeInfo.length; i++) {
            this.st_1_ByTimeInfo[i] = new SDK_SearchByTimeInfo();
        }
    }
}
