// Stand-in for the NVR vendor SDK wrapper's record file model: one recording on one channel.
package com.melreLia.monitor.lib.funsdk.support.models;

import com.melreLia.monitor.lib.sdk.struct.SDK_SYSTEM_TIME;

public class FunDevRecordFile {
    public final int channel;
    public final SDK_SYSTEM_TIME beginTime;
    public final SDK_SYSTEM_TIME endTime;

    public FunDevRecordFile(int channel, SDK_SYSTEM_TIME beginTime, SDK_SYSTEM_TIME endTime) {
        this.channel = channel;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }
}
