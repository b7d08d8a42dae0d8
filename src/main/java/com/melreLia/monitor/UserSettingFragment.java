/*
 * Lets the user edit the single stored company record and choose a logo picture. onCreate
 * registers a DbHelper with DbManager before onCreateView reads the first UserData row into the
 * fields. The logo field holds "true" only once a picture has been copied to the logo file, either
 * on an earlier save or in onActivityResult. Save builds a new User from the fields and that flag,
 * deletes the record loaded earlier, inserts the new one, and replaces this screen with the
 * transaction list or the card layout.
 */
package com.melreLia.monitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melreLia.monitor.cardmonitoring.Layout1Fragment;
import com.melreLia.monitor.database.DbHelper;
import com.melreLia.monitor.database.DbManager;
import com.melreLia.monitor.database.UserdataDBHelper;
import com.melreLia.monitor.database.model.User;
import com.melreLia.monitor.transactionmonitoring.TransactionListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Company settings shown on the monitor screens: the six UserData columns. The logo is a picture
 * the user picks, copied to pictures/CompanyLogo.jpg. Save replaces the stored record and opens
 * the screen named by the "nav_action" argument ("card" or "live").
 */
public class UserSettingFragment extends Fragment {

    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static final int PICK_LOGO = 1;

    /**
     * Static, so all instances share it; each onCreate replaces it with a helper built on the
     * application context and hands it to DbManager.
     */
    private static DbHelper dbHelper;
    private UserdataDBHelper userDataDBHelper;
    private EditText txtCompany;
    private EditText txtEmail;
    private EditText txtSupplier;
    private EditText txtDoor;
    private EditText txtNotice;
    private ImageView imgLogo;
    /**
     * Holds the text "true" or "false" as stored in the User logo column; it starts as "false", so
     * a first save without a pick records no logo.
     */
    private String logo = "false";
    /**
     * The record loaded in onCreateView, or null when the table was empty; Save deletes it before
     * inserting, so the table keeps one record.
     */
    private User storedUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DbHelper(getActivity().getApplicationContext());
        // This must come before any DbManager.getInstance call, which throws until
        // initializeInstance has run, so it happens before onCreateView reads the table.
        DbManager.initializeInstance(dbHelper);
        userDataDBHelper = new UserdataDBHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_setting, container, false);
        txtCompany = (EditText) view.findViewById(R.id.txtCompany);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtSupplier = (EditText) view.findViewById(R.id.txtSupplier);
        txtDoor = (EditText) view.findViewById(R.id.txtDoor);
        txtNotice = (EditText) view.findViewById(R.id.txtNotice);
        imgLogo = (ImageView) view.findViewById(R.id.imgLogo);

        // Only the first row is used; with an empty table the fields stay blank, storedUser stays
        // null and logo stays "false".
        List<User> UserList = userDataDBHelper.getUser();
        if (UserList.size() != 0) {
            User u = UserList.get(0);
            storedUser = u;
            txtCompany.setText(u.getCompany());
            txtEmail.setText(u.getEmail());
            txtSupplier.setText(u.getSupplier());
            txtDoor.setText(u.getDoor());
            txtNotice.setText(u.getNotice());
            logo = u.getLogo();
            if (logo.equals("true")) {
                // The picture is decoded from the fixed logo file, not from the record, which only
                // says whether that file was written.
                imgLogo.setImageBitmap(BitmapFactory.decodeFile(getLogoFile().getAbsolutePath()));
            }
        }

        Button btnLogo = (Button) view.findViewById(R.id.btnLogo);
        btnLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_LOGO);
            }
        });

        Button btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new record takes the current field text and the logo flag, so a logo picked
                // during this visit is saved even if no text changed.
                User user = new User();
                user.setCompany(txtCompany.getText().toString());
                user.setEmail(txtEmail.getText().toString());
                user.setLogo(logo);
                user.setSupplier(txtSupplier.getText().toString());
                user.setDoor(txtDoor.getText().toString());
                user.setNotice(txtNotice.getText().toString());
                // One record only: the stored one goes before the new one is stored.
                if (storedUser != null) {
                    UserdataDBHelper.delete(storedUser);
                }
                UserdataDBHelper.insert(user);

                Fragment fragment;
                // Any other value, including a missing "nav_action" key (null), leads to
                // Layout1Fragment.
                if ("live".equals(getArguments().getString("nav_action"))) {
                    fragment = new TransactionListFragment();
                } else {
                    fragment = new Layout1Fragment();
                }
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // With the back stack entry, Back returns to this settings screen.
                transaction.addToBackStack(null);
                transaction.replace(R.id.Constraint_layout, fragment);
                transaction.commit();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and an empty result all return early, leaving logo
        // and the shown picture unchanged.
        if (requestCode != PICK_LOGO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Copies the picked picture under the fixed name the title bars read.
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(getLogoFile());
            byte[] buffer = new byte[8192];
            int len;
            // The copy uses 8192-byte chunks, and the loop ends when read returns -1 at the end of
            // the stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // This runs only after the copy finished without an IOException; the flag reaches the
            // database only when Save is pressed.
            logo = "true";
            imgLogo.setImageBitmap(BitmapFactory.decodeFile(getLogoFile().getAbsolutePath()));
        } catch (IOException e) {
            // The error text is shown as a short toast, and logo keeps its earlier value.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reading and writing use the same path, CompanyLogo.jpg in the app's external pictures
     * directory, so each new pick overwrites the last one.
     */
    private File getLogoFile() {
        return new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CompanyLogo.jpg");
    }
}
