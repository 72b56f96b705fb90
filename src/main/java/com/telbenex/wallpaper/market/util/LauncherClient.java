/*
 * Checks whether the launcher package is installed and asks a service bound from that package for
 * isHdEnabled. bindLauncherService creates one LauncherConnection and binds it, and
 * isServiceEnabled queries that connection. unbindLauncherService unbinds and drops the
 * connection, so a later bind starts over.
 */
package com.telbenex.wallpaper.market.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.telbenex.hdsetting.IHDSetting;

public class LauncherClient {

    private LauncherConnection connection;

    /**
     * Set only by checkLauncher; it stays false until that has run.
     */
    private boolean launcherInstalled = false;

    public void checkLauncher(Context context) {
        launcherInstalled = isPackageInstalled(context, "com.telbenex.launcher");
    }

    public boolean isLauncherInstalled() {
        return launcherInstalled;
    }

    public boolean isPackageInstalled(Context context, String packageName) {

        boolean installed = false;
        if (packageName != null && !"".equals(packageName)) {
            try {
                PackageManager manager = context.getPackageManager();
                // getApplicationInfo throws NameNotFoundException for an absent package. That
                // case, like a null or empty name, leaves installed false.
                ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
                if (info != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return installed;
    }

    public boolean isServiceEnabled() {
        boolean enabled = false;
        if (connection != null) {
            // Gives false before binding, after unbinding, and until onServiceConnected has
            // delivered the binder.
            enabled = connection.queryRemote();
        }
        return enabled;
    }

    public void bindLauncherService(Context context) {
        // ensureConnection returns true when a connection already exists, so bindService runs only
        // on the first call after construction or after an unbind.
        if (!ensureConnection()) {
            Intent i = new Intent("com.telbenex.launcher.HDSettingService");
            i.setPackage("com.telbenex.launcher");
            context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindLauncherService(Context context) {
        if (connection != null) {
            // Nulling the field lets the next bindLauncherService create and bind a fresh
            // connection.
            context.unbindService(connection);
            connection = null;
        }
    }

    private boolean ensureConnection() {
        boolean existed = false;
        if (connection == null) {
            connection = new LauncherConnection();
        } else {
            existed = true;
        }
        return existed;
    }

    private static class LauncherConnection implements ServiceConnection {

        private IHDSetting service;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the connection drops, so queryRemote gives false until
            // onServiceConnected runs again.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IHDSetting.Stub.asInterface(binder);
        }

        public boolean queryRemote() {
            boolean status = false;
            if (service != null) {
                try {
                    // A RemoteException is logged and reported as false.
                    status = service.isHdEnabled();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return status;
        }
    }
}
