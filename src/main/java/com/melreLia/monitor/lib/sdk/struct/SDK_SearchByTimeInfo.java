/*
 * Pairs a channel number with a fixed 720-byte record bitmap.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_SearchByTimeInfo {
    public int st_0_iChannel;
    public byte[] st_1_cRecordBitMap = new byte[720];
}
