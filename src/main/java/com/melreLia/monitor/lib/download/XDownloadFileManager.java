/*
 * Keeps one static cache path and one cache manager for the whole process, configured through
 * setFileManager.
 */
package com.melreLia.monitor.lib.download;

public class XDownloadFileManager {

	private static String mFileCachePath;
	private static   XFileCacheManager mFileCacheManager;

	static public void setFileManager(String filePath, long fileSize){
		// A null path or a non-positive size changes nothing.
		if (filePath == null || fileSize <= 0)
		{
			return;
		}

		mFileCachePath = filePath;
		// Later valid calls update the path but keep the first manager and its size.
		if (null == mFileCacheManager) {
			mFileCacheManager = new XFileCacheManager(mFileCachePath, fileSize);
		}
	}
	
	static public String getFileCachePath(){
		return  mFileCachePath;
	}

}
