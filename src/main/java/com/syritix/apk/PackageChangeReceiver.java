/*
 * Turns package added and removed broadcasts into calls on the listener given at construction, and
 * ignores broadcasts with any other action.
 */
package com.syritix.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the package name of each package added or removed broadcast to its listener.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    private final AppShare.ShareListener listener;

    public PackageChangeReceiver(AppShare.ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For data "package:net.camera" the scheme-specific part is "net.camera"; a broadcast with
        // no data passes null to the listener.
        String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            listener.onAppInstalled(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            listener.onAppUninstalled(packageName);
        }
    }
}
