/*
 * Each start command opens a socket to SERVERIP on TransactionListFragment.SERVERPORT in a new
 * thread, which reads lines until the stream ends. The reader thread and callers share the
 * volatile socket field. DisconnectServer clears that field before closing the socket, and the
 * reader uses this to tell a local disconnect from the server closing the connection.
 * GlobalVariable's connected flag and connStatus change together with each status broadcast, and
 * bound clients reach DisconnectServer through ConnectionBinder.
 */
package com.melreLia.monitor.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;

import com.melreLia.monitor.R;
import com.melreLia.monitor.transactionmonitoring.TransactionListFragment;
import com.melreLia.monitor.util.GlobalVariable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Keeps the socket to the controller server's push port. Status changes go out as
 * "connection_status" broadcasts, each pushed line as "sbox_response", and a pushed photo
 * (IMAGE|file name|base64) is saved in getFilesDir() and announced as "sbox_response_image".
 */
public class ConnectionService extends Service {

    /** The signature permission a sender of the server's events must hold. */
    public static final String EVENT_PERMISSION = "com.melreLia.monitor.permission.SERVER_EVENTS";

    /**
     * Set from the "SERVERIP" extra on every start command.
     */
    public String SERVERIP = "";
    /**
     * The last status text broadcast, which bound clients can read at any time.
     */
    public String connStatus = "";
    /**
     * Volatile because the reader thread sets it while DisconnectServer may read and clear it from
     * another thread.
     */
    private volatile Socket socket;
    private final IBinder mBinder = new ConnectionBinder();

    public class ConnectionBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each call starts another reader thread with its own socket; START_NOT_STICKY keeps the
        // system from restarting the service after it is killed unless start intents are pending.
        SERVERIP = intent.getStringExtra("SERVERIP");
        new Thread(new ClientThread()).start();
        return START_NOT_STICKY;
    }

    private class ClientThread implements Runnable {
        @Override
        public void run() {
            Socket s;
            try {
                // A failed connect sends the failure status and leaves the connected flag as it
                // was.
                s = new Socket(SERVERIP, TransactionListFragment.SERVERPORT);
            } catch (IOException e) {
                sendStatus(getString(R.string.dialog_connection_fail));
                return;
            }
            // The field is set only after the connect succeeds, so an earlier DisconnectServer
            // finds null.
            socket = s;
            ((GlobalVariable) getApplication()).setIsConnectedToServer(true);
            sendStatus(getString(R.string.ConnectedToServer));

            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("IMAGE|")) {
                        // The limit of 3 gives the tag, the file name and the payload; for
                        // example, "IMAGE|cam/1.jpg|data" yields the name "cam/1.jpg", which
                        // getName cuts to "1.jpg".
                        String[] img = line.split("\\|", 3);
                        // The bare file name, so the photo stays in getFilesDir().
                        img[1] = new File(img[1]).getName();
                        FileOutputStream out = new FileOutputStream(new File(getFilesDir(), img[1]));
                        // The whole payload is decoded in memory and written at once, overwriting
                        // any file with that name.
                        out.write(Base64.decode(img[2], Base64.DEFAULT));
                        out.close();
                        Intent intent = new Intent("sbox_response_image");
                        intent.putExtra("response_image", img[1]);
                        sendBroadcast(intent);
                    } else {
                        // Every other line, including an empty one, is forwarded unchanged.
                        Intent intent = new Intent("sbox_response");
                        intent.putExtra("response_mesg", line);
                        sendBroadcast(intent);
                    }
                }
            } catch (IOException e) {
                // closed by DisconnectServer or lost
            }
            // The server ended the connection (not DisconnectServer, which clears socket first).
            if (socket == s) {
                DisconnectServer();
            }
        }
    }

    /**
     * connStatus is updated before the broadcast, so a receiver that reads it back sees the new
     * value.
     */
    private void sendStatus(String status) {
        connStatus = status;
        Intent intent = new Intent("connection_status");
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

    /**
     * Closing the socket makes the reader's readLine throw, and because socket no longer equals
     * its s, the reader does not call this again; with no socket, this still clears the flag and
     * sends the disconnected status.
     */
    public void DisconnectServer() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ((GlobalVariable) getApplication()).setIsConnectedToServer(false);
        sendStatus(getString(R.string.DisconnectedFromServer));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the service always closes any open socket and broadcasts the disconnected
        // status.
        DisconnectServer();
    }
}
