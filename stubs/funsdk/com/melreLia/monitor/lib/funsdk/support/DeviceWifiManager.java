// Stand-in for the NVR vendor SDK wrapper's Wi-Fi helper: the gateway of the phone's Wi-Fi network.
package com.melreLia.monitor.lib.funsdk.support;

import android.content.Context;
import android.net.wifi.WifiManager;

public class DeviceWifiManager {

    private final Context mContext;

    DeviceWifiManager(Context context) {
        mContext = context;
    }

    public String getGatewayIp() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getDhcpInfo().gateway;
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
