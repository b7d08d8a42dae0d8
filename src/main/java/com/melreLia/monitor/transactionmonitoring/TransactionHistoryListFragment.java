/*
 * Shows a table of access transactions for a date and time range and lets the user open a playback
 * screen for a row. onCreate takes the range and filters from the fragment arguments, or defaults
 * to today, and onCreateView shows a progress dialog and starts GetSerialNoWS in the background.
 * When that SOAP call returns, onPostExecute stores the serial number and calls refreshList.
 * refreshList reads rows from a monthly SQLite file, builds the table rows, dismisses the dialog
 * and sends a broadcast. The serial number is passed to the playback fragment together with the
 * row's time and camera channel.
 */
package com.melreLia.monitor.transactionmonitoring;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melreLia.monitor.R;
import com.melreLia.monitor.database.ReportDBHelper;
import com.melreLia.monitor.database.model.Transaction;
import com.melreLia.monitor.dialog.InformationDialogFragment;
import com.melreLia.monitor.util.GlobalVariable;
import com.melreLia.monitor.util.SSL;
import com.melreLia.monitor.util.SboxSharePreference;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class TransactionHistoryListFragment extends Fragment {

    /**
     * Filled by refreshList from the report database. It stays null when no monthly file exists or
     * the query throws ParseException.
     */
    private ArrayList<Transaction> transactionList;
    private LayoutInflater inflater;
    private TableLayout list;
    /**
     * Date plus time strings passed to the database query as the range bounds; the date-only
     * fields below are used to pick the database file.
     */
    private String DateTimeFrom;
    private String DateTimeTo;
    private String DateFrom;
    private String DateTo;
    private String SerialNo;
    private String IpAddress;
    /**
     * Empty strings are the defaults when no arguments are given, and they are passed unchanged as
     * the Department, Door and Transaction filters.
     */
    private String Door = "", Department = "", Transaction ="";
    /**
     * -1 is the default only when there are no arguments; when arguments exist but lack a card
     * key, Bundle.getInt returns 0 instead.
     */
    private int CardFrom = -1, CardTo = -1;
    /**
     * Read only by soapCheck, which acts once both are true.
     */
    boolean isSerialNoDone, isTransactionListDone;
    ProgressDialog progressDialog;
    private LinearLayout mCustomToolBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SboxSharePreference pref = new SboxSharePreference(getActivity());
        // Host used to build the web service URL in GetSerialNoWS.
        IpAddress = pref.getString(getString(R.string.pref_transaction_ip));

        Bundle bundleArgument = getArguments();
        if(bundleArgument != null) {
            DateTimeFrom = bundleArgument.getString("Date_From") + " " + bundleArgument.getString("Time_From");
            DateTimeTo = bundleArgument.getString("Date_To") +  " " + bundleArgument.getString("Time_To");
            DateFrom = bundleArgument.getString("Date_From");
            DateTo = bundleArgument.getString("Date_To");
            CardFrom = bundleArgument.getInt("Card_From");
            CardTo = bundleArgument.getInt("Card_To");
            Door = bundleArgument.getString("Door");
            Department = bundleArgument.getString("Department");
            Transaction = bundleArgument.getString("Transaction");

        }else {
            Calendar cal = Calendar.getInstance();
            String year = String.valueOf(cal.get(Calendar.YEAR));
            // Calendar months count from 0; the file names and dates use 01 to 12.
            String month = String.format(Locale.ENGLISH, "%02d", cal.get(Calendar.MONTH) + 1);
            // Day is not zero-padded, so day 5 with Calendar month 2 gives 5-03- followed by the
            // year. refreshList relies on the dash-separated day, month and year order.
            String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            DateTimeFrom = day + "-" + month + "-" + year + " " + "00:00";
            DateTimeTo = day + "-" + month + "-" + year + " " + "23:59";
            DateFrom = day + "-" + month + "-" + year;
            DateTo = day + "-" + month + "-" + year;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        // Looked up on the activity rather than in this fragment's layout, so onResume depends on
        // onCreateView having run first, which the fragment lifecycle ensures.
        mCustomToolBar =(LinearLayout)getActivity().findViewById(R.id.customToobar);
        View rootView = inflater.inflate(R.layout.fragment_transaction_history_list, container, false);

        list = (TableLayout) rootView.findViewById(R.id.transaction_hist_list);

        // The dialog must exist before the task starts, because doInBackground may dismiss it on a
        // network error.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading, please wait...");
        progressDialog.setCancelable(false);

        isSerialNoDone = false;
        isTransactionListDone = false;
        runMultipleAsyncTask();
        progressDialog.show();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCustomToolBar.setVisibility(View.VISIBLE);
    }

    /**
     * Must run on the main thread after onCreateView, since it uses the inflater, the table and
     * the dialog set up there.
     */
    public void refreshList() {
        String[] dateFrom = DateFrom.split("-");
        String[] dateTo = DateTo.split("-");

        // The file name uses only the month and year parts of the date, so each file holds one
        // month of records.
        String dbFileNameFrom = GlobalVariable.getChrootDir().getPath() + "/" + dateFrom[1] +"-"+ dateFrom[2] + "-FalcoWeb.sqlite";
        String dbFileNameTo = GlobalVariable.getChrootDir().getPath() + "/" + dateTo[1] +"-"+ dateTo[2] + "-FalcoWeb.sqlite";

        File fileFrom = new File(dbFileNameFrom);
        File fileTo = new File(dbFileNameTo);

        ReportDBHelper reportDBHelper = null;
        // Only one file is queried: the start month's if present, otherwise the end month's.
        if(fileFrom.exists()) {
            reportDBHelper = new ReportDBHelper(getContext().getApplicationContext(), dbFileNameFrom);
        }else if(fileTo.exists()) {
            reportDBHelper = new ReportDBHelper(getContext().getApplicationContext(), dbFileNameTo);
        }

        // No database file exists for the selected period
        if (reportDBHelper != null) {
            try {
                transactionList = (ArrayList<Transaction>) reportDBHelper.GenerateTransactionHistoryReport(DateTimeFrom, DateTimeTo,Department, Door,CardFrom, CardTo, Transaction, "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The header row is added even when there are no results, so an empty period shows only
        // the column titles.
        View itemView =  inflater.inflate(R.layout.transaction_list_title, null);
        list.addView(itemView);
        if (transactionList != null && transactionList.size() != 0) {

            for(int i=0; i< transactionList.size();i++)
            {
                final Transaction trans = transactionList.get(i);
                itemView = inflater.inflate(R.layout.transaction_list_item, null);

                TextView lblDateTime = (TextView) itemView.findViewById(R.id.lblDateTime);
                lblDateTime.setText(trans.getDateTime());
                TextView lblDoor = (TextView) itemView.findViewById(R.id.lblDoor);
                lblDoor.setText(trans.getDoorName());
                TextView lblCardNo = (TextView) itemView.findViewById(R.id.lblCardNo);
                lblCardNo.setText(trans.getCardNo());
                TextView lblName = (TextView) itemView.findViewById(R.id.lblName);
                lblName.setText(trans.getCardName());
                TextView lblTransaction = (TextView) itemView.findViewById(R.id.lblTransaction);
                lblTransaction.setText(trans.getTrName());

                final ImageButton imgPlayBack = (ImageButton) itemView.findViewById(R.id.imgPlayBack);
                // The tag joins the row's fields with pipes and is only logged on click.
                imgPlayBack.setTag(trans.getDateTime()+ "|" + trans.getDoorName() + "|" + trans.getCardNo() + "|" +
                trans.getCardName() + "|" + trans.getTrName() + "|" + trans.getEntryCamera() + "|"+ trans.getExitCamera());

                imgPlayBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Log.d("Transaction", imgPlayBack.getTag().toString());

                        // A card name of "-" marks a row without playback; such rows only show a
                        // toast.
                        if(!trans.getCardName().equals("-")) {
                            Fragment fragmentPlaybackFragment = new PlaybackFragment();
                            Bundle args = new Bundle();
                            args.putString("DateTime", trans.getDateTime());
                            args.putString("SerialNo", SerialNo);

                            // For transaction code CI the exit camera is used, otherwise the entry
                            // camera.
                            if(trans.getTrCode().equals("CI"))
                                args.putString("Channel", trans.getExitCamera());
                            else
                                args.putString("Channel", trans.getEntryCamera());

                            fragmentPlaybackFragment.setArguments(args);

                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Adding to the back stack lets Back return to this list after the
                            // playback fragment replaces it.
                            transaction.addToBackStack(null);

                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack
                            transaction.replace(R.id.Constraint_layout, fragmentPlaybackFragment);
                            // Commit the transaction
                            transaction.commit();
                        }else
                            Toast.makeText(getActivity(), "Playback not available on this transaction"  , Toast.LENGTH_SHORT).show();

                    }
                });

                list.addView(itemView);
            }
        }

        progressDialog.dismiss();

        // Sent once, after the table is built, with a fixed action string that another component
        // can receive.
        getActivity().sendBroadcast(new Intent("be.ppareit.swiftp.ACTION_STOP_FTPSERVER"));
    }
    //------------------------------Use For AsyncTask---------------------------------------
    private void runMultipleAsyncTask() {
        GetSerialNoWS requestSerialWS = new GetSerialNoWS();
        // From Honeycomb on, AsyncTask.execute runs tasks one at a time on a shared serial
        // executor. The thread pool executor lets this call run without waiting behind other
        // tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestSerialWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            requestSerialWS.execute();
        }
    }

    /**
     * Acts only when both flags are set. A null serial number or transaction list shows the
     * failure dialog instead of the table.
     */
    private void soapCheck() {

        if (isTransactionListDone && isSerialNoDone) {

            if (SerialNo == null || transactionList == null) {

                progressDialog.hide();

                InformationDialogFragment dialog = InformationDialogFragment.newInstance(getString(R.string.dialog_fail_retrieve_data));
                dialog.show(getActivity().getSupportFragmentManager(), "FailRetrieveData");

            } else {

                progressDialog.hide();
                refreshList();
            }
        }
    }

    //----------------------------------Web Service Caller-----------------------------
    public class GetSerialNoWS extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            // The SOAP action, namespace and method name must match the service's WSDL at the URL
            // below.
            String soap_action = "sbox/GetSerialNo";
            String result = null;

            String url = "https://" + IpAddress + "/sbox/ws/SboxWSServer.php?wsdl";
            String namespace = "uri:sbox";
            String methodName = "GetSerialNo";

            SoapObject soapReq = new SoapObject(namespace, methodName);

            // SOAP 1.0 envelope; dotNet true changes how ksoap2 serializes the request.
            SoapSerializationEnvelope soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            soapEnv.dotNet = true;
            soapEnv.setOutputSoapObject(soapReq);

            SSL.allowAllSSL();

            // Timeout of 10000 ms for the HTTP call.
            HttpTransportSE Http = new HttpTransportSE(url, 10000);
            try {
                Http.call(soap_action, soapEnv);
                // The response is cast to SoapObject, and its first property is taken as the
                // serial number string.
                SoapObject soapResult = (SoapObject) soapEnv.getResponse();

                if (soapResult != null)
                    result = soapResult.getProperty(0).toString();

            } catch (IOException e) {
                e.printStackTrace();
                // dismiss(), unlike hide(), may be called off the main thread.
                progressDialog.dismiss();

            } catch (XmlPullParserException e) {
                // On a parse error the dialog stays open until refreshList dismisses it.
                e.printStackTrace();
            }

            // Null when there was no response or the call threw.
            return result;
        }

        @Override
        protected void onPostExecute(String param) {
            // The screen is gone (activity finished or recreated) when the reply comes late.
            if (getActivity() == null) {
                return;
            }
            // May be null after a failed call; refreshList still runs, and the playback fragment
            // then gets a null SerialNo.
            SerialNo = param;
            refreshList();
        }
    }
}
