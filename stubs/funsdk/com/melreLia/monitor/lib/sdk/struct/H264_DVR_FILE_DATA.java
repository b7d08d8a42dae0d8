// Stand-in for the NVR vendor SDK's H264_DVR_FILE_DATA struct; nothing in the app reads its fields.
package com.melreLia.monitor.lib.sdk.struct;

public class H264_DVR_FILE_DATA {
}
