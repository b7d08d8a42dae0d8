/*
 * Shows the stored devices in a list and routes the user from it: tapping a row opens
 * TransactionLoginFragment with that device's IP, long-pressing opens DeviceDetailFragment in edit
 * mode with the row position, and the activity's add button opens it in add mode. Each navigation
 * replaces the shared container's content and is added to the back stack, so Back returns here.
 * The list is reloaded in onCreateView, so coming back after an edit shows the stored data. The
 * inner adapter binds each Device's name and IP into a row, reusing rows through a holder kept in
 * the view tag.
 */
package com.melreLia.monitor.transactionmonitoring;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.database.DbHelper;
import com.melreLia.monitor.database.DbManager;
import com.melreLia.monitor.database.DevicedataDBHelper;
import com.melreLia.monitor.database.model.Device;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class DeviceListFragment extends Fragment {

    /**
     * Static, so shared by every instance and replaced each time onCreate runs.
     */
    private static DbHelper dbHelper; // DbHelper object
    private ImageButton btnAddDevice;
    private ListView deviceListView;
    private DevicedataDBHelper devicedataDBHelper;
    /**
     * Kept from onCreateView so the adapter can inflate rows with it.
     */
    private LayoutInflater inflater;
    /**
     * The click handlers index into this by position, so it must be the same list the adapter
     * displays.
     */
    private ArrayList<Device> DeviceList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize DbHelper object
        dbHelper = new DbHelper(getActivity().getApplicationContext());
        DbManager.initializeInstance(dbHelper);

        // Initialize DevicedataDBHelper object and load devices
        devicedataDBHelper = new DevicedataDBHelper();
        // Initial load; onCreateView reloads it each time the view is built.
        DeviceList = devicedataDBHelper.getDevice();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Apply user inflater
        this.inflater = inflater;

        // Set fragment view
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);

        // Find view objects
        deviceListView = (ListView)view.findViewById(R.id.device_list_view);
        // get device
        DeviceList = devicedataDBHelper.getDevice();
        // With no devices no adapter is set, so the list shows no rows and its click handlers
        // never fire.
        if(DeviceList.size() != 0){
            // Apply custom adapter
            customDeviceListAdapter lAdapter = new customDeviceListAdapter(DeviceList);
            deviceListView.setAdapter(lAdapter);
        }
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Fragment fragment = new TransactionLoginFragment();
                Bundle extras = new Bundle();
                // Only the IP is passed; the key must match the one the receiving fragment reads.
                extras.putString(getString(R.string.action_ip), DeviceList.get(position).getDeviceIP());
                fragment.setArguments(extras);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Recorded on the back stack so Back returns to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.Constraint_layout, fragment);
                fragmentTransaction.commit();
            }
        });
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Go to DeviceDetail as EDIT mode
                Fragment fragment = new DeviceDetailFragment();
                Bundle extras = new Bundle();
                extras.putString(getString(R.string.action_device_list), "EDIT");
                // DeviceDetailFragment looks this position up in its own freshly loaded list, so
                // both lists must be in the same order.
                extras.putInt(getString(R.string.action_position), position);
                fragment.setArguments(extras);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.Constraint_layout, fragment);
                fragmentTransaction.commit();

                // Returning true consumes the long press, so the normal item click does not also
                // open the login screen.
                return true;
            }
        });

        //add device float button setting
        btnAddDevice = (ImageButton)getActivity().findViewById(R.id.btnAddDevice);
        btnAddDevice.setVisibility(View.VISIBLE);
        btnAddDevice.requestFocus();
        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Go to DeviceDetailFragment
                Fragment fragment = new DeviceDetailFragment();
                Bundle extras = new Bundle();
                // Add mode passes no position, so DeviceDetailFragment has no existing device.
                extras.putString(getString(R.string.action_device_list), "ADD");
                fragment.setArguments(extras);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.Constraint_layout, fragment);
                fragmentTransaction.commit();
            }
        });

        // Return view
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Hides the activity-owned add button so it does not remain on the next screen.
        btnAddDevice.setVisibility(View.GONE);
    }

    //arrayAdapter
    private class customDeviceListAdapter extends ArrayAdapter<Device>{

        /**
         * Same list object handed to the superclass, read by position in getView.
         */
        private ArrayList<Device> device;

        public customDeviceListAdapter(ArrayList<Device> device){
            super(getActivity(), R.layout.transaction_device_list_item, device);
            this.device = device;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            if(convertView == null){
                // Inflated with a null parent, so no parent layout parameters are applied.
                convertView = inflater.inflate(R.layout.transaction_device_list_item, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.getUpperText().setText(device.get(position).getDeviceName());
            viewHolder.getLowerText( ).setText(device.get(position).getDeviceIP());

            return convertView;
        }

        /**
         * Finds each label the first time it is requested and caches it, so findViewById runs at
         * most once per label for each row view.
         */
        public  class ViewHolder{
            private View row;
            private TextView upperText = null, lowerText = null;

            public ViewHolder(View r){
                row = r;
            }
            public TextView getUpperText() {

                if(upperText==null){
                    upperText = (TextView)row.findViewById(R.id.lblDeviceName);
                }
                return upperText;
            }
            public TextView getLowerText( ) {
                if(lowerText==null){
                    lowerText = (TextView)row.findViewById(R.id.lblDeviceIP);
                }
                return lowerText;
            }
        }

    }

}
