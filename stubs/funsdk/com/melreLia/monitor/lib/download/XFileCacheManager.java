// Stand-in for the NVR vendor SDK's file cache manager: a cache folder and its size limit.
package com.melreLia.monitor.lib.download;

import java.io.File;

public class XFileCacheManager {

    private final File mCacheDir;
    private final long mMaxSize;

    public XFileCacheManager(String cachePath, long maxSize) {
        mCacheDir = new File(cachePath);
        mCacheDir.mkdirs();
        mMaxSize = maxSize;
    }
}
