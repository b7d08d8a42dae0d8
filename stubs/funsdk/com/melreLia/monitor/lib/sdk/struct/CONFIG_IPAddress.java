// Stand-in for the NVR vendor SDK's CONFIG_IPAddress struct; nothing in the app reads its fields.
package com.melreLia.monitor.lib.sdk.struct;

public class CONFIG_IPAddress {
}
