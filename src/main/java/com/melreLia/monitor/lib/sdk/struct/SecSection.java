/*
 * A short index followed by two single-byte time fields, which Java treats as signed, so values
 * above 127 read as negative.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SecSection {
    public short st_0_index;
    public byte st_1_stime;
    public byte st_2_etime;
}
