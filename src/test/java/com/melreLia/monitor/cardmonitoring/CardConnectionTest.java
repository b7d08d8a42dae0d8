/*
 * Robolectric tests of the card monitor's connection screen, against a ControllerServer loaded
 * with seed data. connect opens the screen from the menu, types an address, presses Connect and
 * polls the status text. The tests check the failure and success statuses, which controls are
 * locked, which address is saved, the connected flag in GlobalVariable, and what shows on
 * reopening and after disconnect. They also check that a failed connect followed by a good one
 * delivers each pushed line only once to sbox_response receivers.
 */
package com.melreLia.monitor.cardmonitoring;

import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.launch;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.menu;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.melreLia.monitor.R;
import com.melreLia.monitor.ServiceHost;
import com.melreLia.monitor.util.GlobalVariable;
import com.melreLia.monitor.util.SboxSharePreference;

import controllerserver.ControllerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardConnectionTest {

    private ControllerServer server;

    @After
    public void tearDown() {
        // Destroys the app's services before the server is stopped.
        ServiceHost.reset();
        if (server != null) {
            server.stop();
        }
    }

    static ControllerServer startServer() throws Exception {
        return ControllerServer.start("--data", "stubs/controller-server/seed.sql", "--https-port", "0");
    }

    static boolean connected(CardMonitorActivity a) {
        // Reads the flag the app keeps in GlobalVariable.
        return ((GlobalVariable) a.getApplication()).getIsConnectedToServer();
    }

    /**
     * Connection screen: types the address, presses Connect and waits for the expected status (a
     * running service shows its earlier status first).
     */
    static String connect(CardMonitorActivity a, String address, int expected) {
        menu(a, R.id.btnCardNavConnection);
        ((EditText) a.findViewById(R.id.addressEditText)).setText(address);
        a.findViewById(R.id.connectButton).performClick();
        // The wait result is not asserted; callers compare the returned status, so a timeout shows
        // the actual text in the failure.
        ServiceHost.waitFor(5000, () -> text(a, R.id.connStatusTextView).equals(a.getString(expected)));
        return text(a, R.id.connStatusTextView);
    }

    @Test
    public void connectStatusSavedAddressAndDisconnect() throws Exception {
        CardMonitorActivity a = launch();
        SboxSharePreference pref = new SboxSharePreference(a);
        String ip = a.getString(R.string.pref_card_ip);

        // No server listening: failure, controls stay open, nothing saved.
        assertEquals(a.getString(R.string.dialog_connection_fail),
                connect(a, "127.0.0.1", R.string.dialog_connection_fail));
        assertTrue(a.findViewById(R.id.connectButton).isEnabled());
        assertTrue(a.findViewById(R.id.addressEditText).isEnabled());
        // The empty string is the preference's missing-key default, so nothing was saved.
        assertEquals("", pref.getString(ip));
        assertFalse(connected(a));
        // Back leaves the connection screen, so connect reopens it from the menu.
        a.onBackPressed();

        // The server starts only now, at the same address, so the second attempt must succeed
        // where the first failed.
        server = startServer();
        assertEquals(a.getString(R.string.ConnectedToServer), connect(a, "127.0.0.1", R.string.ConnectedToServer));
        // Both the button and the address field are disabled while connected.
        assertFalse(a.findViewById(R.id.connectButton).isEnabled());
        assertFalse(a.findViewById(R.id.addressEditText).isEnabled());
        assertEquals("127.0.0.1", pref.getString(ip));
        assertTrue(connected(a));

        // Reopened while connected: the running service's address and status.
        a.onBackPressed();
        menu(a, R.id.btnCardNavConnection);
        // Waits for any status at all, since the screen fills it in from the running service.
        ServiceHost.waitFor(2000, () -> text(a, R.id.connStatusTextView).length() > 0);
        assertEquals(a.getString(R.string.ConnectedToServer), text(a, R.id.connStatusTextView));
        assertEquals("127.0.0.1", text(a, R.id.addressEditText));
        assertFalse(a.findViewById(R.id.connectButton).isEnabled());

        // Disconnect must clear the flag and unlock Connect.
        a.findViewById(R.id.disconnectButton).performClick();
        ServiceHost.waitFor(2000, () ->
                text(a, R.id.connStatusTextView).equals(a.getString(R.string.DisconnectedFromServer)));
        assertEquals(a.getString(R.string.DisconnectedFromServer), text(a, R.id.connStatusTextView));
        assertFalse(connected(a));
        assertTrue(a.findViewById(R.id.connectButton).isEnabled());

        // Next visit: not bound, address prefilled from the saved one.
        a.onBackPressed();
        menu(a, R.id.btnCardNavConnection);
        // No condition to wait on, since an empty status is the expected result, so pending work
        // simply runs for 200 ms.
        ServiceHost.idleFor(200);
        assertEquals("127.0.0.1", text(a, R.id.addressEditText));
        assertEquals("", text(a, R.id.connStatusTextView));
    }

    @Test
    public void failedThenGoodConnectOnOneScreenReceivesEachLineOnce() throws Exception {
        server = startServer();
        CardMonitorActivity a = launch();
        // The address with port 1900 is expected to fail first.
        connect(a, "127.0.0.1:1900", R.string.dialog_connection_fail);
        ((EditText) a.findViewById(R.id.addressEditText)).setText("127.0.0.1");
        a.findViewById(R.id.connectButton).performClick();
        // hasClient becomes true once the app's connection reaches the server.
        assertTrue(ServiceHost.waitFor(5000, server::hasClient));
        // Lets the screen settle after connecting before the receiver is registered.
        ServiceHost.idleFor(300);

        List<String> lines = new ArrayList<>();
        a.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries one line under response_mesg.
                lines.add(intent.getStringExtra("response_mesg"));
            }
        }, new IntentFilter("sbox_response"));
        // A 15-field event line.
        server.push("Main Door|P1|x|x|0012345|x|x|John Tan|-|0|VA|Valid Entry Access|1|2|1700000000");
        ServiceHost.waitFor(2000, () -> !lines.isEmpty());
        // Keeps running after the first line, so a second copy would arrive before the count is
        // checked.
        ServiceHost.idleFor(300);
        assertEquals(1, lines.size());
    }
}
