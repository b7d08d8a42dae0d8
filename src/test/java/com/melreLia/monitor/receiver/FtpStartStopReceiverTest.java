/*
 * Sends the FTP start and stop broadcasts through the application and checks what the receiver and
 * FsService do. send idles the main looper after sendBroadcast, so receivers have run before the
 * test looks. ServiceHost.pump is then needed before FsService.isRunning reflects a start or a
 * stop. The storage state only decides whether a warning toast appears; the server starts either
 * way.
 */
package com.melreLia.monitor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.melreLia.monitor.R;
import com.melreLia.monitor.ServiceHost;
import com.melreLia.monitor.services.FsService;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FtpStartStopReceiverTest {

    @After
    public void tearDown() {
        ServiceHost.reset();
    }

    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnlyWhenNotRunningAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        send("be.ppareit.swiftp.ACTION_START_FTPSERVER");
        assertNull(ShadowToast.getLatestToast());
        ServiceHost.pump();
        assertTrue(FsService.isRunning());
        // Connecting to port 2100 on loopback proves the server is really listening, not just
        // flagged as running.
        try (Socket ftp = new Socket("127.0.0.1", 2100)) {
            assertTrue(ftp.isConnected());
        }

        // A second start while the server is running must not start the service again.
        send("be.ppareit.swiftp.ACTION_START_FTPSERVER");
        assertNull(shadowOf(app).getNextStartedService());

        send("be.ppareit.swiftp.ACTION_STOP_FTPSERVER");
        ServiceHost.pump();
        assertFalse(FsService.isRunning());
    }

    @Test
    public void warnsWhenStorageNotMounted() {
        // With storage removed, the receiver shows the warning toast but still starts the service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        send("be.ppareit.swiftp.ACTION_START_FTPSERVER");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_storage_warning),
                ShadowToast.getTextOfLatestToast());
        ServiceHost.pump();
        assertTrue(FsService.isRunning());
    }
}
