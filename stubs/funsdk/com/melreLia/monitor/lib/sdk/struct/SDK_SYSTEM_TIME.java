// Stand-in for the NVR vendor SDK's SDK_SYSTEM_TIME struct: a date and time of day, the fields
// PlaybackFragment sets.
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_SYSTEM_TIME {
    public int st_0_year;
    public int st_1_month;
    public int st_2_day;
    public int st_4_hour;
    public int st_5_minute;
    public int st_6_second;
}
