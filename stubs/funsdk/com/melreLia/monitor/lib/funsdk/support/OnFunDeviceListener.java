// Stand-in for the NVR vendor SDK wrapper's device listener: device status and device list events.
package com.melreLia.monitor.lib.funsdk.support;

import com.melreLia.monitor.lib.funsdk.support.models.FunDevice;

public interface OnFunDeviceListener {
    void onDeviceListChanged();
    void onDeviceStatusChanged(FunDevice device);
    void onDeviceAddedSuccess();
    void onDeviceAddedFailed(Integer errCode);
    void onDeviceRemovedSuccess();
    void onDeviceRemovedFailed(Integer errCode);
    void onAPDeviceListChanged();
    void onLanDeviceListChanged();
}
