/*
 * Hosts the transaction monitoring screens. On create it sets the layout, builds a DbHelper from
 * the application context and hands it to DbManager, and on first creation puts a
 * DeviceListFragment into R.id.Constraint_layout. Later screens replace the fragment in that same
 * container.
 */
package com.melreLia.monitor.transactionmonitoring;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.melreLia.monitor.R;
import com.melreLia.monitor.database.DbHelper;
import com.melreLia.monitor.database.DbManager;

/**
 * Host activity for transaction monitoring. Its title bar buttons are hidden until a fragment shows
 * them; the fragments are swapped inside R.id.Constraint_layout, starting with the device list.
 */
public class TransactionMonitorActivity extends AppCompatActivity {

    /**
     * Static, and reassigned on every onCreate, including after recreation.
     */
    private static DbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_monitor);

        // Initializing DbHelper
        dbHelper = new DbHelper(getApplicationContext());
        // Runs before the first fragment transaction is committed, so DbManager is set up before
        // any fragment of this activity starts.
        DbManager.initializeInstance(dbHelper);

        // Only on first creation; after recreation the fragment manager restores the current fragment.
        if (savedInstanceState == null) {
            Fragment fragment = new DeviceListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is replaced with no back stack entry, so pressing back on the device
            // list leaves the activity.
            transaction.replace(R.id.Constraint_layout, fragment);
            transaction.commit();
        }
    }
}
