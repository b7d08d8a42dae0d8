/*
 * Extends the per-channel search info with a section count and a sections array whose size the
 * constructor takes as an argument.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_SearchByTimeInfoV2 {
    public int st_0_iChannel;
    public byte[] st_1_cRecordBitMap = new byte[720];
    public int st_2_secSectionNum;
    public SecSection[] st_3_pSections = null;

    public SDK_SearchByTimeInfoV2(int length) {
        // Only lengths from 1 to 10239 allocate sections; any other length leaves the array null,
        // so readers must check before indexing.
        if (length > 0 && length < 10240) {
            st_3_pSections = new SecSection[length];
            for (int i = 0; i < length; i++) {
                st_3_pSections[i] = new SecSection();
            }
        }
    }
}
