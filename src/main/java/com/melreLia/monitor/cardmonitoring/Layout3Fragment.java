/*
 * Shows the same card broadcasts as Layout2Fragment, but in fragment_layout3. Receivers for the
 * text message and the photo are registered on the Activity in onCreate and removed in onDestroy.
 * The text receiver fills four TextViews from a '|'-split message. The image receiver decodes a
 * file with the same name from the app's files directory, or falls back to the user_image
 * drawable.
 */
package com.melreLia.monitor.cardmonitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.services.ConnectionService;

import java.io.File;

public class Layout3Fragment extends Fragment {

    TextView cardNoTextView, nameTextView, carPlateTextView, expiryDateTextView;
    ImageView cardNoPhotoIV3;
    private MyBroadCastReceiver broadCastReceiver;
    private ImageBroadCastReceiver imageBroadCastReceiver;

    public Layout3Fragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadCastReceiver = new MyBroadCastReceiver();
        // The permission argument limits which senders this receiver accepts. A null handler makes
        // onReceive run on the main thread, where the view updates below are allowed.
        getActivity().registerReceiver(broadCastReceiver, new IntentFilter("sbox_response"), ConnectionService.EVENT_PERMISSION, null);

        imageBroadCastReceiver = new ImageBroadCastReceiver();
        getActivity().registerReceiver(imageBroadCastReceiver, new IntentFilter("sbox_response_image"), ConnectionService.EVENT_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unregister calls pair with the registrations in onCreate and must use the same
        // Activity; a second unregister of the same receiver throws.
        getActivity().unregisterReceiver(broadCastReceiver);
        getActivity().unregisterReceiver(imageBroadCastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_layout3, container, false);
        cardNoTextView = (TextView) v.findViewById(R.id.cardNoTextView);
        nameTextView = (TextView) v.findViewById(R.id.nameTextView);
        carPlateTextView = (TextView) v.findViewById(R.id.carPlateTextView);
        expiryDateTextView = (TextView) v.findViewById(R.id.expiryDateTextView);
        // Layout3 also gives its photo view the id cardNoPhotoIV1; the view is kept in
        // cardNoPhotoIV3.
        cardNoPhotoIV3 = (ImageView) v.findViewById(R.id.cardNoPhotoIV1);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    private class ImageBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("sbox_response_image")) {
                String response_msg = intent.getStringExtra("response_image");
                // Taking getName() of the extra drops any directories, so a value like
                // "a/b/pic.png" is looked up as pic.png in getFilesDir().
                File imgFile = new File(context.getFilesDir(), new File(response_msg).getName());
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    cardNoPhotoIV3.setImageBitmap(myBitmap);
                } else {
                    // A missing file shows the packaged user_image, so the last card's photo is
                    // not left in place.
                    Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_image);
                    cardNoPhotoIV3.setImageBitmap(myBitmap);
                }
            }
        }
    }

    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("sbox_response")) {
                String message = intent.getStringExtra("response_mesg");

                // split removes trailing empty strings, so the message needs seven fields with a
                // non-empty seventh one, or reading arr[6] throws. For example,
                // "t|1001|Ann|AB12|exp|img|x" gives cardNo "1001" and name "Ann".
                String arr[] = message.split("\\|");
                String msgType = arr[0];
                String cardNo = arr[1];
                String name = arr[2];
                String carPlate = arr[3];
                String expiryDate = arr[4];
                String imgurl = arr[5];
                String arrstr = arr[6];
                // Only the card number, name, plate and expiry fields reach the screen.
                cardNoTextView.setText(cardNo);
                nameTextView.setText(name);
                carPlateTextView.setText(carPlate);
                expiryDateTextView.setText(expiryDate);
            }
        }
    }
}
