package com.melreLia.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melreLia.monitor.lib.funsdk.support.widget.FunVideoView;
import com.melreLia.monitor.transactionmonitoring.TransactionHistoryListFragment;
import com.melreLia.monitor.transactionmonitoring.TransactionListFragment;
import com.melreLia.monitor.transactionmonitoring.TransactionMonitorActivity;
import com.melreLia.monitor.util.GlobalVariable;
import com.melreLia.monitor.util.SboxSharePreference;

import controllerserver.ControllerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * Started only by the tests that need it; tearDown stops it if it was set.
     */
    private ControllerServer server;

    /** The transaction list of the controller at 127.0.0.1, as after its login. */
    static TransactionMonitorActivity openList() {
        TransactionMonitorActivity a = Robolectric.buildActivity(TransactionMonitorActivity.class).setup().get();
        // The address is saved before the list fragment is added, so it is already in place
        // whenever that fragment looks it up.
        new SboxSharePreference(a).putString(a.getString(R.string.pref_transaction_ip), "127.0.0.1");
        // No back stack entry, so the list takes the device list's place outright.
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.Constraint_layout, new TransactionListFragment()).commit();
        return a;
    }

    static boolean rowsShown(TransactionMonitorActivity a) {
        ViewGroup list = a.findViewById(R.id.transaction_list);
        // Needs more than one child, so a list holding a single child counts as showing no rows.
        return list != null && list.getChildCount() > 1;
    }

    private static boolean playing(TransactionMonitorActivity a) {
        FunVideoView v = a.findViewById(R.id.FunVideoView);
        // A null playing device means the player was never given one.
        return v != null && v.getPlayingDevice() != null;
    }

    @After
    public void tearDown() {
        // Destroys the services ServiceHost created before the server is stopped.
        ServiceHost.reset();
        if (server != null) server.stop();
        ((GlobalVariable) RuntimeEnvironment.getApplication()).exit();
    }

    @Test
    public void liveViewPlaysChannelZeroAndSwitches() throws Exception {
        server = ControllerServer.start("--serial", "NVR-7");
        TransactionMonitorActivity a = openList();
        // The rows arrive from the server, so this steps the looper and services until they
        // appear, for up to 20 seconds.
        ServiceHost.waitFor(20000, () -> rowsShown(a));

        a.findViewById(R.id.btnLiveView).performClick();
        ServiceHost.waitFor(5000, () -> playing(a));
        FunVideoView video = a.findViewById(R.id.FunVideoView);
        ViewGroup bar = a.findViewById(R.id.layoutChannelBtn);
        assertEquals("NVR-7", video.getPlayingDevice());
        assertEquals(0, video.getPlayingChannel());
        assertEquals(1 + 4, bar.getChildCount()); // label and channels 0-3
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The test takes view id 1002 to be the channel 2 button; after the click the player must
        // be on channel 2.
        bar.findViewById(1002).performClick();
        assertEquals(2, video.getPlayingChannel());

        // A bare ACTION_UP at (0,0) with down and event times of 0 acts as a tap on the video,
        // which must hide the bar.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, bar.getVisibility());

        // back to the list and in again: the first screen no longer hears the NVR
        a.getSupportFragmentManager().popBackStack();
        // popBackStack is asynchronous, so the wait also lets the pop run before the rows are
        // checked.
        ServiceHost.waitFor(20000, () -> rowsShown(a));
        a.findViewById(R.id.btnLiveView).performClick();
        // waitFor returns its last check instead of failing, so assertTrue turns a timeout into a
        // failure.
        assertTrue(ServiceHost.waitFor(5000, () -> playing(a)));

        // another screen over it and back: its view is made again and plays again
        a.getSupportFragmentManager().beginTransaction().replace(R.id.Constraint_layout, new Fragment())
                .addToBackStack(null).commit();
        // Lets the replacement commit, so the live view's view is destroyed before the pop brings
        // it back.
        ServiceHost.idleFor(100);
        a.getSupportFragmentManager().popBackStack();
        assertTrue(ServiceHost.waitFor(5000, () -> playing(a)));
        // Still one label plus four channels after the rebuild; the count would be 9 if the
        // buttons were added twice.
        assertEquals(1 + 4, ((ViewGroup) a.findViewById(R.id.layoutChannelBtn)).getChildCount());
    }

    @Test
    public void repliesAfterTheScreenIsGoneAreDropped() throws Exception {
        // AsyncTask work started by the fragments is collected here instead of being run, so it
        // can be released after both screens are destroyed.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (Fragment f : new Fragment[]{new TransactionListFragment(), new TransactionHistoryListFragment()}) {
            ActivityController<TransactionMonitorActivity> c = Robolectric.buildActivity(TransactionMonitorActivity.class).setup();
            // commitNow adds the fragment synchronously, so its requests are queued before the
            // activity is torn down.
            c.get().getSupportFragmentManager().beginTransaction().replace(R.id.Constraint_layout, f).commitNow();
            c.pause().stop().destroy();
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Each held task runs on its own thread; with no server every request fails, and its
        // result is posted to a screen that no longer exists.
        held.forEach(r -> new Thread(r).start()); // no server: the requests fail
        // The real sleep gives the threads time to fail, then idleFor runs their posted results;
        // the test passes if none of them throws.
        Thread.sleep(1000);
        ServiceHost.idleFor(1000);
    }

    @Test
    public void liveViewWithoutSerialSaysSo() {
        TransactionMonitorActivity a = openList(); // no server: GetSerialNo fails
        // Waits for the failure toast so the serial lookup is over before live view is pressed.
        ServiceHost.waitFor(20000, () -> a.getString(R.string.dialog_fail_retrieve_data)
                .equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.btnLiveView).performClick();
        ServiceHost.idleFor(1500);
        // Matched against literal text rather than a string resource.
        assertEquals("The serial number is incorrect", ShadowToast.getTextOfLatestToast());
        // No device was handed to the player.
        assertNull(((FunVideoView) a.findViewById(R.id.FunVideoView)).getPlayingDevice());
    }
}
