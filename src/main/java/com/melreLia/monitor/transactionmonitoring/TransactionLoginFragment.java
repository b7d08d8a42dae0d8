/*
 * Collects a user name and password and sends them to the controller's SOAP service over HTTPS on
 * a background task. A "0" answer stores the IP in preferences, starts an audit-trail call and
 * replaces this screen with TransactionListFragment. Both tasks go through callServer, which
 * builds its URL from IpAddress, so onCreate must read that argument before any click. A null
 * answer means the server could not be reached, any other answer means the login was refused, and
 * each case shows its own dialog.
 */
package com.melreLia.monitor.transactionmonitoring;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melreLia.monitor.R;
import com.melreLia.monitor.dialog.InformationDialogFragment;
import com.melreLia.monitor.soapkvmserializable.AuditTrialRequest;
import com.melreLia.monitor.util.SSL;
import com.melreLia.monitor.util.SboxSharePreference;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Logs in to the controller whose IP arrives as the R.string.action_ip argument, then opens its
 * live transaction list.
 */
public class TransactionLoginFragment extends Fragment {

    private EditText txtUserName, txtPassword;
    private Button btnLogin;
    private String IpAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is the text of the R.string.action_ip resource, so the caller must store the IP
        // under that same string.
        IpAddress = getArguments().getString(getString(R.string.action_ip));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_login, container, false);

        txtUserName = (EditText) view.findViewById(R.id.txtUserName);
        txtUserName.requestFocus();
        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are required, but only exactly empty text is rejected, so a single
                // space passes.
                if (txtUserName.getText().toString().equals("") || txtPassword.getText().toString().equals("")) {
                    showMessage(getString(R.string.dialog_login_empty));
                    return;
                }
                UserLoginWS userLoginWS = new UserLoginWS();
                // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
                // executor lets this one run alongside other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    userLoginWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            txtUserName.getText().toString(), txtPassword.getText().toString());
                } else {
                    userLoginWS.execute(txtUserName.getText().toString(), txtPassword.getText().toString());
                }
            }
        });

        return view;
    }

    private void showMessage(String message) {
        InformationDialogFragment dialog = InformationDialogFragment.newInstance(message);
        // Every message uses the same "LoginMessage" tag.
        dialog.show(getActivity().getSupportFragmentManager(), "LoginMessage");
    }

    /**
     * Calls METHOD_NAME with the given request and returns the first property of the answer, or null
     * when the call fails.
     */
    private String callServer(String METHOD_NAME, SoapObject request) {
        // The endpoint is built on each call from IpAddress, and the action is "sbox/" plus the
        // method name, for example "sbox/UserLogin".
        String URL = "https://" + IpAddress + "/sbox/ws/SboxWSServer.php?wsdl";
        String SOAP_ACTION = "sbox/" + METHOD_NAME;
        String result = null;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // implicitTypes leaves the xsi:type attributes out of the request.
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        SSL.allowAllSSL();

        // 10000 is the timeout in milliseconds.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 10000);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject soapResponse = (SoapObject) envelope.getResponse();
            // Only IOException and XmlPullParserException lead to the null result; otherwise the
            // answer is the response's first property as text.
            result = soapResponse.getProperty(0).toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * params: user name, password. Answers "0" when the controller accepts them.
     */
    public class UserLoginWS extends AsyncTask<String, Object, String> {
        /**
         * Kept from doInBackground so onPostExecute can pass the same name to the audit call.
         */
        private String userName;

        @Override
        protected String doInBackground(String... params) {
            userName = params[0];
            SoapObject request = new SoapObject("uri:sbox", "UserLogin");
            request.addProperty("UserName", params[0]);
            request.addProperty("Password", params[1]);
            return callServer("UserLogin", request);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                showMessage(getString(R.string.dialog_connection_fail));
            } else if (!result.equals("0")) {
                showMessage(getString(R.string.dialog_login_fail));
            } else {
                // The IP is saved under pref_transaction_ip only after a successful login.
                new SboxSharePreference(getActivity()).putString(getString(R.string.pref_transaction_ip), IpAddress);

                // The audit call is started and not awaited; its result is not read, and
                // navigation goes on at once.
                AuditTrialWS auditTrialWS = new AuditTrialWS();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    auditTrialWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userName);
                } else {
                    auditTrialWS.execute(userName);
                }

                Fragment fragment = new TransactionListFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // With the back stack entry, Back returns to this login screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.Constraint_layout, fragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * params: user name. Records the login in the controller's audit trail.
     */
    public class AuditTrialWS extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("uri:sbox", "InsertAuditTrial");
            // The request carries the user name, the action "Login", and a description naming the
            // controller IP.
            request.addProperty("AuditTrialRequest",
                    new AuditTrialRequest(params[0], "Login", "Login to controller " + IpAddress));
            return callServer("InsertAuditTrial", request);
        }
    }
}
