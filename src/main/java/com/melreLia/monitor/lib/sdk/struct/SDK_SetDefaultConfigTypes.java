/*
 * Holds only a ten-byte array; every byte starts at zero.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_SetDefaultConfigTypes {
    public byte[] st_0_vSetDefaultKinds = new byte[10];
}
