// Stand-in for the NVR vendor SDK wrapper's video stream type model.
package com.melreLia.monitor.lib.funsdk.support.models;

public enum FunStreamType {
    STREAM_MAIN,
    STREAM_SECONDARY
}
