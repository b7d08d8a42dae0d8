// Stand-in for the NVR vendor SDK wrapper's device type model: the types the app names.
package com.melreLia.monitor.lib.funsdk.support.models;

public enum FunDevType {
    EE_DEV_UNKNOWN,
    EE_DEV_NORMAL_MONITOR,
    EE_DEV_LAMP_FISHEYE
}
