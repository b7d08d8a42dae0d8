// Stand-in for the NVR vendor SDK's SDK_EventHandler struct; nothing in the app reads its fields.
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_EventHandler {
}
