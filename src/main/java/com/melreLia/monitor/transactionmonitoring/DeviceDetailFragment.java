/*
 * Lets the user add a device, or edit or delete an existing one, as a name and IP pair. onCreate
 * loads the stored devices and reads the mode ("ADD" or "EDIT") and, for edit, the list position
 * from the arguments; onCreateView then wires the form to that state. Saving rejects an IP already
 * used by another device, then updates or inserts and replaces this screen with a fresh
 * DeviceListFragment. Deleting goes through a confirmation dialog whose answer returns through
 * onReturnUserActionDialogStatus. The delete button lives in the host activity's layout, so it is
 * shown only in edit mode and hidden again in onDestroyView.
 */
package com.melreLia.monitor.transactionmonitoring;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melreLia.monitor.R;
import com.melreLia.monitor.database.DbHelper;
import com.melreLia.monitor.database.DbManager;
import com.melreLia.monitor.database.DevicedataDBHelper;
import com.melreLia.monitor.database.model.Device;
import com.melreLia.monitor.dialog.InformationDialogFragment;
import com.melreLia.monitor.dialog.UserActionDialogFragment;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class DeviceDetailFragment extends Fragment implements  UserActionDialogFragment.UserActionDialogListener{

    /**
     * Static, so shared by every instance and replaced each time onCreate runs.
     */
    private static DbHelper dbHelper; // DbHelper object
    private EditText txtDeviceName, txtDeviceIp;
    private Button btnSaveDevice, btnCancelDevice;
    /**
     * Loaded in onCreate; in edit mode the position argument indexes into it, so its order must
     * match the list the user pressed.
     */
    private ArrayList<Device> DeviceList;
    private DevicedataDBHelper devicedataDBHelper;
    private ImageButton btnDeleteDevice;
    /**
     * Mode read from the arguments, "ADD" or "EDIT"; every handler compares against these exact
     * strings.
     */
    private String action;
    /**
     * Element of DeviceList picked by position; stays null in add mode.
     */
    private Device existDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize DbHelper object
        dbHelper = new DbHelper(getActivity().getApplicationContext());
        // Registered before the device query below runs.
        DbManager.initializeInstance(dbHelper);

        // Initialize DevicedataDBHelper object and load devices
        devicedataDBHelper = new DevicedataDBHelper();
        DeviceList = devicedataDBHelper.getDevice();

        // Get argument
        Bundle extras = getArguments();
        if(extras !=null){
            action = extras.getString(getString(R.string.action_device_list));
            if(action.equals("EDIT")){
                // The position is the row index from DeviceListFragment; long-pressing the third
                // row passes 2, which picks the third device here.
                existDevice = DeviceList.get(extras.getInt(getString(R.string.action_position)));
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //set fragment view
        View view = inflater.inflate(R.layout.fragment_device_detail, container, false);

        //find component
        txtDeviceName = (EditText) view.findViewById(R.id.txtDeviceName);
        txtDeviceName.requestFocus();
        txtDeviceIp = (EditText) view.findViewById(R.id.txtDeviceIp);
        btnSaveDevice = (Button)view.findViewById(R.id.btnSaveDevice);
        btnSaveDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean exist = false;
                // Checks the typed IP against each stored device by exact string equality; the
                // first match stops the scan.
                for (int IpNum=0; IpNum<DeviceList.size(); IpNum++){
                    // The device being edited may keep its own IP
                    if(action.equals("EDIT") && DeviceList.get(IpNum) == existDevice){
                        // Reference comparison works because existDevice is an element of this
                        // same list, so saving an edited device with an unchanged IP is not a
                        // duplicate.
                        continue;
                    }
                    if(DeviceList.get(IpNum).getDeviceIP().equals(txtDeviceIp.getText().toString())){
                        exist = true;
                        break;
                    }
                }
                //add device to db
                if(!exist){
                    Device device = new Device();
                    device.setDeviceIP(txtDeviceIp.getText().toString());
                    device.setDeviceName(txtDeviceName.getText().toString());
                    //save to db
                    if(action.equals("EDIT")){
                        // Receives both the new values and the device as it was loaded.
                        devicedataDBHelper.updateDevice(device, existDevice);
                    }else{
                        DevicedataDBHelper.insert(device);
                    }
                    InformationDialogFragment dialog = InformationDialogFragment.newInstance(getString(R.string.dialog_save_success));
                    dialog.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_save_success));
                    //go back to device list fragment
                    DeviceListFragment fragment = new DeviceListFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Unlike the navigation in DeviceListFragment, this replace is not added to
                    // the back stack.
                    fragmentTransaction.replace(R.id.Constraint_layout, fragment);
                    fragmentTransaction.commit();
                }

            }
        });
        btnCancelDevice = (Button)view.findViewById(R.id.btnCancelDevice);
        btnCancelDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the screen that was shown before this one was pushed on the back
                // stack.
                getFragmentManager().popBackStack();
            }
        });

        // Found in the activity, not in this fragment's view, because the button sits outside the
        // fragment layout.
        btnDeleteDevice = (ImageButton)getActivity().findViewById(R.id.btnDeleteDevice);
        if(action.equals("EDIT")){
            btnDeleteDevice.setVisibility(View.VISIBLE);
            btnDeleteDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "DeleteDevice" is the status string onReturnUserActionDialogStatus checks to
                    // run the delete.
                    DialogFragment dialog = UserActionDialogFragment.newInstance(getString(R.string.dialog_confirm_delete), "DeleteDevice", "DELETE");
                    dialog.setTargetFragment(DeviceDetailFragment.this,0); // Result returns through UserActionDialogListener
                    dialog.show(getActivity().getSupportFragmentManager(), "CONFIRM");
                }
            });
            //using the clicked device config from db
            txtDeviceName.setText(existDevice.getDeviceName());
            txtDeviceIp.setText(existDevice.getDeviceIP());
        }

        //return component
        return view;
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Hides the activity-owned button again so it does not remain on the next screen.
        btnDeleteDevice.setVisibility(View.GONE);
    }

    @Override
    public void onReturnUserActionDialogStatus(String status) {

        // DeleteDevice
        if(status.equals("DeleteDevice")){

            // Delete Device config from db
            devicedataDBHelper.deleteDevice(existDevice.getDeviceIP());

            // Show success dialog
            InformationDialogFragment dialog = InformationDialogFragment.newInstance(getString(R.string.dialog_delete_success));
            dialog.show(getActivity().getSupportFragmentManager(), "OK");

            // Back to previous fragment
            getFragmentManager().popBackStack();
        }
    }
}
