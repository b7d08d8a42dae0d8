/*
 * Shows a live feed of door transactions from a controller. On view creation it runs two SOAP
 * calls in parallel, one for the recent transaction list and one for the device serial number, and
 * only when both have finished does soapCheck draw the list, start the connection service and
 * close the loading dialog. After that, each "sbox_response" broadcast from the service becomes a
 * new row inserted at the top of the table, with the visible row count capped through counter.
 * Rows carry a playback button that opens PlaybackFragment with the serial number, time and a
 * camera channel, and the toolbar's live view button and drop-down menu move to other screens
 * through openFragment. The receiver is registered in onResume and unregistered in onPause, where
 * the service is also stopped.
 */
package com.melreLia.monitor.transactionmonitoring;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melreLia.monitor.R;
import com.melreLia.monitor.UserSettingFragment;
import com.melreLia.monitor.database.DbHelper;
import com.melreLia.monitor.database.DbManager;
import com.melreLia.monitor.database.UserdataDBHelper;
import com.melreLia.monitor.database.model.Transaction;
import com.melreLia.monitor.database.model.User;
import com.melreLia.monitor.services.ConnectionService;
import com.melreLia.monitor.util.GlobalVariable;
import com.melreLia.monitor.util.SSL;
import com.melreLia.monitor.util.SboxSharePreference;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class TransactionListFragment extends Fragment {

    private View mainView;
    private TableLayout list;
    private LayoutInflater inflater;
    /**
     * Filled by LiveTransactionWS and null until that task finishes; refreshList does nothing
     * while it is null or empty.
     */
    private ArrayList<Transaction> transactionList;
    private List<User> UserList;
    private UserdataDBHelper userDataDBHelper;
    private ProgressDialog progressDialog;
    /**
     * Set by the two SOAP tasks; soapCheck goes ahead only when both are true, so the order in
     * which the tasks finish does not matter.
     */
    private boolean isTransactionListDone;
    private boolean isSerialNoDone;
    private Button btnLiveView;
    /**
     * Number of rows added below the header since the view was created; refreshList adds one per
     * loaded transaction, and the receiver stops growing it at 10, after which each new row evicts
     * one.
     */
    private int counter;
    private Context context;
    private LinearLayout mCustomToolBar = null;
    private ImageButton btnDrawer;
    PopupWindow popupWindow;
    public static final int SERVERPORT = 1900;
    Intent intent;
    /**
     * Serial number from GetSerialNoWS, passed to the playback and live view screens; it is null
     * if that call failed.
     */
    private String SerialNo;
    ConnectionService mService;
    /**
     * Host read from preferences in onCreate; used both in the SOAP URLs and as the SERVERIP extra
     * given to the service.
     */
    private String IpAddress;


    /**
     * Static, so every instance of this fragment replaces the same helper in onCreate before
     * handing it to DbManager.
     */
    private static DbHelper dbHelper;

    private MyBroadCastReceiver broadCastReceiver;
    Thread connectionThread;
    public Socket socket;
    /**
     * Turns one pipe-separated message from the service into a table row; messages that split into
     * a single field are ignored.
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase("sbox_response")) {
                    String str = intent.getStringExtra("response_mesg");
                    // The split takes a regex, so the pipe is escaped; fields are then read by
                    // position, from 0 up to 14.
                    String[] resArr = str.split("\\|");
                    if (resArr.length != 1) { // Skip single-field responses
                        String DoorName = resArr[0];
                        String PanelID = resArr[1];
                        String CardNo = resArr[4];
                        final String CardName = resArr[7];
                        final String TrCode = resArr[10];
                        String TrName = resArr[11];
                        final String EntryCam = resArr[12];
                        final String ExitCam = resArr[13];
                        String Date = resArr[14];

                        // Field 14 holds seconds since the epoch; for example 90 becomes 90000 ms,
                        // which is then formatted in GMT as yyyy-MM-dd HH:mm:ss.
                        long dv = Long.valueOf(Date) * 1000;// its need to be in milisecond
                        Date df = new Date(dv);
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        final String DateTime = sdf.format(df);

                        View view = inflater.inflate(R.layout.transaction_list_item, null);

                        TextView TxtDate = view.findViewById(R.id.lblDateTime);
                        TxtDate.setText(DateTime);

                        TextView TxtDoor = view.findViewById(R.id.lblDoor);
                        TxtDoor.setText(DoorName);

                        TextView TxtCardNo = view.findViewById(R.id.lblCardNo);
                        // An empty card number is shown as a fixed placeholder string instead of a
                        // blank cell.
                        if (CardNo.equals("")) {
                            TxtCardNo.setText("FFFFFFFFFF");
                        } else {
                            TxtCardNo.setText(CardNo);
                        }

                        final TextView TxtName = view.findViewById(R.id.lblName);
                        if (CardName.equals("")) {
                            TxtName.setText("-");
                        } else {
                            TxtName.setText(CardName);
                        }

                        TextView TxtTransaction = view.findViewById(R.id.lblTransaction);
                        TxtTransaction.setText(TrName);

                        final ImageButton imgPlayBack = view.findViewById(R.id.imgPlayBack);
                        // The tag holds the whole row joined with pipes and is only logged on
                        // click.
                        final String PlayBack = DateTime + "|" + DoorName + "|" + CardNo + "|" + CardName + "|" + TrName + "|" + EntryCam + "|" + ExitCam;
                        imgPlayBack.setTag(PlayBack);
                        imgPlayBack.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("Transaction", imgPlayBack.getTag().toString());
                                // Playback opens only when the card name is not "-"; the channel
                                // is the exit camera for transaction code CI and the entry camera
                                // for every other code.
                                if (!CardName.equals("-")) {
                                    PlaybackFragment fragment = new PlaybackFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("DateTime", DateTime);
                                    bundle.putString("SerialNo", SerialNo);
                                    if (TrCode.equals("CI")) {
                                        bundle.putString("Channel", ExitCam);
                                    } else {
                                        bundle.putString("Channel", EntryCam);
                                    }
                                    fragment.setArguments(bundle);
                                    openFragment(fragment);
                                } else {
                                    Toast.makeText(getActivity(), "Playback not available on this transaction", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Index 1 keeps the new row directly under the header at index 0, so the
                        // newest transaction is always at the top.
                        list.addView(view, 1);

                        // With the header at 0 and ten rows at 1 to 10, counter is 10; the
                        // eleventh insert pushes the oldest row to index 11, which is then
                        // removed, so ten rows remain.
                        if (counter < 10) {
                            counter = counter + 1;
                        } else {
                            list.removeViewAt(11);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the bound ConnectionService; mBound tells stopSocket whether there is anything to
     * unbind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            ConnectionService.ConnectionBinder binder = (ConnectionService.ConnectionBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    boolean mBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        SboxSharePreference sharePref = new SboxSharePreference(getActivity());
        IpAddress = sharePref.getString(getString(R.string.pref_transaction_ip));

        dbHelper = new DbHelper(getActivity().getApplicationContext());
        // DbManager receives the helper here, before userDataDBHelper is created and later queried
        // in onCreateView.
        DbManager.initializeInstance(dbHelper);

        userDataDBHelper = new UserdataDBHelper();

        broadCastReceiver = new MyBroadCastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = getActivity();
        // One Intent object is kept so that startSocket and stopSocket bind, start, unbind and
        // stop the same service.
        intent = new Intent(context, ConnectionService.class);
        popupWindow = popupDisplay();
        // Reset for every new view, since the table starts empty again.
        counter = 0;

        mCustomToolBar = getActivity().findViewById(R.id.customToobar);

        btnDrawer = (ImageButton) getActivity().findViewById(R.id.btnDrawer);
        btnDrawer.setVisibility(View.VISIBLE);
        btnDrawer.requestFocus();

        btnDrawer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.showAsDropDown(btnDrawer, -40, 0);
            }
        });

        mainView = inflater.inflate(R.layout.fragment_transaction_list, container, false);


        list = mainView.findViewById(R.id.transaction_list);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading, please wait...");
        progressDialog.setCancelable(false);

        isTransactionListDone = false;
        isSerialNoDone = false;

        // Both tasks post their results on the main thread only after this method returns, so the
        // dialog shown next is already up when soapCheck or a failure path tries to dismiss it.
        runAsyncTask();

        progressDialog.show();

        ImageView imgLogo = getActivity().findViewById(R.id.imgTitle);
        final TextView title = getActivity().findViewById(R.id.lblTitle);
        btnLiveView = getActivity().findViewById(R.id.btnLiveView);

        btnLiveView.setVisibility(View.VISIBLE);
        btnLiveView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnLiveView.setVisibility(View.GONE);
                Fragment fragment = new LiveViewFragment();
                Bundle bundle = new Bundle();
                // SerialNo is read at click time, so it is null if the click comes before
                // GetSerialNoWS has delivered it.
                bundle.putString("SerialNo", SerialNo);
                fragment.setArguments(bundle);
                openFragment(fragment);
            }
        });

        //Retrieve user logo, user company
        User user;
        // Only the first stored user sets the logo and title; with no user stored, the default
        // icon and app title are shown.
        UserList = userDataDBHelper.getUser();
        if (UserList.size() != 0) {
            user = UserList.get(0);

            // The logo flag is stored as the string "true", and the image is read from
            // CompanyLogo.jpg in the app's external pictures folder.
            if (user.getLogo().equals("true")) {
                File photoFile;
                photoFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "CompanyLogo.jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                imgLogo.setImageBitmap(bitmap);
            }

            if (!user.getCompany().equals("")) {
                title.setText(user.getCompany());
            }
        } else {
            imgLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
            title.setText("sBox X External Monitor");
        }

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        btnLiveView.setVisibility(View.GONE);
        btnDrawer.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        btnLiveView.setVisibility(View.GONE);
        getActivity().unregisterReceiver(broadCastReceiver);
        stopSocket();
    }

    @Override
    public void onResume() {
        super.onResume();
        btnLiveView.setVisibility(View.VISIBLE);
        mCustomToolBar.setVisibility(View.VISIBLE);
        // Only senders holding ConnectionService.EVENT_PERMISSION can deliver to this receiver.
        getActivity().registerReceiver(broadCastReceiver, new IntentFilter("sbox_response"), ConnectionService.EVENT_PERMISSION, null);
    }

    /**
     * Binds to the service so stopSocket can reach it, then starts it; the SERVERIP extra is added
     * after binding, so it is the start request that carries the server address.
     */
    public void startSocket() {
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        intent.putExtra("SERVERIP", IpAddress);
        context.startService(intent);
    }

    /**
     * Does nothing until onServiceConnected has run; once bound it marks the app as disconnected,
     * asks the service to drop its server link, then unbinds and stops it.
     */
    public void stopSocket() {
        if (mBound) {
            ((GlobalVariable) getActivity().getApplication()).setIsConnectedToServer(false);
            mService.DisconnectServer();
            context.unbindService(mConnection);
            context.stopService(intent);
            mBound = false;
        }
    }

    /**
     * Rebuilds the table from transactionList: it clears it, adds the header row, then appends one
     * row per transaction in list order, counting each in counter so the receiver's cap includes
     * them.
     */
    public void refreshList() {
        if (transactionList != null) {
            if (transactionList.size() != 0) {
                list.removeAllViews();
                View view = inflater.inflate(R.layout.transaction_list_title, null);
                list.addView(view);
                for (int i = 0; i < transactionList.size(); i++) {
                    final Transaction trans = transactionList.get(i);
                    TextView TxtColumn;

                    view = inflater.inflate(R.layout.transaction_list_item, null);

                    TxtColumn = view.findViewById(R.id.lblDateTime);
                    TxtColumn.setText(trans.getDateTime());

                    TxtColumn = view.findViewById(R.id.lblDoor);
                    TxtColumn.setText(trans.getDoorName());

                    TxtColumn = view.findViewById(R.id.lblCardNo);
                    TxtColumn.setText(trans.getCardNo());

                    TxtColumn = view.findViewById(R.id.lblName);
                    TxtColumn.setText(trans.getCardName());

                    TxtColumn = view.findViewById(R.id.lblTransaction);
                    TxtColumn.setText(trans.getTrName());

                    final ImageButton imgPlayBack = view.findViewById(R.id.imgPlayBack);
                    final String PlayBack = trans.getDateTime() + "|" + trans.getDoorName() + "|" + trans.getCardNo() + "|" + trans.getCardName() + "|" + trans.getTrName() + "|" + trans.getEntryCamera() + "|" + trans.getExitCamera();
                    imgPlayBack.setTag(PlayBack);
                    imgPlayBack.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("Transaction", imgPlayBack.getTag().toString());

                            // Loaded rows already hold "-" for a missing name, as set by
                            // LiveTransactionWS.
                            if (!trans.getCardName().equals("-")) {
                                PlaybackFragment fragment = new PlaybackFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("DateTime", trans.getDateTime());
                                bundle.putString("SerialNo", SerialNo);
                                if (trans.getTrCode().equals("CI")) {
                                    bundle.putString("Channel", trans.getExitCamera());
                                } else {
                                    bundle.putString("Channel", trans.getEntryCamera());
                                }
                                fragment.setArguments(bundle);
                                openFragment(fragment);
                            } else {
                                Toast.makeText(getActivity(), "Playback not available on this transaction", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    list.addView(view);
                    counter = counter + 1;
                }
            }
        }
    }

    /**
     * From API 11 the default execute runs tasks one at a time, so the thread pool executor is
     * used to let both SOAP calls run at once.
     */
    private void runAsyncTask() {
        LiveTransactionWS soapLiveTransaction = new LiveTransactionWS();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            soapLiveTransaction.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            soapLiveTransaction.execute();
        }

        GetSerialNoWS soapSerialNo = new GetSerialNoWS();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            soapSerialNo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            soapSerialNo.execute();
        }
    }

    private void soapCheck() {
        // If either call fails its flag stays false, so the list is never drawn and the service
        // never started for this view.
        if (isTransactionListDone && isSerialNoDone) {
            refreshList();
            startSocket();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @SuppressLint("ResourceType")
    public PopupWindow popupDisplay() {

        final PopupWindow popupWindow = new PopupWindow(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_menu_transaction_layout, null);

        Button btnLiveTransaction = view.findViewById(R.id.live_transaction);
        btnLiveTransaction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Fragment fragment = new TransactionListFragment();
                // A new instance of this same fragment; openFragment pops back to the existing
                // entry instead if one is on the back stack.
                openFragment(fragment);
            }
        });

        Button btnTransactionHistory = view.findViewById(R.id.transaction_history);
        btnTransactionHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Fragment fragment = new TransactionHistorySearchFragment();
                openFragment(fragment);
            }
        });

        Button btnSettings = view.findViewById(R.id.live_nav_settings);
        btnSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Fragment fragment = new UserSettingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("nav_action", "live");
                fragment.setArguments(bundle);
                openFragment(fragment);
            }
        });

        // Focusable lets the popup take focus from the activity while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);

        return popupWindow;
    }

    /**
     * Calls GetSerialNo over SOAP 1.1 with a 10 second timeout and returns the first property of
     * the response, or null on a network or parse error.
     */
    public class GetSerialNoWS extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object[] params) {
            String NAMESPACE = "uri:sbox";
            String URL = "https://" + IpAddress + "/sbox/ws/SboxWSServer.php?wsdl";
            String METHOD_NAME = "GetSerialNo";
            String SOAP_ACTION = "sbox/GetSerialNo";
            String result = null;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            envelope.implicitTypes = true;

            SSL.allowAllSSL();

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 10000);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject soapResponse = (SoapObject) envelope.getResponse();
                result = soapResponse.getProperty(0).toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Stores the result even when null, then calls soapCheck; on failure the dialog is closed
         * and a toast shown, and soapCheck does nothing because isSerialNoDone stays false.
         */
        @Override
        protected void onPostExecute(String result) {
            // The screen is gone (activity finished or recreated) when the reply comes late.
            if (getActivity() == null) {
                return;
            }
            SerialNo = result;
            if (result != null) {
                isSerialNoDone = true;
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.dialog_fail_retrieve_data), Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            soapCheck();
        }
    }

    /**
     * Fetches the live transaction list; on error it still returns the rows parsed so far, often
     * none, so isTransactionListDone is always set.
     */
    public class LiveTransactionWS extends AsyncTask<Object, String, ArrayList<Transaction>> {
        @Override
        protected ArrayList<Transaction> doInBackground(Object[] params) {
            String NAMESPACE = "uri:sbox";
            String URL = "https://" + IpAddress + "/sbox/ws/SboxWSServer.php?wsdl";
            String METHOD_NAME = "GetLiveTransactionList";
            String SOAP_ACTION = "sbox/GetLiveTransactionList";
            ArrayList<Transaction> transList = new ArrayList<>();

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            SSL.allowAllSSL();

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 10000);

            try {
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Log.d("Test", androidHttpTransport.requestDump);

                SoapObject soapResponse = (SoapObject) envelope.getResponse();

                // Each property is one transaction whose fields are read by position: 0 card
                // number, 1 name, 2 code, 3 transaction name, 4 door, 6 unit, 7 time, 9 and 10
                // entry and exit cameras; 5 and 8 are not read.
                for (int x = 0; x < soapResponse.getPropertyCount(); x++) {
                    SoapObject item = (SoapObject) soapResponse.getProperty(x);
                    Transaction t = new Transaction();

                    if (item != null) {
                        t.setCardNo(item.getProperty(0).toString());
                        String CardName = item.getProperty(1).toString();
                        // A card name of anyType{} is stored as "-", the value the playback click
                        // treats as having no playback.
                        if (CardName.equals("anyType{}")) {
                            t.setCardName("-");
                        } else {
                            t.setCardName(item.getProperty(1).toString());
                        }
                        t.setTrCode(item.getProperty(2).toString());
                        t.setTrName(item.getProperty(3).toString());
                        t.setDoorName(item.getProperty(4).toString());
                        t.setUnitNo(item.getProperty(6).toString());
                        t.setDateTime(item.getProperty(7).toString());
                        t.setEntryCamera(item.getProperty(9).toString());
                        t.setExitCamera(item.getProperty(10).toString());

                        transList.add(t);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The error is reported through publishProgress so that the toast runs on the main
                // thread.
                publishProgress(context.getResources().getString(R.string.dialog_fail_retrieve_data));
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
                publishProgress(context.getResources().getString(R.string.dialog_fail_retrieve_data));
            }

            return transList;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (getActivity() == null) {
                return;
            }
            // The message is matched against the same resource string, so only this failure text
            // closes the dialog.
            if (values[0].equals(getResources().getString(R.string.dialog_fail_retrieve_data))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.dialog_fail_retrieve_data), Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        /**
         * Marks the list as done even after an error; an empty list then leaves refreshList with
         * nothing to draw.
         */
        @Override
        protected void onPostExecute(final ArrayList<Transaction> result) {
            transactionList = result;
            isTransactionListDone = true;
            soapCheck();
        }
    }

    /**
     * Navigates by class name: if an entry with that tag is on the back stack it pops back to it;
     * otherwise, when no fragment with that tag exists, it replaces the content container and
     * records the tag on the back stack.
     */
    private void openFragment(Fragment fragment) {
        String fragmentTag = fragment.getClass().getName();

        FragmentTransaction transaction;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Flag 0 pops down to the named entry without removing it, and the call returns false if
        // no such entry exists.
        if (!fragmentManager.popBackStackImmediate(fragmentTag, 0)) {

            Fragment currentfrag = fragmentManager.findFragmentByTag(fragmentTag);

            if (currentfrag == null) {
                transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack(fragmentTag);
                transaction.replace(R.id.Constraint_layout, fragment);
                transaction.commit();
            }
        }
    }
}
