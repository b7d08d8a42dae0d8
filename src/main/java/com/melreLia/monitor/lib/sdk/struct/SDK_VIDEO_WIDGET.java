/*
 * Two colour integers, a relative-position rectangle created with the object, preview and encode
 * blend flags, and two spare bytes.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_VIDEO_WIDGET {
    public int st_0_rgbaFrontground;
    public int st_1_rgbaBackground;
    public sdkRect st_2_rcRelativePos = new sdkRect();
    public boolean st_3_bPreviewBlend;
    public boolean st_4_bEncodeBlend;
    public byte[] st_5_arg0 = new byte[2];
}
