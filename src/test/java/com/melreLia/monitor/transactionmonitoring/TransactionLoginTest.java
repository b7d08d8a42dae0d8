package com.melreLia.monitor.transactionmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.ServiceHost;
import com.melreLia.monitor.UserSettingFragment;
import com.melreLia.monitor.database.DbHelper;
import com.melreLia.monitor.database.DbManager;
import com.melreLia.monitor.database.DevicedataDBHelper;
import com.melreLia.monitor.database.model.Device;
import com.melreLia.monitor.util.GlobalVariable;
import com.melreLia.monitor.util.SboxSharePreference;

import controllerserver.ControllerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.ResultSet;

/** Logs in to the controller-server stand-in saved as a device, then watches the live list. */
@RunWith(RobolectricTestRunner.class)
public class TransactionLoginTest {

    /**
     * A new server is started for every test in setUp and stopped in tearDown, so no database rows
     * carry over between tests.
     */
    private ControllerServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Only --data is given, so the HTTPS port (443) and the push port (1900) take their
        // defaults from ControllerServer's options.
        server = ControllerServer.start("--data", "stubs/controller-server/seed.sql");
        DbManager.initializeInstance(new DbHelper(RuntimeEnvironment.getApplication()));
        Device device = new Device();
        device.setDeviceName("Controller");
        device.setDeviceIP("127.0.0.1");
        DevicedataDBHelper.insert(device);

        activity = Robolectric.buildActivity(TransactionMonitorActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.device_list_view);
        // Position 0 is the single device inserted above, and clicking it is what brings up
        // TransactionLoginFragment.
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);
        ServiceHost.idleFor(50);
    }

    @After
    public void tearDown() {
        ServiceHost.reset();
        // Stays null if start threw, for example when a port was still taken, so there is then
        // nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void loginStopsOnEmptyFieldIsRefusedThenSucceeds() throws Exception {
        assertTrue(current() instanceof TransactionLoginFragment);
        login("admin", "");
        // The empty password ends in its own message, dialog_login_empty, rather than the
        // failed-login one.
        assertEquals(activity.getString(R.string.dialog_login_empty), takeMessage());

        // No Users row matches this password, so the server's UserLogin answers Result -1, and the
        // app must show dialog_login_fail and stay on the login fragment.
        login("admin", "wrong");
        assertEquals(activity.getString(R.string.dialog_login_fail), takeMessage());
        assertTrue(current() instanceof TransactionLoginFragment);

        login("admin", "admin123");
        assertTrue(ServiceHost.waitFor(10000, () -> current() instanceof TransactionListFragment));
        // A successful login must also store the device IP in the app's preferences under
        // pref_transaction_ip.
        String savedIp = new SboxSharePreference(activity).getString(activity.getString(R.string.pref_transaction_ip));
        assertEquals("127.0.0.1", savedIp);
        String audit = "SELECT COUNT(*) FROM AuditTrial WHERE UserName = 'admin' AND Action = 'Login'"
                + " AND ActionDetail LIKE '%127.0.0.1%'";
        // The count must be exactly "1": only the successful login may write an AuditTrial row
        // with Action 'Login' and the device IP in its detail. The check polls because
        // InsertAuditTrial reaches the server after the screen has already changed.
        assertTrue(ServiceHost.waitFor(10000, () -> query(audit).equals("1")));
    }

    @Test
    public void liveListShowsServerRowsThenPushedEventsOnTopKeepingTen() throws Exception {
        login("admin", "admin123");
        assertTrue(ServiceHost.waitFor(10000, () -> current() instanceof TransactionListFragment));
        TableLayout table = activity.findViewById(R.id.transaction_list);
        // GetLiveTransactionList returns at most LIVE_COUNT (10) rows, so 11 children means ten
        // transaction rows at indexes 1 to 10 plus one other child at index 0. This needs at least
        // ten transactions in the seed data.
        assertTrue(ServiceHost.waitFor(10000, () -> table.getChildCount() == 11));
        assertEquals(query("SELECT strftime('%Y-%m-%d %H:%M:%S', DateTime, 'unixepoch') || ' ' || CardNo"
                        + " FROM TransactionLiveAll ORDER BY DateTime DESC LIMIT 1"),
                cell(table, 1, R.id.lblDateTime) + " " + cell(table, 1, R.id.lblCardNo));
        // These values are saved so that, after the push, the test can show that every row moved
        // down by one.
        String newest = cell(table, 1, R.id.lblCardNo), tenth = cell(table, 9, R.id.lblDateTime);

        GlobalVariable app = (GlobalVariable) activity.getApplication();
        // push() writes only to sockets already accepted, so a line sent before the app connects
        // is lost. The test therefore waits for both the app's flag and the server's client list.
        assertTrue(ServiceHost.waitFor(10000, () -> app.getIsConnectedToServer() && server.hasClient()));
        // 1800000000 epoch seconds is 2027-01-15 08:00:00 UTC, the time expected in row 1. The
        // fifth field (55555), the eighth (Push Name), the first (Main Door) and the twelfth
        // (Valid Entry Access) are the card, name, door and transaction expected in that row.
        server.push("Main Door|P01|x|x|55555|x|x|Push Name|CAR1|0|C0|Valid Entry Access|1|2|1800000000|-");
        assertTrue(ServiceHost.waitFor(10000, () -> cell(table, 1, R.id.lblCardNo).equals("55555")));
        assertEquals("2027-01-15 08:00:00 Push Name Main Door Valid Entry Access",
                cell(table, 1, R.id.lblDateTime) + " " + cell(table, 1, R.id.lblName) + " "
                        + cell(table, 1, R.id.lblDoor) + " " + cell(table, 1, R.id.lblTransaction));
        // The count staying at 11, with the old newest row now in row 2 and the old row 9 now in
        // row 10, shows the pushed event went on top and the oldest row was dropped.
        assertEquals(11, table.getChildCount());
        assertEquals(newest, cell(table, 2, R.id.lblCardNo));
        assertEquals(tenth, cell(table, 10, R.id.lblDateTime));

        // The drawer menu opens the settings; leaving the list closes its socket.
        activity.findViewById(R.id.btnDrawer).performClick();
        // The drawer's menu opens as a popup window, so the settings item is found in the content
        // view of the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.live_nav_settings).performClick();
        assertTrue(ServiceHost.waitFor(5000, () -> current() instanceof UserSettingFragment));
        // The flag must already be false once the settings fragment shows.
        assertFalse(app.getIsConnectedToServer());
    }

    /**
     * Fills both fields and clicks without waiting; callers wait for the outcome themselves.
     */
    private void login(String user, String password) {
        ((EditText) activity.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /** Waits for the login's message dialog, returns its text and closes it with OK. */
    private String takeMessage() {
        // Waits up to 10000 for the dialog, which appears only after the login attempt has been
        // handled.
        assertTrue(ServiceHost.waitFor(10000, () -> activity.getSupportFragmentManager().findFragmentByTag("LoginMessage") != null));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LoginMessage")).getDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the dismissal time to remove the dialog, so the next takeMessage does not find
        // this same fragment and read its stale text.
        ServiceHost.idleFor(50);
        return text;
    }

    private Object current() {
        // The fragment now in the Constraint_layout container, used to tell which screen the
        // activity is on.
        return activity.getSupportFragmentManager().findFragmentById(R.id.Constraint_layout);
    }

    /**
     * Row 0 of the table is not a transaction row, so callers pass rows 1 to 10.
     */
    private static String cell(TableLayout table, int row, int id) {
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String query(String sql) {
        // The server's SOAP handlers run on its executor threads and lock this same Connection, so
        // the test locks it too rather than query it at the same moment.
        synchronized (server.database()) {
            try (ResultSet rs = server.database().createStatement().executeQuery(sql)) {
                // Reads the first column of the first row as text, for example "1" for a COUNT.
                // When there is no row, getString fails and the failure is rethrown unchecked,
                // which fails the test.
                rs.next();
                return rs.getString(1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
