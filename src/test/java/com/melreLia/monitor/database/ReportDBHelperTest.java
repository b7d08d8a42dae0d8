/*
 * Tests ReportDBHelper.GenerateTransactionHistoryReport against SQLite files shaped like the
 * uploaded ones, built from a ControllerServer's database. setUp copies the lookup tables into
 * FalcoWeb.sqlite, and each month's TransactionLiveAll rows into an MM-yyyy-FalcoWeb.sqlite file
 * in the chroot dir. report opens the file for the from month, or the file for the to month if
 * that is missing, and returns the card numbers joined by commas in report order. tearDown resets
 * ServiceHost and then stops the server.
 */
package com.melreLia.monitor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.TableLayout;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.ServiceHost;
import com.melreLia.monitor.database.model.Transaction;
import com.melreLia.monitor.transactionmonitoring.TransactionHistoryListFragment;
import com.melreLia.monitor.transactionmonitoring.TransactionMonitorActivity;
import com.melreLia.monitor.util.GlobalVariable;

import controllerserver.ControllerServer;

import java.io.File;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportDBHelperTest {
    private ControllerServer server;

    /** The files FTPDBData uploads, built from the server's data: October and November 2026. */
    @Before
    public void setUp() throws Exception {
        server = ControllerServer.start("--https-port", "0", "--push-port", "0");
        for (String table : new String[]{"Controller", "TransactionCode", "CardDB", "Department"}) {
            copy("FalcoWeb.sqlite", table, "");
        }
        for (String month : new String[]{"10-2026", "11-2026"}) {
            // strftime with 'unixepoch' reads DateTime as seconds since the epoch and formats it
            // as month-year, so '10-2026' keeps only the October rows.
            copy(month + "-FalcoWeb.sqlite", "TransactionLiveAll",
                    " WHERE strftime('%m-%Y', DateTime, 'unixepoch') = '" + month + "'");
        }
    }

    @After
    public void tearDown() {
        ServiceHost.reset();
        server.stop();
    }

    private void copy(String file, String table, String where) throws Exception {
        try (Statement st = server.database().createStatement()) {
            // ATTACH creates the file if it does not exist, and CREATE TABLE AS SELECT copies the
            // rows into it. CREATE TABLE fails if the table is already in the file. DETACH
            // releases the file before the report opens it.
            st.execute("ATTACH '" + new File(GlobalVariable.getChrootDir(), file) + "' AS out");
            st.execute("CREATE TABLE out." + table + " AS SELECT * FROM " + table + where);
            st.execute("DETACH out");
        }
    }

    /** Card numbers of the report rows, opened on the files as TransactionHistoryListFragment does. */
    private String report(String from, String to, String dept, String door, int cardFrom, int cardTo, String codes)
            throws Exception {
        // Characters 3 to 9 of "dd-MM-yyyy HH:mm" are the month and year: for example, "31-10-2026
        // 00:00" gives "10-2026-FalcoWeb.sqlite".
        File file = new File(GlobalVariable.getChrootDir(), from.substring(3, 10) + "-FalcoWeb.sqlite");
        // If the from month has no file, the to month's file is opened instead. Attaching the
        // other month is left to ReportDBHelper.
        if (!file.exists()) {
            file = new File(GlobalVariable.getChrootDir(), to.substring(3, 10) + "-FalcoWeb.sqlite");
        }
        List<String> cards = new ArrayList<>();
        for (Transaction t : new ReportDBHelper(RuntimeEnvironment.getApplication(), file.getPath())
                .GenerateTransactionHistoryReport(from, to, dept, door, cardFrom, cardTo, codes, "")) {
            cards.add(t.getCardNo());
        }
        return String.join(",", cards);
    }

    @Test
    public void monthsAndTimeRange() throws Exception {
        // one month, both ends inclusive
        assertEquals("10003,10003,10004,FFFFFFFFFF", report("12-10-2026 09:00", "20-10-2026 22:40", "", "", -1, -1, ""));
        // two months: the second file is attached
        assertEquals("10005,10002", report("31-10-2026 00:00", "02-11-2026 08:10", "", "", -1, -1, ""));
        // second month has no file: the first one alone
        assertEquals("10001,10001,10005", report("28-10-2026 00:00", "02-12-2026 00:00", "", "", -1, -1, ""));
        // first month has no file: the second one alone
        assertEquals("10002", report("20-09-2026 00:00", "02-11-2026 08:10", "", "", -1, -1, ""));
        // A range with no rows yields an empty string, not an error.
        assertEquals("", report("01-10-2026 00:00", "05-10-2026 08:00", "", "", -1, -1, ""));
    }

    @Test
    public void cardRangeAndFilters() throws Exception {
        String from = "01-10-2026 00:00", to = "31-10-2026 23:59";
        // Card bounds are inclusive and their order does not matter: 10004 to 10002 gives the same
        // rows as 10002 to 10004. A bound of -1 leaves that end open.
        assertEquals("10002,10003,10003,10004", report(from, to, "", "", 10002, 10004, ""));
        assertEquals("10002,10003,10003,10004", report(from, to, "", "", 10004, 10002, ""));
        assertEquals("20999,10004,10005", report(from, to, "", "", 10004, -1, ""));
        assertEquals("10001,FFFFFFFFFF,10001,10001", report(from, to, "", "", -1, 10001, ""));
        // The door and department filters are single codes, and an empty string applies no filter.
        // The codes argument is a comma-separated list that ends with a comma, such as "C0,CI,".
        assertEquals("10003,10003,FFFFFFFFFF", report(from, to, "", "C03", -1, -1, ""));
        assertEquals("10002,10004", report(from, to, "ENG", "", -1, -1, ""));
        assertEquals("10001,10002,10003,10003,10001,10001", report(from, to, "", "", -1, -1, "C0,CI,"));
        // all filters over two months: the door is bound in both halves
        assertEquals("10001,10002", report("28-10-2026 00:00", "02-11-2026 08:30", "", "C01", 10002, 10001, "C0,"));
    }

    @Test
    public void listWithoutArgumentsShowsToday() throws Exception {
        // The file name uses this month as MM-yyyy. Deleting it first lets the CREATE TABLE in
        // copy succeed even if the file was left over from an earlier run.
        File today = new File(GlobalVariable.getChrootDir(), new SimpleDateFormat("MM-yyyy").format(new Date()) + "-FalcoWeb.sqlite");
        today.delete();
        try (Statement st = server.database().createStatement()) {
            // DateTime is set to noon of the current UTC day in unix seconds, which is the form
            // the strftime filter in setUp reads.
            st.execute("INSERT INTO TransactionLiveAll VALUES (2001, strftime('%s', 'now', 'start of day', '+12 hours'),"
                    + " 'C01', 1, '10001', 'Alice Tan', 'C0')");
        }
        copy(today.getName(), "TransactionLiveAll", " WHERE TrCurrentPtr = 2001");
        TransactionMonitorActivity a = Robolectric.buildActivity(TransactionMonitorActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.Constraint_layout, new TransactionHistoryListFragment()).commitNow();
        // The list fills in asynchronously, so waitFor polls for up to 20 s until the table has
        // more than one child.
        assertTrue(ServiceHost.waitFor(20000, () -> ((TableLayout) a.findViewById(R.id.transaction_hist_list)).getChildCount() > 1));
        assertEquals("10001", ((TextView) a.findViewById(R.id.lblCardNo)).getText().toString());
    }

    @Test
    public void failedReportLeavesTheFilesUsable() throws Exception {
        try {
            report("12-10-2026", "02-11-2026 08:10", "", "", -1, -1, ""); // no time: parse fails after BEGIN
            fail();
        } catch (ParseException expected) {
        }
        // The same two-month report as in monthsAndTimeRange still succeeds after the failed call,
        // so the failure left both files usable.
        assertEquals("10005,10002", report("31-10-2026 00:00", "02-11-2026 08:10", "", "", -1, -1, ""));
    }
}
