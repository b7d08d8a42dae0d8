/*
 * Application subclass that keeps a static copy of the application context, set in onCreate, for
 * code that has no Context of its own. It also holds an in-memory connected-to-server flag that
 * the screens read and write. getChrootDir uses that context, so it works only after onCreate has
 * run.
 */
package com.melreLia.monitor.util;

import android.content.Context;

import com.melreLia.monitor.lib.MyApplication;

import java.io.File;

/**
 * The application: MyApplication's start-up work plus the state the screens share.
 */
public class GlobalVariable extends MyApplication {

    private static Context appContext;
    /**
     * Kept in memory only, so it starts false in every new process.
     */
    private boolean isConnectedToServer = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public boolean getIsConnectedToServer() {
        return isConnectedToServer;
    }

    public void setIsConnectedToServer(boolean isConnectedToServer) {
        this.isConnectedToServer = isConnectedToServer;
    }

    /**
     * The folder the FTP server serves: the server uploads the history database files into it.
     */
    public static File getChrootDir() {
        // Lives under the app's private files directory and is created on first use so callers can
        // write into it.
        File dir = new File(appContext.getFilesDir(), "ftp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
