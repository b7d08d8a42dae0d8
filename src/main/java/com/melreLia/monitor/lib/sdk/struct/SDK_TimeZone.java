/*
 * Two integers: a minutes-west offset and a flag field.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_TimeZone {
    public int st_0_minuteswest;
    public int st_1_FistFlag;
}
