/*
 * An enable flag, three spare bytes and an event-handler record created with the object.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_VIDEOLOSSCONFIG {
    public boolean st_0_bEnable;
    public byte[] st_1_arg0 = new byte[3];
    public SDK_EventHandler st_2_hEvent = new SDK_EventHandler();
}
