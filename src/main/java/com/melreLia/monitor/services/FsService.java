/*
 * Runs one Apache FtpServer per process and stops it when the service is destroyed. The static
 * server field lets isRunning be asked without binding. onStartCommand builds a listener on PORT,
 * a connection config that allows anonymous login, and a user manager holding one anonymous user
 * with write permission rooted at GlobalVariable.getChrootDir(). Start commands that arrive while
 * the server runs change nothing.
 */
package com.melreLia.monitor.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melreLia.monitor.util.GlobalVariable;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.UserFactory;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the FTP server that the controller uploads the history database files to: port 2100,
 * anonymous login with write permission, rooted at GlobalVariable.getChrootDir().
 */
public class FsService extends Service {
    final static String TAG = "FsService";
    public static final int PORT = 2100;

    /**
     * Null before the first start, after a failed start and after destroy.
     */
    private static FtpServer server = null;

    public static boolean isRunning() {
        // isStopped also covers a server that was created and later stopped.
        return server != null && !server.isStopped();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This guard keeps a running server from being built a second time.
        if (!isRunning()) {
            try {
                FtpServerFactory serverFactory = new FtpServerFactory();

                ListenerFactory listenerFactory = new ListenerFactory();
                listenerFactory.setPort(PORT);
                serverFactory.addListener("default", listenerFactory.createListener());

                ConnectionConfigFactory connectionConfigFactory = new ConnectionConfigFactory();
                connectionConfigFactory.setAnonymousLoginEnabled(true);
                serverFactory.setConnectionConfig(connectionConfigFactory.createConnectionConfig());

                List<Authority> authorities = new ArrayList<>();
                authorities.add(new WritePermission());
                UserFactory userFactory = new UserFactory();
                userFactory.setName("anonymous");
                // The home directory is the anonymous user's FTP root, so uploads land under it.
                userFactory.setHomeDirectory(GlobalVariable.getChrootDir().getPath());
                userFactory.setAuthorities(authorities);
                UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
                // Saving the user into this manager gives the anonymous login an account to match.
                userManager.save(userFactory.createUser());
                serverFactory.setUserManager(userManager);

                server = serverFactory.createServer();
                server.start();
                Log.v(TAG, "FTP server started on port " + PORT);
            } catch (FtpException e) {
                Log.e(TAG, "Failed to start FTP server " + e.getMessage());
                // Reset so isRunning reports false; stopSelf then ends the service.
                server = null;
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed and call this
        // again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
            Log.v(TAG, "FTP server stopped");
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is controlled only through start and stop.
        return null;
    }
}
