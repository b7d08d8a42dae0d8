/*
 * Shows the most recent card transaction reported through broadcasts, with the holder photo, the
 * company title and a scrolling notice. Two receivers are active only between onResume and
 * onPause. One parses pipe-separated transaction text and the other a photo file name, and both
 * write into the views found in onCreateView. onCreateView also rewrites the hosting activity's
 * title bar from the first stored user. While the app-wide flag says a server connection is live,
 * onResume binds to ConnectionService, and onDestroyView unbinds if mBound is set.
 */
package com.melreLia.monitor.cardmonitoring;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.database.DbHelper;
import com.melreLia.monitor.database.DbManager;
import com.melreLia.monitor.database.UserdataDBHelper;
import com.melreLia.monitor.database.model.User;
import com.melreLia.monitor.services.ConnectionService;
import com.melreLia.monitor.util.GlobalVariable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Layout1Fragment extends Fragment {


    //Initialize the DbHelper objects
    private static DbHelper dbHelper;
    ConnectionService mService;
    Context context;

    private TextView datetimeTextView;
    private TextView transactionTextView;
    private TextView cardNoTextView;
    private TextView nameTextView;
    private TextView doorTextView;
    private TextView carPlateTextView;
    private TextView expiryDateTextView;
    private TextView lblSupplierContent;
    private TextView lblRemark;
    private LinearLayout lySupplier;

    private View mainView;
    private ImageBroadCastReceiver imageBroadCastReceiver;
    private MyBroadCastReceiver broadCastReceiver;


    private ImageView cardNoPhotoIV1;
    private ImageView imgCardExpired;
    boolean mBound = false;

    private TextView noticeBoardTextView;
    private UserdataDBHelper userDataDBHelper;
    private List<User> UserList;

    /**
     * Fades from invisible to opaque over 1000 ms and back, repeating forever, so an expired
     * card's date blinks. MyBroadCastReceiver starts and clears it.
     */
    Animation anim = new AlphaAnimation(0.0f, 1.0f);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // Rebuilds the static helper and the DbManager instance before userDataDBHelper reads
        // users in onCreateView.
        dbHelper = new DbHelper(getActivity().getApplicationContext());
        DbManager.initializeInstance(dbHelper);
        userDataDBHelper = new UserdataDBHelper();

        //for blinking card expired text
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        // The receivers are created once here and then registered and unregistered in onResume and
        // onPause.
        broadCastReceiver = new MyBroadCastReceiver();
        imageBroadCastReceiver = new ImageBroadCastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_layout1, container, false);

        //Initialize the views
        datetimeTextView = (TextView) mainView.findViewById(R.id.datetimeTextView);
        transactionTextView = (TextView) mainView.findViewById(R.id.transactionTextView);
        cardNoTextView = (TextView) mainView.findViewById(R.id.cardNoTextView);
        nameTextView = (TextView) mainView.findViewById(R.id.nameTextView);
        doorTextView = (TextView) mainView.findViewById(R.id.doorTextView);
        carPlateTextView = (TextView) mainView.findViewById(R.id.carPlateTextView);
        expiryDateTextView = (TextView) mainView.findViewById(R.id.expiryDateTextView);
        lblRemark = (TextView) mainView.findViewById(R.id.lblRemark);
        lySupplier = (LinearLayout) mainView.findViewById(R.id.lySupplier);
        lblSupplierContent = (TextView) mainView.findViewById(R.id.lblSupplierContent);

        noticeBoardTextView = (TextView) mainView.findViewById(R.id.noticeBoardTextView);
        // Marquee scrolling needs single-line text, horizontal scrolling and the selected state. A
        // repeat limit of -1 makes the text scroll endlessly.
        noticeBoardTextView.setSingleLine(true);
        noticeBoardTextView.setHorizontallyScrolling(true);
        noticeBoardTextView.setFocusable(true);
        noticeBoardTextView.setFocusableInTouchMode(true);
        noticeBoardTextView.setMarqueeRepeatLimit(-1);
        noticeBoardTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        noticeBoardTextView.setSelected(true);
        // Runs after the first layout pass and pins the view to its measured width and height, so
        // later text changes do not resize it.
        noticeBoardTextView.post(new Runnable() {
            @Override
            public void run() {
                noticeBoardTextView.setLayoutParams(new LinearLayout.LayoutParams(noticeBoardTextView.getWidth(), noticeBoardTextView.getHeight()));
            }
        });
        cardNoPhotoIV1 = (ImageView) mainView.findViewById(R.id.cardNoPhotoIV1);
        imgCardExpired = (ImageView) mainView.findViewById(R.id.imgCardExpired);

        //Change the Title
        ImageView imgTitle = (ImageView) getActivity().findViewById(R.id.imgTitle);
        // These views belong to the activity's title bar, so this fragment overwrites what
        // CardMonitorActivity put there.
        TextView lblTitle = (TextView) getActivity().findViewById(R.id.lblTitle);
        TextView lblTitleDescription = (TextView) getActivity().findViewById(R.id.lblTitleDescription);
        //get user data
        UserList = userDataDBHelper.getUser();
        if (UserList.size() != 0) {
            User u = UserList.get(0);
            //Logo
            if (u.getLogo().equals("true")) {
                File newFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CompanyLogo.jpg");
                Bitmap myBitmap = BitmapFactory.decodeFile(newFile.getAbsolutePath());
                imgTitle.setImageBitmap(myBitmap);
            }
            // An empty company name keeps whatever title text is already showing.
            if(!u.getCompany().equals("")){
                lblTitle.setText(u.getCompany());
            }
            //Supplier
            if (!u.getSupplier().equals("")) {
                // The supplier row is only ever made visible here. With an empty supplier it keeps
                // the visibility it already has.
                lySupplier.setVisibility(View.VISIBLE);
                lblSupplierContent.setText(u.getSupplier());
            }
            if (!u.getDoor().equals("")) {
                lblTitleDescription.setText(u.getDoor());
                lblTitleDescription.setVisibility(View.VISIBLE);
            } else {
                lblTitleDescription.setVisibility(View.GONE);
            }
            //Notice Board
            //padding spaces
            noticeBoardTextView.setText(padText(u.getNotice()));


        } else {
            // With no stored user, the title bar, supplier row and notice fall back to the app
            // defaults.
            imgTitle.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
            lblTitle.setText(getString(R.string.app_name));
            lySupplier.setVisibility(View.GONE);
            lblTitleDescription.setVisibility(View.GONE);
            noticeBoardTextView.setText("");

        }

        mService = new ConnectionService();

        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers live only while resumed, so events arriving while paused are dropped.
        // Only senders holding the app's own permission reach them.
        getActivity().registerReceiver(broadCastReceiver, new IntentFilter("sbox_response"), ConnectionService.EVENT_PERMISSION, null);//register Broadcast rec
        // Photo names come on their own action, separate from the transaction text.
        getActivity().registerReceiver(imageBroadCastReceiver, new IntentFilter("sbox_response_image"), ConnectionService.EVENT_PERMISSION, null);//register Broadcast rec

        if (((GlobalVariable) getActivity().getApplication()).getIsConnectedToServer()) {
            Intent intent = new Intent(context, ConnectionService.class);
            // The bindService result is stored directly, so mBound is true once the bind request
            // is accepted, before onServiceConnected runs.
            mBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(broadCastReceiver);//unregister Broadcast rec
        getActivity().unregisterReceiver(imageBroadCastReceiver);//unregister Broadcast rec
    }


    //encapsulated class
    private class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //update UI

            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("sbox_response")) {//check
                // Fields sit at fixed positions: 0 door reader, 4 card number, 7 name, 8 car
                // plate, 9 expiry in epoch seconds, 11 transaction type, 14 transaction time in
                // epoch seconds, and an optional 15 remark.
                String p_charResponse = intent.getStringExtra("response_mesg");
                if (p_charResponse == null) {
                    return;
                }
                String d[] = p_charResponse.split("\\|");//for p_charResponse are separated by "|"
                // Messages with fewer than 15 fields are ignored, so index 14 below is always in
                // range.
                if (d.length < 15) {
                    return;
                }

                String doorReaderName = d[0];
                String cardNo = d[4];
                String name = d[7];
                String carPlate = d[8];
                String expiryDate = d[9];
                String transType = d[11];
                String timeStamp = d[14];
                String remark = "";

                // A remark is taken only when there are exactly 16 fields and the type is "Card
                // Expired". In every other case the remark label is cleared to empty.
                if (d.length == 16) {
                    if (transType.equals("Card Expired")) {
                        remark = d[15];
                    }
                }

                long expiryTime;
                long transTime;
                // If either time field is not a whole number, the whole message is dropped before
                // any view changes.
                try {
                    expiryTime = Long.parseLong(expiryDate);
                    transTime = Long.parseLong(timeStamp);
                } catch (NumberFormatException e) {
                    return;
                }


                // An expired card turns the expiry text red and starts the blink. Any other type
                // stops the animation and resets alpha to 1, so the text is not left half-faded.
                if (transType.equals("Card Expired")) {
                    expiryDateTextView.startAnimation(anim);
                    expiryDateTextView.setTextColor(Color.RED);
                    if (imgCardExpired != null) {
                        imgCardExpired.setVisibility(View.VISIBLE);
                    }
                } else {
                    expiryDateTextView.setTextColor(Color.WHITE);
                    expiryDateTextView.clearAnimation();
                    expiryDateTextView.setAlpha(1);
                    if (imgCardExpired != null) {
                        imgCardExpired.setVisibility(View.INVISIBLE);
                    }

                }

                // An expiry of "0" shows "-". Any other value is converted from seconds to
                // milliseconds and formatted by getDate.
                if (!expiryDate.equals("0")) {
                    expiryDateTextView.setText(getDate(expiryTime * 1000L));
                } else {
                    expiryDateTextView.setText("-");
                }

                // Transaction seconds become milliseconds and are formatted in GMT. For example,
                // 86400 becomes 86400000 ms and shows as 02/01/1970 00:00:00.
                Date date = new Date(transTime * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String formattedDate = sdf.format(date);

                datetimeTextView.setText(formattedDate);
                transactionTextView.setText(transType);
                cardNoTextView.setText(cardNo);
                nameTextView.setText(name);
                doorTextView.setText(doorReaderName);
                carPlateTextView.setText(carPlate);
                lblRemark.setText(remark);

            }


        }

    }

    //encapsulated class
    private class ImageBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //update UI

            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("sbox_response_image")) {//check
                // With no file name, or a name with no matching file, the default user picture is
                // shown.
                String imgName = intent.getStringExtra("response_image");
                if (imgName == null) {
                    cardNoPhotoIV1.setImageResource(R.drawable.user_image);
                    return;
                }

                // Only the last path component of the broadcast name is kept, so any directory
                // part is dropped and the lookup is made in the app's private files directory.
                File imgFile = new File(context.getFilesDir(), new File(imgName).getName());
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    cardNoPhotoIV1.setImageBitmap(myBitmap);

                } else {
                    cardNoPhotoIV1.setImageResource(R.drawable.user_image);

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
            // Only the flag is used afterwards, to decide whether onDestroyView unbinds.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbind from the service
        if (mBound) {
            // Unbinds only when a binding was made. mBound is reset afterwards, so a new view
            // starts unbound.
            context.unbindService(mConnection);

        }
        mBound = false;
    }

    /**
     * Formats milliseconds as day/month/year in the device's default time zone, and returns "xx"
     * if formatting throws.
     */
    private String getDate(long timeStamp) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date netDate = new Date(timeStamp);
            return sdf.format(netDate);
        } catch (Exception ex) {
            return "xx";
        }
    }

    // padding spaces
    private String padText(String noticeText) {
        //default
        int padWidth = 115;
        // A notice shorter than 115 characters gets trailing spaces, one more than the shortfall,
        // so it fills the marquee width. For example, a 100-character notice gets 16 spaces, for
        // 116 characters in total. Longer notices are returned unchanged.
        if (noticeText.length() < padWidth) {
            int noOfSpaceToPad = padWidth - noticeText.length();
            StringBuilder sb = new StringBuilder();
            sb.append(noticeText);
            for (int i = 0; i <= noOfSpaceToPad; i++) {
                sb.append(" ");
            }
            return sb.toString();
        }
        return noticeText;
    }



}
