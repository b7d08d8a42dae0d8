/*
 * Starts or stops FsService when it receives one of two broadcast actions. A start request first
 * checks FsService.isRunning, so a server that is already running is not started again. It also
 * shows a centred toast through the global app context when external storage is not mounted, but
 * the service still starts. A stop request calls stopService unconditionally. Any exception,
 * including one from a null action, is caught and logged so the receiver does not crash.
 */
package com.melreLia.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.melreLia.monitor.R;
import com.melreLia.monitor.services.FsService;
import com.melreLia.monitor.util.GlobalVariable;

public class FtpStartStopReceiver extends BroadcastReceiver {
    final static String TAG = "FtpStartStopReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Received: " + intent.getAction());
        try {
            // Actions are matched as exact strings, and any other action passes through both
            // branches and is ignored.
            if (intent.getAction().equals("be.ppareit.swiftp.ACTION_START_FTPSERVER")) {
                Intent serverService = new Intent(context, FsService.class);
                if (!FsService.isRunning()) {
                    warnIfNoExternalStorage();
                    context.startService(serverService);
                }
            }
            else if (intent.getAction().equals("be.ppareit.swiftp.ACTION_STOP_FTPSERVER")) {
                Intent serverService = new Intent(context, FsService.class);
                context.stopService(serverService);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to start/stop on intent " + e.getMessage());
        }
    }

    private void warnIfNoExternalStorage() {
        String storageState = Environment.getExternalStorageState();
        // Any state other than mounted, including mounted read-only, triggers the warning.
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            Log.v(TAG, "Warning due to storage state " + storageState);
            Toast toast = Toast.makeText(GlobalVariable.getAppContext(), R.string.toast_storage_warning, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

}
