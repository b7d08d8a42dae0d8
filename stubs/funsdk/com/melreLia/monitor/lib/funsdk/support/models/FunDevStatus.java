// Stand-in for the NVR vendor SDK wrapper's device status model.
package com.melreLia.monitor.lib.funsdk.support.models;

public enum FunDevStatus {
    STATUS_ONLINE,
    STATUS_OFFLINE
}
