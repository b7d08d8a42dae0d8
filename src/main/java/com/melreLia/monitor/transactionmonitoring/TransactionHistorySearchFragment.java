/*
 * Builds a transaction-history search form and, when the user searches, has the server push a
 * database file to the device before showing the results. onCreate reads the server address and
 * starts three SOAP tasks in parallel to fill the card, door and department lists. Each task
 * reports to soapCheck, which hides the shared loading dialog once all three have finished. The
 * form's buttons hold the chosen filters in their text or, for door and transaction, in their tag;
 * date, time, list and multi-choice dialogs fill them in. Search broadcasts a start request to the
 * device's FTP server and runs FTPDBWS. On success, the filters are packed into a Bundle for
 * TransactionHistoryListFragment after a fixed delay.
 */
package com.melreLia.monitor.transactionmonitoring;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.melreLia.monitor.R;
import com.melreLia.monitor.dialog.DatePickerDialogFragment;
import com.melreLia.monitor.dialog.InformationDialogFragment;
import com.melreLia.monitor.dialog.ListDialogFragment;
import com.melreLia.monitor.dialog.MultipleChoiceListDialogFragment;
import com.melreLia.monitor.dialog.TimePickerDialogFragment;
import com.melreLia.monitor.dialog.UserActionDialogFragment;
import com.melreLia.monitor.services.FsService;
import com.melreLia.monitor.util.GlobalVariable;
import com.melreLia.monitor.util.SSL;
import com.melreLia.monitor.util.SboxSharePreference;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pickers are started with setTargetFragment(this, 0), and their results come back through the
 * date, time and user-action dialog callbacks implemented here, which write the chosen value
 * straight into the matching button.
 */
public class TransactionHistorySearchFragment extends Fragment implements DatePickerDialogFragment.DatePickerDialogListener,
        TimePickerDialogFragment.TimePickerDialogListener, UserActionDialogFragment.UserActionDialogListener {

    /**
     * Server host read from shared preferences in onCreate; every SOAP task builds its https URL
     * from it, so it has to be read before runMultipleAsyncTask starts the list tasks.
     */
    private String IpAddress;
    private Button btnDateFrom, btnDateTo, btnTimeFrom, btnTimeTo, btnCardFrom, btnCardTo, btnDoor, btnDepartment, btnTransaction, btnSearch;
    /**
     * One dialog is shared by startup list loading and by every search: it is shown in onCreate
     * and on Search, and hidden by soapCheck or by FTPDBWS.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the server codes of the last confirmed transaction selection; it is recreated on each
     * confirm and its text is copied into btnTransaction's tag.
     */
    StringBuilder stringBuilder;
    /**
     * Positions returned by the multi-choice dialog are used directly as indexes into this array
     * of transaction labels.
     */
    private String[] transactionArray;

    /**
     * Each list is appended to once, by its task's onPostExecute, and handed to
     * ListDialogFragment; while the task is still running the list is empty.
     */
    private ArrayList<String> CardList = new ArrayList<>();
    private ArrayList<String> DoorList = new ArrayList<>();
    private ArrayList<String> DepartmentList = new ArrayList<>();

    /**
     * Each flag is set by its task's onPostExecute on the main thread; soapCheck acts only when
     * all three are true, whatever order the tasks finish in.
     */
    private boolean isCardListDone, isDepartmentListDone, isDoorListDone;

    /**
     * Starts loading before any view exists. The progress dialog cannot be cancelled, so the user
     * waits until soapCheck hides it. The three flags are cleared before the tasks start because
     * soapCheck reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpAddress = new SboxSharePreference(getActivity()).getString(getString(R.string.pref_transaction_ip));
        transactionArray = getResources().getStringArray(R.array.transaction_name);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading, please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        isCardListDone = false;
        isDepartmentListDone = false;
        isDoorListDone = false;

        runMultipleAsyncTask();
    }

    /**
     * Inflates the form and gives each filter button its default value and click handler. Date and
     * time buttons start at the device's current date and time; list buttons start empty. The Door
     * and Transaction buttons also start with an empty tag because the success path calls
     * getTag().toString() on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        final View ScrollView = inflater
                .inflate(R.layout.fragment_transaction_history_search, container, false);

        //Based on current device date
        btnDateFrom = (Button) ScrollView.findViewById(R.id.btnDateFrom);
        // FTPDBWS splits the date button text on '-' and reads parts 1 and 2, so any text placed
        // in the date buttons must keep this day-month-year order.
        final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // One Date instance feeds all four defaults, so the From and To values start out equal.
        final Date date = new Date();
        btnDateFrom.setText(dateFormat.format(date));

        /**To invoke calendar, when button is clicked**/
        btnDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
                // The flag tells onReturnDatePickerDialogStatus which of the two date buttons
                // receives the result.
                datePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_START_DATE);
                datePickerDialogFragment.setTargetFragment(TransactionHistorySearchFragment.this, 0);
                datePickerDialogFragment.show(getActivity()
                        .getSupportFragmentManager(), "DatePicker");
            }
        });

        /**Based on current device date**/
        btnDateTo = (Button) ScrollView.findViewById(R.id.btnDateTo);
        btnDateTo.setText(dateFormat.format(date));

        /**To invoke calendar, when button is clicked**/
        btnDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
                // FLAG_END_DATE routes the picked date to btnDateTo.
                datePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_END_DATE);
                datePickerDialogFragment.setTargetFragment(TransactionHistorySearchFragment.this, 0);
                datePickerDialogFragment.show(getActivity()
                        .getSupportFragmentManager(), "datePicker");
            }
        });

        /**Based on current time**/
        btnTimeFrom = (Button) ScrollView.findViewById(R.id.btnTimeFrom);
        btnTimeFrom.setText(timeFormat.format(date));

        /**To invoke time picker, when button is clicked**/
        btnTimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
                // FLAG_START_TIME is the only flag that updates btnTimeFrom; the callback sends
                // every other flag to btnTimeTo.
                timePickerDialogFragment.setFlag(TimePickerDialogFragment.FLAG_START_TIME);
                timePickerDialogFragment.setTargetFragment(TransactionHistorySearchFragment.this, 0);
                timePickerDialogFragment.show(getActivity()
                        .getSupportFragmentManager(), "timePicker");
            }
        });

        /**Based on current time**/
        btnTimeTo = (Button) ScrollView.findViewById(R.id.btnTimeTo);
        btnTimeTo.setText(timeFormat.format(date));

        /**To invoke time picker, when button is clicked**/
        btnTimeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
                timePickerDialogFragment.setFlag(TimePickerDialogFragment.FLAG_END_TIME);
                timePickerDialogFragment.setTargetFragment(TransactionHistorySearchFragment.this, 0);
                timePickerDialogFragment.show(getActivity()
                        .getSupportFragmentManager(), "timePicker");
            }
        });

        btnCardFrom = (Button) ScrollView.findViewById(R.id.btnCardFrom);
        // Default button value
        btnCardFrom.setText("");
        btnCardFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListDialogFragment alertDialog = ListDialogFragment.newInstance(getString(R.string.title_hist_search_card_from), CardList);
                alertDialog.setOnListItemSelectedListener(new ListDialogFragment.OnListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        // Card entries are split on spaces and only the first token is kept. For
                        // an entry beginning "1234 ", the button shows 1234, which the success
                        // path later parses with Integer.valueOf.
                        String[] arr = CardList.get(which).split(" ");
                        String selectedText = arr[0];

                        btnCardFrom.setText(selectedText);
                        // Picking a From card also sets To to the same value, so a single-card
                        // search needs only one pick; To can still be changed on its own
                        // afterwards.
                        btnCardTo.setText(selectedText);
                    }
                });

                alertDialog.show(getActivity().getSupportFragmentManager(), "listFragmentDialog");
            }
        });

        btnCardTo = (Button) ScrollView.findViewById(R.id.btnCardTo);
        // Default button value
        btnCardTo.setText("");
        btnCardTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListDialogFragment alertDialog = ListDialogFragment.newInstance(getString(R.string.title_hist_search_card_to), CardList);
                alertDialog.setOnListItemSelectedListener(new ListDialogFragment.OnListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        // Same first-token rule as the From picker, but only the To button
                        // changes.
                        String selectedText = CardList.get(which).split(" ")[0];
                        btnCardTo.setText(selectedText);
                    }
                });

                alertDialog.show(getActivity().getSupportFragmentManager(), "listFragmentDialog");
            }
        });

        btnDoor = (Button) ScrollView.findViewById(R.id.btnDoor);
        btnDoor.setText("");
        // The door's value reaches the search through the tag, not the text. The tag starts as an
        // empty string, so an empty value is sent when no door is picked.
        btnDoor.setTag("");
        btnDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListDialogFragment alertDialog = ListDialogFragment.newInstance(getString(R.string.title_hist_search_door), DoorList);
                alertDialog.setOnListItemSelectedListener(new ListDialogFragment.OnListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        String selectedText = DoorList.get(which);
                        // This interim text is replaced a few lines down by the second part of the
                        // split.
                        btnDoor.setText(selectedText);

                        // Entry format: "<id>-<name>"; id goes to the tag, name is displayed
                        String[] arr = DoorList.get(which).split("-");
                        // For an entry "A-B", the tag becomes A and the text becomes B, reversing
                        // the "first-second" join built in DoorListWS.
                        selectedText = arr[0];
                        btnDoor.setTag(selectedText);

                        selectedText = arr[1];
                        btnDoor.setText(selectedText);
                    }
                });

                alertDialog.show(getActivity().getSupportFragmentManager(), "listFragmentDialog");
            }
        });

        btnDepartment = (Button) ScrollView.findViewById(R.id.btnDepartment);
        btnDepartment.setText("");
        btnDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListDialogFragment alertDialog = ListDialogFragment.newInstance(getString(R.string.title_hist_search_department), DepartmentList);
                alertDialog.setOnListItemSelectedListener(new ListDialogFragment.OnListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        // Department entries use the same "first-second" join, but only the first
                        // part is kept. It goes into the button text, which is what the success
                        // path sends.
                        String[] arr = DepartmentList.get(which).split("-");
                        String selectedText = arr[0];
                        btnDepartment.setText(selectedText);
                    }
                });

                alertDialog.show(getActivity().getSupportFragmentManager(), "listFragmentDialog");
            }
        });

        btnTransaction = (Button) ScrollView.findViewById(R.id.btnTransaction);
        btnTransaction.setText("");
        btnTransaction.setTag("");
        btnTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press creates a fresh dialog, and a new confirmation replaces the previous
                // selection entirely.
                MultipleChoiceListDialogFragment alertDialog = new MultipleChoiceListDialogFragment();
                alertDialog.setOnMultiChoiceListDialogListener(new MultipleChoiceListDialogFragment.OnMultiChoiceListDialogListener() {
                    @Override
                    public void onOkay(ArrayList<Integer> selectPos) {

                        // Builds two strings in one pass over the chosen positions: a
                        // comma-separated label list for the button text, and a run of server
                        // codes, each followed by a comma, for the tag.
                        stringBuilder = new StringBuilder();
                        String temp;
                        StringBuilder stringBuilder2 = new StringBuilder();

                        // An empty confirmation leaves the button's earlier text and tag
                        // untouched; only onCancel clears them.
                        if (selectPos.size() != 0) {
                            for (int i = 0; i < selectPos.size(); i++) {
                                // A label that matches none of the branches below still appears in
                                // the button text but adds nothing to the code string.
                                temp = transactionArray[selectPos.get(i)];

                                //To display list of selected values on the button
                                if (i == selectPos.size() - 1) {
                                    stringBuilder2.append(temp);
                                }
                                else {
                                    stringBuilder2.append(temp + ", ");
                                }

                                //To display function value send to server
                                if (temp.equals("Card Disabled")) {
                                    // Labels are matched exactly and case-sensitively, so each
                                    // branch depends on the wording in the transaction_name array.
                                    stringBuilder = stringBuilder.append("A6,");
                                }
                                else if (temp.equals("Card Expired")) {
                                    stringBuilder = stringBuilder.append("C!,");
                                }
                                else if (temp.equals("Door Closed")) {
                                    stringBuilder = stringBuilder.append("CF,");
                                }
                                else if (temp.equals("Door Forced Open")) {
                                    stringBuilder = stringBuilder.append("CG,");
                                }
                                else if (temp.equals("Door Left Open")) {
                                    stringBuilder = stringBuilder.append("CE,");
                                }
                                else if (temp.equals("Door Open")) {
                                    stringBuilder = stringBuilder.append("C4,");
                                }
                                else if (temp.equals("Door Security Off")) {
                                    stringBuilder = stringBuilder.append("CL,");
                                }
                                else if (temp.equals("Door Security On")) {
                                    stringBuilder = stringBuilder.append("CK,");
                                }
                                else if (temp.equals("Invalid Door")) {
                                    stringBuilder = stringBuilder.append("C>,");
                                }
                                else if (temp.equals("Pulse Door Open")) {
                                    stringBuilder = stringBuilder.append("CD,");
                                }
                                else if (temp.equals("Temper Alarm")) {
                                    stringBuilder = stringBuilder.append("CR,");
                                }
                                else if (temp.equals("Unknown Card")) {
                                    stringBuilder = stringBuilder.append("C2,");
                                }
                                else if (temp.equals("Valid Entry Access")) {
                                    stringBuilder = stringBuilder.append("C0,");
                                }
                                else if (temp.equals("Valid Exit Access")) {
                                    stringBuilder = stringBuilder.append("CI,");
                                }
                                else if (temp.equals("Wrong Time Zone")) {
                                    stringBuilder = stringBuilder.append("CJ,");
                                }
                            }
                            // Example: picking Door Open and then Unknown Card gives the text
                            // "Door Open, Unknown Card" and the tag "C4,C2,". The code string
                            // always ends with a comma.
                            btnTransaction.setText(stringBuilder2.toString());
                            btnTransaction.setTag(stringBuilder.toString());
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling clears both text and tag, so the search then sends an empty
                        // transaction filter.
                        btnTransaction.setText("");
                        btnTransaction.setTag("");
                    }
                });

                alertDialog.show(getActivity().getSupportFragmentManager(), "multiFragmentDialog");
            }
        });

        //Implement a listener when button is press
        btnSearch = (Button) ScrollView.findViewById(R.id.btnSearch);
        // The FTP server is started before the request because FTPDBWS gives the server this
        // device's Wi-Fi address and FsService.PORT as the destination.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Start FTPServer when button is click
                getActivity().sendBroadcast(new Intent("be.ppareit.swiftp.ACTION_START_FTPSERVER"));

                //Display message
                progressDialog.show();
                // A new task is created on each press because an AsyncTask instance can run only
                // once. The shared dialog stays up until FTPDBWS hides or dismisses it.
                new FTPDBWS().execute();
            }
        });

        return ScrollView;
    }

    /**
     * Any flag other than FLAG_START_TIME updates the To button, so a new flag value would land
     * there.
     */
    @Override
    public void onReturnTimePickerDialogStatus(int flag, String timeSelected) {
        if (flag == TimePickerDialogFragment.FLAG_START_TIME) {
            btnTimeFrom.setText(timeSelected);
        } else {
            btnTimeTo.setText(timeSelected);
        }
    }

    /**
     * Same routing as the time callback: only FLAG_START_DATE reaches btnDateFrom.
     */
    @Override
    public void onReturnDatePickerDialogStatus(int flag, String dateSelected) {
        if (flag == DatePickerDialogFragment.FLAG_START_DATE) {
            btnDateFrom.setText(dateSelected);
        } else {
            btnDateTo.setText(dateSelected);
        }
    }

    /**
     * Starts the three list tasks. On Honeycomb and later, plain execute() runs tasks one after
     * another on a single background thread, so the pool executor is used to let the three
     * requests overlap.
     */
    private void runMultipleAsyncTask(){
        CardListWS cardListWS = new CardListWS();
        /**Execute cardListWS Task on different thread => able to run parallel with other asynchronous task**/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            cardListWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            cardListWS.execute();
        }

        DoorListWS doorListWS = new DoorListWS();
        /**Execute doorListWS Task on different thread => able to run parallel with other asynchronous task**/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            doorListWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            doorListWS.execute();
        }

        DepartmentListWS departmentListWS = new DepartmentListWS();
        /**Execute DepartmentListWS Task on different thread => able to run parallel with other asynchronous task**/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            departmentListWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            departmentListWS.execute();
        }
    }

    /**
     * Called by each list task after it stores its result. Only the last task to finish passes the
     * first check, and that call hides the dialog. An empty list, as left by a failed request,
     * still counts as done.
     */
    private void soapCheck(){
        if (isDoorListDone && isDepartmentListDone && isCardListDone) {
            if (DoorList != null && DepartmentList != null && CardList != null) {
                progressDialog.hide();
            } else {
                progressDialog.hide();
                InformationDialogFragment dialog = InformationDialogFragment
                        .newInstance(getString(R.string.dialog_fail_retrieve_data));
                dialog.show(getActivity().getSupportFragmentManager(), "FailRetrieveData");
            }
        }
    }

    // get the device IP address
    public String getDeviceIP() {
        //Obtain the WIFI service
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //Get wifi info
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        //Get the IP address of wifi info
        int ipAddress = wifiInfo.getIpAddress();

        //Convert to dotted-decimal string
        String ip = Formatter.formatIpAddress(ipAddress);

        //Return IP address
        return ip;
    }

    @Override
    public void onReturnUserActionDialogStatus(String status) {

    }

    /**
     * Retrieves the card list from the server
     */
    public class CardListWS extends AsyncTask<Object, Object, ArrayList<String>> {

        /**
         * Runs on a worker thread and sends GetCardList with empty card filters and -1 for both
         * paging values. Each child of the response is a record whose second property becomes one
         * card entry. An IOException or parse error is only logged; whatever was collected so far
         * is returned, so onPostExecute still sets the done flag.
         */
        @Override
        protected ArrayList<String> doInBackground(Object... params) {
            String URL = "https://" + IpAddress + "/sbox/ws/SboxWSServer.php?wsdl";
            String METHOD_NAME = "GetCardList";
            String NAMESPACE = "uri:sbox";
            String SOAP_ACTION = "sbox/" + METHOD_NAME;

            /*** Initialise all parameter value here **/
            ArrayList<String> cardList = new ArrayList<>();

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("CardNo1", "");
            request.addProperty("CardNo2", "");
            request.addProperty("NoOfPage", "-1");
            request.addProperty("RecordPerPage", "-1");
            request.addProperty("CardType", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.dotNet = true;                       // Set flag to indicate that this
            // soap service is .NET service
            soapEnvelope.setOutputSoapObject(request);

            // Below script helps you to by pass SSL certificate checking if any
            SSL.allowAllSSL();

            // The second argument is the timeout in milliseconds; the list requests use 10000.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 10000);
            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

                SoapObject obj = (SoapObject) soapEnvelope.getResponse();

                // Null children are skipped, so the list can have fewer entries than the response
                // has properties.
                for (int i = 0; i < obj.getPropertyCount(); i++) {
                    SoapObject pii = (SoapObject) obj.getProperty(i);
                    if (pii != null) {
                        cardList.add(pii.getPropertyAsString(1));
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            return cardList;
        }

        /**
         * Runs on the main thread, so appending to CardList and setting the flag happen in order
         * with soapCheck and the pickers.
         */
        @Override
        protected void onPostExecute(ArrayList<String> list) {
            CardList.addAll(list);
            isCardListDone = true;

            soapCheck();
        }
    }

    /**
     * Retrieves the door list from the server
     */
    public class DoorListWS extends AsyncTask<Object, Object, ArrayList<String>> {

        /**
         * Same flow as CardListWS, with a single empty DoorName filter. Each record's first and
         * second properties are joined with '-', the format the door picker splits apart again.
         */
        @Override
        protected ArrayList<String> doInBackground(Object... params) {
            String URL = "https://" + IpAddress + "/sbox/ws/SboxWSServer.php?wsdl";
            String METHOD_NAME = "GetDoorList";
            String NAMESPACE = "uri:sbox";
            String SOAP_ACTION = "sbox/" + METHOD_NAME;

            /*** Initialise all parameter value here **/
            ArrayList<String> doorList = new ArrayList<>();

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("DoorName", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.dotNet = true;                       // Set flag to indicate that this
            // soap service is .NET service
            soapEnvelope.setOutputSoapObject(request);

            // Below script helps you to by pass SSL certificate checking if any
            SSL.allowAllSSL();

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 10000);
            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

                SoapObject obj = (SoapObject) soapEnvelope.getResponse();

                for (int i = 0; i < obj.getPropertyCount(); i++) {
                    SoapObject pii = (SoapObject) obj.getProperty(i);
                    if (pii != null) {
                        // Properties "A" and "B" give the entry "A-B".
                        doorList.add(pii.getPropertyAsString(0)+"-"+pii.getPropertyAsString(1));
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            return doorList;
        }

        /**
         * Adds the results to DoorList and marks doors done; this soapCheck call may be the one
         * that hides the dialog.
         */
        @Override
        protected void onPostExecute(ArrayList<String> list) {
            DoorList.addAll(list);
            isDoorListDone = true;

            soapCheck();
        }
    }

    /**
     * Retrieves the department list from the server
     */
    public class DepartmentListWS extends AsyncTask<Object, Object, ArrayList<String>> {

        /**
         * Same pattern with an empty DepartmentReq. Entries are "first-second" strings, and the
         * department picker keeps only the first part.
         */
        @Override
        protected ArrayList<String> doInBackground(Object... params) {
            String URL = "https://" + IpAddress + "/sbox/ws/SboxWSServer.php?wsdl";
            String METHOD_NAME = "GetDepartmentList";
            String NAMESPACE = "uri:sbox";
            String SOAP_ACTION = "sbox/" + METHOD_NAME;

            /*** Initialise all parameter value here **/
            ArrayList<String> departmentList = new ArrayList<>();

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("DepartmentReq", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnvelope.dotNet = true;                       // Set flag to indicate that this
            // soap service is .NET service
            soapEnvelope.setOutputSoapObject(request);

            // Below script helps you to by pass SSL certificate checking if any
            SSL.allowAllSSL();

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 10000);
            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

                SoapObject obj = (SoapObject) soapEnvelope.getResponse();

                for (int i = 0; i < obj.getPropertyCount(); i++) {
                    SoapObject pii = (SoapObject) obj.getProperty(i);
                    if (pii != null) {
                        departmentList.add(pii.getPropertyAsString(0) + "-" + pii.getPropertyAsString(1));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            return departmentList;
        }

        /**
         * Mirrors the other list tasks: store the results, mark this list done, then let soapCheck
         * decide.
         */
        @Override
        protected void onPostExecute(ArrayList<String> list) {
            DepartmentList.addAll(list);
            isDepartmentListDone = true;

            soapCheck();
        }
    }

    /**
     * Asks the server to push database data over FTP to this device, and turns the numeric reply
     * into one of the resource messages that onPostExecute branches on.
     */
    public class FTPDBWS extends AsyncTask<Object, Object, String> {

        /**
         * Date parts taken from the buttons; only indexes 1 and 2 are used in the request.
         */
        String[] fromDate = null, toDate = null;

        /**
         * Clears old .sqlite files from the FTP root, then sends FTPDBData with this device's
         * Wi-Fi address, the FTP port and the month-year range. Returns a resource message for any
         * answered request, the data-error message on IOException, and null on a parse error.
         */
        @Override
        protected String doInBackground(Object... params) {
            /**Delete file before new FTP file is receive**/
            File directory = new File(GlobalVariable.getChrootDir().getPath());
            // Every file whose name contains ".sqlite" is deleted before the request goes out, so
            // earlier downloads are gone before a new one arrives.
            File file;
            String[] contents = directory.list();
            for (int i = 0; i < contents.length; i++) {
                file = new File(directory, contents[i]);
                if (file.getName().contains(".sqlite")) {
                    file.delete();
                }
            }

            /**Date Format = dd-MM-yyyy**/
            fromDate = btnDateFrom.getText().toString().split("-");
            toDate = btnDateTo.getText().toString().split("-");

            String URL = "https://" + IpAddress + "/sbox/ws/SboxWSServer.php?wsdl";
            String METHOD_NAME = "FTPDBData";
            String NAMESPACE = "uri:sbox";
            String SOAP_ACTION = "sbox/" + METHOD_NAME;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("FTPIP", getDeviceIP());
            request.addProperty("FTPPort", FsService.PORT);

            // Only month and year are sent. For a button showing DD-MM-YYYY, the split gives [DD,
            // MM, YYYY], so DateFrom becomes "MM-YYYY" and the day is dropped; DateTo works the
            // same way.
            request.addProperty("DateFrom", fromDate[1] + "-" + fromDate[2]);
            request.addProperty("DateTo", toDate[1] + "-" + toDate[2]);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            // Unlike the three list requests, this envelope leaves dotNet unset.
            soapEnvelope.setOutputSoapObject(request);

            // Below script helps you to by pass SSL certificate checking if any
            SSL.allowAllSSL();

            //set connection timeout to 3 minutes
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 180000);

            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                SoapObject soapObj = (SoapObject) soapEnvelope.getResponse();
                // The first property of the reply is a status code: "0" maps to the success
                // message, "-1035" to the no-record message, and any other value to the fail
                // message.
                String result = soapObj.getProperty(0).toString();
                if (result.equals("0")) {
                    result = getString(R.string.dialog_db_retrieve_success);
                } else if (result.equals("-1035")) {
                    result = getString(R.string.dialog_db_retrieve_norecord);
                } else {
                    result = getString(R.string.dialog_db_retrieve_fail);
                }

                return result;

            } catch (IOException e) {
                // On a connection failure, the FTP server is sent a stop broadcast and the loading
                // dialog is dismissed here. The data-error message is returned for onPostExecute
                // to show as a toast. The parse-error branch below does neither and returns null.
                e.printStackTrace();

                //Hide progress dialog
                progressDialog.dismiss();
                getActivity().sendBroadcast(new Intent("be.ppareit.swiftp.ACTION_STOP_FTPSERVER"));

                // present user with appropriate error message
                return getString(R.string.dialog_error_retrieve_data);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Branches by comparing s with the same resource strings that doInBackground returned, so
         * each case depends on those messages staying distinct from each other.
         */
        @Override
        protected void onPostExecute(String s) {
            // Parse failure: told below, like a failed connection, once on the main thread
            if (s == null) {
                s = getString(R.string.dialog_error_retrieve_data);
            }
            if (s.equals(getString(R.string.dialog_db_retrieve_success))) {

                // Waits 10000 ms with the dialog still showing, then hides it and replaces this
                // form with the list fragment.
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        // Hide progress dialog
                        progressDialog.hide();

                        //Display transaction view
                        Fragment fragment = new TransactionHistoryListFragment();
                        Bundle bundle = new Bundle();

                        bundle.putString("Date_From", btnDateFrom.getText().toString());
                        bundle.putString("Date_To", btnDateTo.getText().toString());
                        bundle.putString("Time_From", btnTimeFrom.getText().toString());
                        bundle.putString("Time_To", btnTimeTo.getText().toString());
                        // An empty card button means no card filter and is sent as -1; otherwise
                        // the first token picked from the card list is parsed as an int.
                        if (btnCardFrom.getText().toString().equals("")) {
                            bundle.putInt("Card_From", -1);
                        } else {
                            bundle.putInt("Card_From", Integer.valueOf(btnCardFrom.getText().toString()));
                        }

                        if (btnCardTo.getText().toString().equals("")) {
                            bundle.putInt("Card_To", -1);
                        } else {
                            bundle.putInt("Card_To", Integer.valueOf(btnCardTo.getText().toString()));
                        }

                        //Without any value send to server, button will returns EMPTY instead of null
                        bundle.putString("Door", btnDoor.getTag().toString());
                        // Department is read from the button text, while Door and Transaction come
                        // from their tags.
                        bundle.putString("Department", btnDepartment.getText().toString());
                        bundle.putString("Transaction", btnTransaction.getTag().toString());
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Added to the back stack so that Back returns to this form with its
                        // filters still set.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.replace(R.id.Constraint_layout, fragment);
                        fragmentTransaction.commit();
                    }
                }, 10000);

            } else {
                // The fail and no-record results both show a two-button dialog; the user's choice
                // comes back through onReturnUserActionDialogStatus.
                if (s.equals(getString(R.string.dialog_db_retrieve_fail))) {
                    progressDialog.hide();

                    UserActionDialogFragment dialog = UserActionDialogFragment.newInstance(getString(R.string.dialog_db_retrieve_fail),
                            "Report", "Ok");
                    dialog.show(getFragmentManager(), "Message");

                } else if (s.equals(getString(R.string.dialog_db_retrieve_norecord))) {
                    progressDialog.hide();

                    UserActionDialogFragment dialog = UserActionDialogFragment.newInstance(getString(R.string.dialog_db_retrieve_norecord),
                            "Report", "Ok");
                    // Any other message, such as the data-error text, is shown as a long toast
                    // after the dialog is hidden.
                    dialog.show(getFragmentManager(), "");
                } else{
                    // Hide progress dialog
                    progressDialog.hide();

                    //Display a toast message to inform user
                    Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
