/*
 * Robolectric test of recorded playback from a transaction list row, against a ControllerServer
 * that reports serial NVR-7. play reads a row's date and time, presses the row's play button and
 * waits until the recording player is playing or the "No record found" toast has shown. It returns
 * the row time in epoch seconds for the window checks. The test checks the camera, the window's
 * start and end, the progress bar and seeking, and the return to the list when the NVR lacks the
 * camera.
 */
package com.melreLia.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melreLia.monitor.lib.funsdk.support.widget.FunVideoView;
import com.melreLia.monitor.transactionmonitoring.TransactionListFragment;
import com.melreLia.monitor.transactionmonitoring.TransactionMonitorActivity;
import com.melreLia.monitor.util.GlobalVariable;

import controllerserver.ControllerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private ControllerServer server;

    @After
    public void tearDown() {
        // Cleared so a camera limit set by one test does not carry into the next.
        System.clearProperty("nvr.channels");
        ServiceHost.reset();
        if (server != null) server.stop();
        ((GlobalVariable) RuntimeEnvironment.getApplication()).exit();
    }

    /** Clicks the play button of a list row; returns the row's time in epoch seconds. */
    private static long play(TransactionMonitorActivity a, int row) throws Exception {
        ServiceHost.waitFor(20000, () -> LiveViewTest.rowsShown(a));
        // Row numbers are child indexes of the list view.
        View item = ((ViewGroup) a.findViewById(R.id.transaction_list)).getChildAt(row);
        String time = ((TextView) item.findViewById(R.id.lblDateTime)).getText().toString();
        item.findViewById(R.id.imgPlayBack).performClick();
        ServiceHost.waitFor(5000, () -> {
            FunVideoView v = a.findViewById(R.id.funRecVideoView);
            // && binds tighter than ||, so this reads as (a player exists and is playing) or (the
            // toast was shown).
            return v != null && v.getPlayingDevice() != null || ShadowToast.showedToast("No record found");
        });
        // Parsed in the default time zone, then divided by 1000 to turn milliseconds into seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
    }

    @Test
    public void playbackPlaysTheRowWindowOnItsCamera() throws Exception {
        server = ControllerServer.start("--serial", "NVR-7");
        TransactionMonitorActivity a = LiveViewTest.openList();

        // seed row 1: Alice Tan, CI at Main Entrance (entry camera 0, exit camera 1)
        long t = play(a, 1);
        FunVideoView video = a.findViewById(R.id.funRecVideoView);
        assertEquals("NVR-7", video.getPlayingDevice());
        assertEquals(1, video.getPlayingChannel());
        // For row time t the window runs from t - 30 to t + 5.
        assertEquals(t - 30, video.getStartTime());
        assertEquals(t + 5, video.getEndTime());
        assertEquals(View.VISIBLE, a.findViewById(R.id.videoProgressArea).getVisibility());
        SeekBar bar = a.findViewById(R.id.videoProgressSeekBar);
        // The maximum equals the window length in seconds: 5 - (-30) = 35.
        assertEquals(35, bar.getMax());
        // Calls the listener directly as a user drag (fromUser true) to second 12 of the window.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 12, true);
        ServiceHost.idleFor(1000);
        // The position is absolute: the window start t - 30 plus 12 seconds of progress, which is
        // t - 18.
        assertEquals(t - 30 + 12, video.getPosition());
        assertEquals(12, bar.getProgress());

        // seed row 2: Dina Ong, Card Disabled at Car Park (entry camera 2, exit camera 3)
        a.getSupportFragmentManager().popBackStack();
        // play waits for the rows again after the pop before it clicks.
        play(a, 2);
        assertEquals(2, ((FunVideoView) a.findViewById(R.id.funRecVideoView)).getPlayingChannel());

        // an NVR without camera 2 finds no record: message and back to the list
        a.getSupportFragmentManager().popBackStack();
        // Set before play, so the NVR lacks camera 2 when row 2's recording is searched.
        System.setProperty("nvr.channels", "2");
        play(a, 2);
        // Gives the screen time to pop back to the list after the toast.
        ServiceHost.idleFor(500);
        assertTrue(ShadowToast.showedToast("No record found"));
        // The list fragment is back in the container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.Constraint_layout) instanceof TransactionListFragment);
    }
}
