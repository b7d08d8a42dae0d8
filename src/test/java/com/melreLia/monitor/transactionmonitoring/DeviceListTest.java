/*
 * Walks through the device screens of TransactionMonitorActivity: adding through btnAddDevice,
 * editing by a long press on the list, refusing a duplicate IP, and deleting after a confirmation
 * dialog. Every click and long press idles the main looper, so fragment swaps and dialogs are in
 * place before the next step. devices reads the stored rows through DevicedataDBHelper as "name
 * ip|" entries in stored order.
 */
package com.melreLia.monitor.transactionmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.database.DevicedataDBHelper;
import com.melreLia.monitor.database.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private AppCompatActivity activity;

    @Test
    public void addEditRefuseAndDelete() {
        activity = Robolectric.buildActivity(TransactionMonitorActivity.class).setup().get();

        // Add two devices through the activity's add button.
        click(R.id.btnAddDevice);
        save("Gate", "127.0.0.1");
        // After a save, the activity goes back to the device list.
        assertTrue(current() instanceof DeviceListFragment);
        click(R.id.btnAddDevice);
        save("Lobby", "127.0.0.2");
        assertEquals("Gate 127.0.0.1|Lobby 127.0.0.2|", devices());
        ListView list = activity.findViewById(R.id.device_list_view);
        // getView builds the row for position 1 straight from the adapter, which checks that the
        // second device's name is bound to lblDeviceName.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lobby", ((TextView) row.findViewById(R.id.lblDeviceName)).getText().toString());

        // Edit the second: the first device's IP is refused, its own IP is kept.
        longPress(1);
        // A long press opens the detail screen filled in with that row's device.
        assertEquals("127.0.0.2", ((EditText) activity.findViewById(R.id.txtDeviceIp)).getText().toString());
        save("Lobby", "127.0.0.1");
        assertTrue(current() instanceof DeviceDetailFragment);
        assertEquals("Gate 127.0.0.1|Lobby 127.0.0.2|", devices());
        save("Hall", "127.0.0.2");
        assertEquals("Gate 127.0.0.1|Hall 127.0.0.2|", devices());

        // Delete the first after confirming.
        longPress(0);
        click(R.id.btnDeleteDevice);
        // The confirmation is found by its fragment tag "CONFIRM", and its positive button carries
        // out the delete.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Hall 127.0.0.2|", devices());
        assertTrue(current() instanceof DeviceListFragment);
        assertEquals(1, ((ListView) activity.findViewById(R.id.device_list_view)).getAdapter().getCount());
        // After the delete, an "OK" dialog fragment is present, the list has one row, and the
        // delete button is hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("OK") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.btnDeleteDevice).getVisibility());
    }

    private void save(String name, String ip) {
        ((EditText) activity.findViewById(R.id.txtDeviceName)).setText(name);
        ((EditText) activity.findViewById(R.id.txtDeviceIp)).setText(ip);
        click(R.id.btnSaveDevice);
    }

    private void longPress(int position) {
        ListView list = activity.findViewById(R.id.device_list_view);
        // Calls the listener directly with a null view, using the position as the id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Object current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.Constraint_layout);
    }

    private static String devices() {
        StringBuilder s = new StringBuilder();
        ArrayList<Device> list = new DevicedataDBHelper().getDevice();
        for (Device d : list) {
            s.append(d.getDeviceName()).append(' ').append(d.getDeviceIP()).append('|');
        }
        return s.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
