// Stand-in for the NVR vendor SDK wrapper's login type model: devices kept locally on the phone.
package com.melreLia.monitor.lib.funsdk.support.models;

public enum FunLoginType {
    LOGIN_BY_LOCAL
}
