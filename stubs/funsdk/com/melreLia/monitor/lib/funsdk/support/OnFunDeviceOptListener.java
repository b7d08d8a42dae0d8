// Stand-in for the NVR vendor SDK wrapper's device option listener: login, config and file events.
package com.melreLia.monitor.lib.funsdk.support;

import com.melreLia.monitor.lib.funsdk.support.models.FunDevice;
import com.melreLia.monitor.lib.sdk.struct.H264_DVR_FILE_DATA;

public interface OnFunDeviceOptListener {
    void onDeviceLoginSuccess(FunDevice device);
    void onDeviceLoginFailed(FunDevice device, Integer errCode);
    void onDeviceGetConfigSuccess(FunDevice device, String configName, int nSeq);
    void onDeviceGetConfigFailed(FunDevice device, Integer errCode);
    void onDeviceSetConfigSuccess(FunDevice device, String configName);
    void onDeviceSetConfigFailed(FunDevice device, String configName, Integer errCode);
    void onDeviceChangeInfoSuccess(FunDevice device);
    void onDeviceChangeInfoFailed(FunDevice device, Integer errCode);
    void onDeviceOptionSuccess(FunDevice device, String optName);
    void onDeviceOptionFailed(FunDevice device, String optName, Integer nMsgSeq);
    void onDeviceFileListChanged(FunDevice device);
    void onDeviceFileListChanged(FunDevice device, H264_DVR_FILE_DATA[] datas);
    void onDeviceFileListGetFailed(FunDevice device);
}
