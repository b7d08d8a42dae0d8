/*
 * Runs the transaction history search end to end against a ControllerServer seeded from
 * stubs/controller-server/seed.sql. The date, time, card, door and type pickers fill in the form,
 * search starts the request, and the report table is read back row by row. setUp points both the
 * stored transaction IP and the Wi-Fi address at loopback, then waits for the search fragment's
 * progress dialog to close before any test touches the form. The main looper is paused while real
 * threads do the work, so await and search interleave looper idling, ServiceHost.pump and short
 * sleeps. tearDown resets ServiceHost and then stops the server.
 */
package com.melreLia.monitor.transactionmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.ServiceHost;
import com.melreLia.monitor.services.FsService;
import com.melreLia.monitor.util.SboxSharePreference;

import controllerserver.ControllerServer;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {
    private ControllerServer server;
    private TransactionMonitorActivity activity;
    private TransactionHistorySearchFragment search;

    @Before
    public void setUp() throws Exception {
        server = ControllerServer.start("--data", "stubs/controller-server/seed.sql");
        Context app = RuntimeEnvironment.getApplication();
        new SboxSharePreference(app).putString(app.getString(R.string.pref_transaction_ip), "127.0.0.1");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        activity = Robolectric.buildActivity(TransactionMonitorActivity.class).setup().get();
        search = new TransactionHistorySearchFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.Constraint_layout, search).commitNow();
        // Waits up to 20 s for the progress dialog shown when the fragment starts to close, so the
        // picks begin on a settled form.
        assertTrue(ServiceHost.waitFor(20000, () -> !search.progressDialog.isShowing()));
    }

    @After
    public void tearDown() {
        ServiceHost.reset();
        server.stop();
    }

    /** Runs the looper fast (the report opens 10 s after the upload) while real threads work. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 150 rounds, each advancing the looper by 250 ms and sleeping 30 ms of real
        // time. That gives about 37.5 s of looper time, well past the 10 s delay before the report
        // opens, and about 4.5 s of wall time for the threads, plus the time spent pumping.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ServiceHost.pump();
            Thread.sleep(30);
        }
        // Checked once more so that a condition met during the last round still counts.
        return condition.getAsBoolean();
    }

    private Dialog open(int button, String tag) {
        ((Button) activity.findViewById(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each picker is a DialogFragment found by its tag. The date tags differ only in case:
        // "DatePicker" for the from date and "datePicker" for the to date.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void date(int button, String tag, int year, int month, int day, int hour, int timeButton) {
        DatePickerDialog d = (DatePickerDialog) open(button, tag);
        // The month is zero-based, as in DatePickerDialog, so 9 is October. The time dialog then
        // gets the hour with minute 0.
        d.updateDate(year, month, day);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TimePickerDialog t = (TimePickerDialog) open(timeButton, "timePicker");
        t.updateTime(hour, 0);
        t.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private void choose(int button, String prefix) {
        // Clicks every item whose text starts with the prefix. The prefixes end in a space or a
        // hyphen, so "10002 " does not also match a longer number that begins with 10002.
        ListView list = ((AlertDialog) open(button, "listFragmentDialog")).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(prefix)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Search. On a phone the broadcast starts the FTP server long before the controller gets to the
     * upload; here the request is held until the receiver and the host have done their part.
     */
    private void search() {
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks started by the click go into held instead of running. The executor is
        // restored right after, the looper is idled and ServiceHost pumped, and only then do the
        // held tasks start on plain threads.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((Button) activity.findViewById(R.id.btnSearch)).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.pump();
        held.forEach(r -> new Thread(r).start());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchOverTwoMonthsShowsFilteredReport() throws Exception {
        // The range runs from 28 October 00:00 to 2 November 09:00. The card bounds are given
        // reversed, 10002 then 10001, followed by door C01 and type items 12 and 13.
        date(R.id.btnDateFrom, "DatePicker", 2026, 9, 28, 0, R.id.btnTimeFrom);
        date(R.id.btnDateTo, "datePicker", 2026, 10, 2, 9, R.id.btnTimeTo);
        choose(R.id.btnCardFrom, "10002 ");
        choose(R.id.btnCardTo, "10001 ");
        choose(R.id.btnDoor, "C01-");
        AlertDialog types = (AlertDialog) open(R.id.btnTransaction, "multiFragmentDialog");
        types.getListView().performItemClick(null, 12, 12);
        types.getListView().performItemClick(null, 13, 13);
        types.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The type button joins the chosen names with ", ", so items 12 and 13 read "Valid Entry
        // Access, Valid Exit Access".
        assertEquals("28-10-2026 00:00 02-11-2026 09:00 10001 Main Entrance Valid Entry Access, Valid Exit Access",
                text(R.id.btnDateFrom) + " " + text(R.id.btnTimeFrom) + " " + text(R.id.btnDateTo) + " "
                        + text(R.id.btnTimeTo) + " " + text(R.id.btnCardTo) + " " + text(R.id.btnDoor) + " "
                        + text(R.id.btnTransaction));

        search();
        // The table's first child is a header, so more than one child means at least one data row
        // has arrived.
        assertTrue(await(() -> activity.findViewById(R.id.transaction_hist_list) != null
                && ((TableLayout) activity.findViewById(R.id.transaction_hist_list)).getChildCount() > 1));
        TableLayout rows = activity.findViewById(R.id.transaction_hist_list);
        StringBuilder shown = new StringBuilder();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < rows.getChildCount(); i++) {
            TableRow row = (TableRow) rows.getChildAt(i);
            shown.append(((TextView) row.findViewById(R.id.lblDateTime)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.lblCardNo)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.lblTransaction)).getText()).append('\n');
        }
        // Three rows in date order: two for card 10001 in October and one for 10002 in November,
        // all inside the range, the door and the chosen types.
        assertEquals("2026-10-28 08:05:51 10001 Valid Entry Access\n2026-10-28 17:45:12 10001 Valid Exit Access\n"
                + "2026-11-02 08:00:30 10002 Valid Entry Access\n", shown.toString());
        // The FTP server started for the search must stop again within 2 s once the report is
        // shown.
        assertTrue(ServiceHost.waitFor(2000, () -> !FsService.isRunning()));
    }

    @Test
    public void reportWithoutSerialNumberShowsAndPlaybackSaysSo() throws Exception {
        date(R.id.btnDateFrom, "DatePicker", 2026, 9, 28, 0, R.id.btnTimeFrom);
        date(R.id.btnDateTo, "datePicker", 2026, 9, 29, 0, R.id.btnTimeTo);
        search();
        // the controller no longer answers when the report asks for its serial number
        new SboxSharePreference(activity).putString(activity.getString(R.string.pref_transaction_ip), "127.0.0.1:1");
        // Once rows are shown, clicking the playback button on the first data row must toast the
        // serial-number message instead of playing.
        assertTrue(await(() -> activity.findViewById(R.id.transaction_hist_list) != null
                && ((TableLayout) activity.findViewById(R.id.transaction_hist_list)).getChildCount() > 1));
        ((TableLayout) activity.findViewById(R.id.transaction_hist_list)).getChildAt(1).findViewById(R.id.imgPlayBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The serial number is incorrect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledTypeChoiceFiltersNothing() throws Exception {
        date(R.id.btnDateFrom, "DatePicker", 2026, 9, 20, 0, R.id.btnTimeFrom);
        date(R.id.btnDateTo, "datePicker", 2026, 9, 29, 0, R.id.btnTimeTo);
        AlertDialog types = (AlertDialog) open(R.id.btnTransaction, "multiFragmentDialog");
        // Item 0 confirmed sets the label to "Card Disabled". Reopening the dialog and pressing
        // its negative button must leave no type filter, as the row count below shows.
        types.getListView().performItemClick(null, 0, 0);
        types.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Card Disabled", text(R.id.btnTransaction));
        ((AlertDialog) open(R.id.btnTransaction, "multiFragmentDialog")).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        search();
        assertTrue(await(() -> activity.findViewById(R.id.transaction_hist_list) != null
                && ((TableLayout) activity.findViewById(R.id.transaction_hist_list)).getChildCount() > 1));
        // Five children: the header plus four rows between 20 and 29 October, none of them dropped
        // by type.
        assertEquals(5, ((TableLayout) activity.findViewById(R.id.transaction_hist_list)).getChildCount());
    }

    @Test
    public void emptyRangeSaysNoRecord() throws Exception {
        date(R.id.btnDateFrom, "DatePicker", 2025, 0, 1, 0, R.id.btnTimeFrom);
        date(R.id.btnDateTo, "datePicker", 2025, 1, 1, 0, R.id.btnTimeTo);
        search();
        // The no-record message comes in a dialog fragment with an empty tag, and the search's
        // progress dialog must be closed by then.
        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentByTag("") != null));
        Dialog d = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        assertEquals(activity.getString(R.string.dialog_db_retrieve_norecord),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertFalse(search.progressDialog.isShowing());
    }
}
