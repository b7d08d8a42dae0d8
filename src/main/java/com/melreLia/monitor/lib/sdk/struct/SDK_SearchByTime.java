/*
 * Describes a time-based search: a channel range, one file-type word, begin and end times, a
 * stream-type range and a sync flag.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_SearchByTime {
    public int st_1_nLowChannel;
    public int st_0_nHighChannel;
    public int st_2_nFileType;
    public SDK_SYSTEM_TIME st_3_stBeginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_stEndTime = new SDK_SYSTEM_TIME();
    public int st_7_nLowStreamType;
    public int st_6_nHighStreamType;
    public int st_5_iSync;

    // The first type goes into the bits from 26 up, the second into the low bits
    public void SetFileTypes(int nTypeOne, int nTypeTwo) {
        // Neither argument is masked, so the second must fit in 26 bits to stay apart from the
        // first; for example, SetFileTypes(1, 2) stores 0x04000002.
        this.st_2_nFileType = (nTypeOne << 26) | nTypeTwo;
    }
}
