/*
 * Wraps a single V2 info record and passes the constructor's length straight to it to size its
 * sections array.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_SearchByTimeResultV2 {
    public int st_0_nInfoNum;
    public SDK_SearchByTimeInfoV2 st_1_ByTimeInfo = null;

    public SDK_SearchByTimeResultV2(int length) {
        st_1_ByTimeInfo = new SDK_SearchByTimeInfoV2(length);
    }
}
