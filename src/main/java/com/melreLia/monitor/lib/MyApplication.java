/*
 * When the process starts, initialises the FunSupport singleton with the application and sets up
 * the capture-file cache. exit() releases FunSupport through term().
 */
package com.melreLia.monitor.lib;

import android.app.Application;

import com.melreLia.monitor.lib.download.XDownloadFileManager;
import com.melreLia.monitor.lib.funsdk.support.FunPath;
import com.melreLia.monitor.lib.funsdk.support.FunSupport;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FunSupport.getInstance().init(this);
        // 20 MB capture cache
        XDownloadFileManager.setFileManager(FunPath.getCapturePath(),20971520L);
    }

    public void exit()
    {
        FunSupport.getInstance().term();
    }
}
