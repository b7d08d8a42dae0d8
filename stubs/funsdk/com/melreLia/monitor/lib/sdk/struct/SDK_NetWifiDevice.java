// Stand-in for the NVR vendor SDK's SDK_NetWifiDevice struct; nothing in the app reads its fields.
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_NetWifiDevice {
}
