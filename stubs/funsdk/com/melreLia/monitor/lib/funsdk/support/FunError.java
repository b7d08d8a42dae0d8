// Stand-in for the NVR vendor SDK wrapper's error texts.
package com.melreLia.monitor.lib.funsdk.support;

public class FunError {

    public static String getErrorStr(int errCode) {
        return "Error " + errCode;
    }
}
