/*
 * Hosts the card monitoring screens in one container and switches between them through a drop-down
 * popup menu on the title bar button. onCreate keeps the screen awake, initializes the shared
 * DbManager, fills the title bar from the first stored user, and shows Layout1Fragment on a fresh
 * start. Each menu button goes through openFragment, which replaces the container and pushes the
 * change onto the back stack, so Back returns to the previous screen. When the activity is
 * finishing and the app-wide flag says a server connection is live, it stops ConnectionService.
 */
package com.melreLia.monitor.cardmonitoring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.UserSettingFragment;
import com.melreLia.monitor.database.DbHelper;
import com.melreLia.monitor.database.DbManager;
import com.melreLia.monitor.database.UserdataDBHelper;
import com.melreLia.monitor.database.model.User;
import com.melreLia.monitor.services.ConnectionService;
import com.melreLia.monitor.util.GlobalVariable;

import java.io.File;
import java.util.List;

public class CardMonitorActivity extends AppCompatActivity {

    /**
     * Static, so each onCreate replaces the helper shared by every instance of this activity.
     */
    private static DbHelper dbHelper;
    private UserdataDBHelper userDataDBHelper;
    private List<User> UserList;
    private ImageView imgTitle;
    private TextView lblTitle;
    private TextView lblTitleDescription;
    PopupWindow popupWindow;
    private ImageButton btnDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_monitor);

        // Keeps the monitor display from sleeping for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //prevent sleep

        // The popup is built once and reused for every press of the drawer button.
        popupWindow = popupDisplay();

        // Initializing DbHelper
        dbHelper = new DbHelper(getApplicationContext());
        // The DbManager instance is initialized before UserdataDBHelper is created and queried
        // just below.
        DbManager.initializeInstance(dbHelper);
        userDataDBHelper = new UserdataDBHelper();

        //Setup title bar
        imgTitle = (ImageView) findViewById(R.id.imgTitle);
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitleDescription = (TextView) findViewById(R.id.lblTitleDescription);


        btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
        btnDrawer.requestFocus();
        btnDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchors the menu below the button, shifted 40 pixels to the left.
                popupWindow.showAsDropDown(btnDrawer, -40, 0);

            }
        });

        lblTitle.setText(getString(R.string.app_name));
        // Only the first stored user drives the title. With no users, the app name set just above
        // stays.
        UserList = userDataDBHelper.getUser();
        if (UserList.size() != 0) {
            User u = UserList.get(0);
            //Logo
            if (u.getLogo().equals("true")) {
                // The logo flag is stored as the string "true". The image is read as
                // CompanyLogo.jpg from the app's external pictures directory. BitmapFactory
                // returns null if the file cannot be decoded.
                File newFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CompanyLogo.jpg");
                Bitmap myBitmap = BitmapFactory.decodeFile(newFile.getAbsolutePath());
                imgTitle.setImageBitmap(myBitmap);

            }

            lblTitle.setText(u.getCompany());
            // An empty door string hides the description line instead of leaving a blank gap.
            if (!u.getDoor().equals("")) {
                lblTitleDescription.setVisibility(View.VISIBLE);
                lblTitleDescription.setText(u.getDoor());
            } else {
                lblTitleDescription.setVisibility(View.GONE);
            }

        }


        // On recreation the fragment manager restores the current fragment itself, so adding one
        // here again would stack a duplicate.
        if (savedInstanceState == null) {

            Fragment fragment = new Layout1Fragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.Constraint_layout, fragment);
            transaction.commit();
        }

    }

    @SuppressLint("ResourceType")
    public PopupWindow popupDisplay() {

        // Final so that each click listener can dismiss the popup after opening its screen.
        final PopupWindow popupWindow = new PopupWindow(this);

        // inflate the menu layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_menu_card_layout, null);

        Button btnLayout1 = (Button) view.findViewById(R.id.btnLayout1);
        btnLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFragment(R.id.btnLayout1);
                popupWindow.dismiss();

            }
        });
        Button btnLayout2 = (Button) view.findViewById(R.id.btnLayout2);
        btnLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFragment(R.id.btnLayout2);
                popupWindow.dismiss();

            }
        });
        Button btnLayout3 = (Button) view.findViewById(R.id.btnLayout3);
        btnLayout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFragment(R.id.btnLayout3);
                popupWindow.dismiss();

            }
        });
        Button btnCardNavConnection = (Button) view.findViewById(R.id.btnCardNavConnection);
        btnCardNavConnection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFragment(R.id.btnCardNavConnection);
                popupWindow.dismiss();

            }
        });
        Button btnCardNavSetting = (Button) view.findViewById(R.id.btnCardNavSetting);
        btnCardNavSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFragment(R.id.btnCardNavSetting);
                popupWindow.dismiss();

            }
        });

        // A focusable popup takes key input, so Back closes the menu before reaching the activity.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);

        return popupWindow;
    }

    /**
     * Maps a menu button id to a new fragment instance. An unknown id leaves fragment null, so
     * nothing changes.
     */
    private void openFragment(int buttonId) {
        Fragment fragment = null;
        if (buttonId == R.id.btnLayout1) {
            fragment = new Layout1Fragment();

        } else if (buttonId == R.id.btnLayout2) {
            fragment = new Layout2Fragment();

        } else if (buttonId == R.id.btnLayout3) {
            fragment = new Layout3Fragment();

        } else if (buttonId == R.id.btnCardNavConnection) {
            fragment = new CardConnectionFragment();

        } else if (buttonId == R.id.btnCardNavSetting) {
            // The settings fragment receives nav_action "card" so it can tell it was opened from
            // card monitoring.
            fragment = new UserSettingFragment();
            Bundle args = new Bundle();
            args.putString("nav_action","card");
            fragment.setArguments(args);

        }

        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Unlike the first screen in onCreate, menu choices go on the back stack, so Back pops
            // to the previous screen before leaving the activity.
            transaction.addToBackStack(null);
            transaction.replace(R.id.Constraint_layout, fragment);
            transaction.commit();
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer check comes first, so an open drawer consumes Back.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (((GlobalVariable) getApplication()).getIsConnectedToServer()) {
            // isFinishing separates a real exit from a configuration change such as rotation. The
            // service is stopped only on a real exit, and only when the app flag says it is
            // connected.
            if (isFinishing()) {
                Intent intent = new Intent(this, ConnectionService.class);
                stopService(intent);
            }
        }
    }
}
