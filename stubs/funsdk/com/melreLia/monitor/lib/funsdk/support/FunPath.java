// Stand-in for the NVR vendor SDK wrapper's storage paths: the capture folder.
package com.melreLia.monitor.lib.funsdk.support;

import java.io.File;

public class FunPath {

    /** The capture folder in the app's files, or null before FunSupport.init. */
    public static String getCapturePath() {
        if (FunSupport.getInstance().mContext == null) {
            return null;
        }
        return new File(FunSupport.getInstance().mContext.getFilesDir(), "Capture").getAbsolutePath();
    }
}
