/*
 * Connection status and strength integers followed by 24 reserved bytes.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_WifiStatusInfo {
    public int st_0_connectStatus;
    public int st_1_strength;
    public byte[] st_2_rev = new byte[24];
}
