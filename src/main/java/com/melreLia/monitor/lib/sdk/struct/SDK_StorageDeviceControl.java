/*
 * Carries integer action, type, serial and part fields plus a two-element part-size array.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_StorageDeviceControl {
    public int st_0_iAction;
    public int st_3_iType;
    public int st_1_iSerialNo;
    public int[] st_4_iPartSize = new int[2];
    public int st_2_iPartNo;
}
