/*
 * A plain pair of integers, a type and a value, with no behaviour.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_PtzLinkConfig {
    public int st_0_iType;
    public int st_1_iValue;
}
