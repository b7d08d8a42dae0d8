/*
 * Lets the user enter a server address, start or stop the ConnectionService, and see the
 * connection status it broadcasts. A shared ServiceConnection sets mService and mBound once
 * binding completes. Both the bind callback and the "connection_status" receiver lock the connect
 * button and address field while the status equals the connected resource text, and unlock them
 * otherwise. The app-wide connected flag in GlobalVariable decides whether the fragment rebinds on
 * creation, and the disconnect button clears that flag. The last address that reached the
 * connected state is kept in SboxSharePreference and filled in next time.
 */
package com.melreLia.monitor.cardmonitoring;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.services.ConnectionService;
import com.melreLia.monitor.util.GlobalVariable;
import com.melreLia.monitor.util.SboxSharePreference;

public class CardConnectionFragment extends Fragment {
    private Context context;

    EditText editTextAddress;
    Button buttonConnect;
    Button buttonDisconnect;

    EditText editTextPort;

    TextView connStatusTextView;

    /**
     * Replaced by the bound service instance in onServiceConnected; the disconnect handler calls
     * it only when mBound is true.
     */
    ConnectionService mService;
    boolean mBound = false;
    private ConnectionReceiver mConnectionReceiver;
    private SboxSharePreference sBoxSharePreference;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.fragment_card_connection, null);
        editTextAddress = (EditText) view.findViewById(R.id.addressEditText);
        buttonConnect = (Button) view.findViewById(R.id.connectButton);
        buttonDisconnect = (Button) view.findViewById(R.id.disconnectButton);
        connStatusTextView = (TextView) view.findViewById(R.id.connStatusTextView);

        sBoxSharePreference = new SboxSharePreference(getActivity());
        // Fills the address field with the last address the receiver saved after a successful
        // connection.
        if (sBoxSharePreference.getString(getString(R.string.pref_card_ip))!="") {
            editTextAddress.setText(sBoxSharePreference.getString(getString(R.string.pref_card_ip)));
        }

        mConnectionReceiver = new ConnectionReceiver();
        context = getActivity();
        mService = new ConnectionService();
        // One intent is shared by the initial bind and both button handlers, so the disconnect
        // handler unbinds and stops the same service component it bound.
        final Intent intent = new Intent(context, ConnectionService.class);
        // Rebinds only when the app-wide flag says a connection is live, so the address and status
        // come back from the running service after the view is recreated.
        if (((GlobalVariable) getActivity().getApplication()).getIsConnectedToServer()) {
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                // The typed address is attached as the SERVERIP extra for startService. Each click
                // overwrites the value on the shared intent.
                intent.putExtra("SERVERIP", editTextAddress.getText().toString());
                context.startService(intent);
            }
        });

        buttonDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GlobalVariable) getActivity().getApplication()).setIsConnectedToServer(false);
                // Without a live binding there is no service reference to call, so only the flag
                // is cleared.
                if (mBound) {
                    mService.DisconnectServer();
                    context.unbindService(mConnection);
                    context.stopService(intent);
                    mBound = false;
                }
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed. Status changes broadcast while paused are not shown until
        // the next bind reads connStatus from the service.
        getActivity().registerReceiver(mConnectionReceiver, new IntentFilter("connection_status"));//register Broadcast rec
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mConnectionReceiver);//unregister Broadcast rec
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbind from the service
        if (mBound) {
            // Unbinds only if onServiceConnected ran. mBound is reset afterwards either way, so a
            // later view starts unbound.
            context.unbindService(mConnection);
        }
        mBound = false;
    }


    //encapsulated class
    private class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //update UI method

            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("connection_status")) {//check notification
                // A broadcast without a status extra leaves the screen unchanged.
                if (intent.getStringExtra("status") == null) {
                    return;
                }
                connStatusTextView.setText(intent.getStringExtra("status"));

                if (intent.getStringExtra("status").equals(context.getResources().getString(R.string.ConnectedToServer))) {
                    buttonConnect.setEnabled(false);
                    editTextAddress.setEnabled(false);

                    // The address is saved only on a successful connection, which is the value
                    // onCreateView fills in next time.
                    sBoxSharePreference.putString(getString(R.string.pref_card_ip), editTextAddress.getText().toString());
                }else if (intent.getStringExtra("status").equals(context.getResources().getString(R.string.dialog_connection_fail))) {
                    // Any status other than connected, including a failure, unlocks the controls
                    // so another address can be tried.
                    buttonConnect.setEnabled(true);
                    editTextAddress.setEnabled(true);

                } else {
                    buttonConnect.setEnabled(true);
                    editTextAddress.setEnabled(true);

                }
            }
        }

    }




    /**
     * connection service
     **/
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to ConnectionService, cast the IBinder and get the service instance
            ConnectionService.ConnectionBinder binder = (ConnectionService.ConnectionBinder) service;
            mService = binder.getService();
            mBound = true;

            // When the service already holds a server address, the fragment takes the address and
            // status text from the service rather than from preferences. It relocks the controls
            // if the service is already connected.
            if (mService.SERVERIP != "") {
                editTextAddress.setText(mService.SERVERIP);

                connStatusTextView.setText(mService.connStatus);
                if (mService.connStatus.equals(getResources().getString(R.string.ConnectedToServer))) {
                    buttonConnect.setEnabled(false);
                    editTextAddress.setEnabled(false);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this when the service connection is lost unexpectedly, not on
            // unbindService.
            mBound = false;
        }
    };

}
