// Stand-in for the NVR vendor SDK wrapper's store of device passwords, kept in memory.
package com.melreLia.monitor.lib.funsdk.support;

import java.util.HashMap;
import java.util.Map;

public class FunDevicePassword {

    private static final FunDevicePassword sInstance = new FunDevicePassword();
    private final Map<String, String> mPasswords = new HashMap<>();

    public static FunDevicePassword getInstance() {
        return sInstance;
    }

    public void saveDevicePassword(String devSn, String password) {
        mPasswords.put(devSn, password);
    }
}
