/*
 * Holds a width, a height, 12 reserved bytes and a dot buffer sized at construction from two
 * arguments.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_TitleDot {
    public short st_0_width;
    public short st_1_height;
    public byte[] st_2_revese = new byte[12];
    public byte[] st_3_pDotBuf;

    public SDK_TitleDot(int bitDotSize, int byteDotSize) {
        // Integer division rounds down, so 24 and 16 give 384 / 8 = 48 bytes, and a product below
        // 8 gives an empty buffer.
        int wd = (bitDotSize * byteDotSize) / 8;
        st_3_pDotBuf = new byte[wd];
    }
}
