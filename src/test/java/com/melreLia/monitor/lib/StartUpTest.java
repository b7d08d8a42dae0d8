/*
 * Checks what the Application subclass GlobalVariable sets up at start: FunPath's capture path and
 * XDownloadFileManager's cache path both point at Capture under the files dir. setFileManager
 * ignores a null path or a size of zero or less, and changes the cache path only when it gets a
 * path together with a positive size.
 */
package com.melreLia.monitor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melreLia.monitor.lib.download.XDownloadFileManager;
import com.melreLia.monitor.lib.funsdk.support.FunPath;
import com.melreLia.monitor.util.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void applicationSetsUpTheCaptureCache() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalVariable);
        String capturePath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Capture").getAbsolutePath();
        assertEquals(capturePath, FunPath.getCapturePath());
        assertEquals(capturePath, XDownloadFileManager.getFileCachePath());
    }

    @Test
    public void cachePathChangesOnlyForAPathAndAPositiveSize() {
        String path = XDownloadFileManager.getFileCachePath();
        XDownloadFileManager.setFileManager(null, 1024L);
        // Neither 0 nor -1 is taken as a size, so after these three calls the path is still the
        // starting one.
        XDownloadFileManager.setFileManager("/other", 0L);
        XDownloadFileManager.setFileManager("/other", -1L);
        assertEquals(path, XDownloadFileManager.getFileCachePath());

        File newPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture2");
        XDownloadFileManager.setFileManager(newPath.getPath(), 1024L);
        assertEquals(newPath.getPath(), XDownloadFileManager.getFileCachePath());
    }
}
