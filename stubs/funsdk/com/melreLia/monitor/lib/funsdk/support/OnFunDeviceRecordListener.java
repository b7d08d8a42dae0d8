// Stand-in for the NVR vendor SDK wrapper's record listener: results of a record search.
package com.melreLia.monitor.lib.funsdk.support;

import com.melreLia.monitor.lib.funsdk.support.models.FunDevRecordFile;

import java.util.List;

public interface OnFunDeviceRecordListener {
    void onRequestRecordListSuccess(List<FunDevRecordFile> fileList);
    void onRequestRecordListFailed(Integer errCode);
}
