// Stand-in for the NVR vendor SDK's native entry class com.lib.FunSDK: only the call the app makes.
package com.lib;

import java.util.HashMap;
import java.util.Map;

public class FunSDK {

    private static final Map<String, String[]> sLocalPwd = new HashMap<>();

    /** Keeps the user name and password used for the device with this serial number. */
    public static int DevSetLocalPwd(String devSn, String user, String pwd) {
        sLocalPwd.put(devSn, new String[]{user, pwd});
        return 0;
    }
}
