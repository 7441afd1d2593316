/*
 * Reads installed-package data from PackageManager. It builds the list of launchable apps as
 * AppInfo objects sorted by label, fills an app's granted and denied permissions, resolves icons
 * with a launcher-icon fallback, checks whether a package can be launched, and formats byte sizes.
 * Every method goes through the Context held in a static field, which each constructor call
 * replaces.
 */
package com.syritix.apk.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.syritix.apk.btshare.R;
import com.syritix.apk.common.Utility;
import com.syritix.apk.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsManager {

    /**
     * The field is static, so all instances use the context from whichever manager was constructed
     * last.
     */
    private static Context context;

    public AppsManager(Context context) {
        this.context = context;
    }

    /**
     * If the package is not found, this app's own launcher icon is returned instead.
     */
    public Drawable getAppIcon(String packageName) {
        Drawable appIcon = null;
        try {
            appIcon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appIcon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        }
        return appIcon;
    }

    /**
     * @param size apk size in bytes
     */
    public String formatSize(long size) {
        String str;
        if (size < 1024) {

            str = String.format(context.getString(R.string.app_size_b), (double) size);

        } else if (size < Math.pow(1024d, 2d)) {

            str = String.format(context.getString(R.string.app_size_kib), size / 1024d);

        } else if (size < Math.pow(1024d, 3d)) {

            str = String.format(context.getString(R.string.app_size_mib), size / Math.pow(1024d, 2d));

        } else {
            str = String.format(context.getString(R.string.app_size_gib), size / Math.pow(1024d, 3d));
        }
        return str;
    }

    /**
     * Appends to the given list without clearing it. A package is skipped if its file is missing,
     * it has no launch intent, or it is already in the list. Any throwable for one package is
     * logged and only that package is skipped. The lock only serializes calls on the same manager.
     * The sort uses String.compareTo, which is case-sensitive, so "Zoom" sorts before "apps".
     */
    public List<AppInfo> loadInstalledApps(List<AppInfo> installedApps) {
        synchronized (this) {
            PackageManager packageManager = context.getPackageManager();
            for (ApplicationInfo appInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                try {
                    PackageInfo pInfo = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);
                    File sourceFile = new File(appInfo.publicSourceDir);

                    if (!sourceFile.exists()) continue;
                    String appLabel = packageManager.getApplicationLabel(appInfo).toString();
                    String packageVersionName = pInfo.versionName;
                    long installedTimeMillis = pInfo.firstInstallTime;
                    long updateTimeMillis = pInfo.lastUpdateTime;

                    Intent launchIntent = packageManager.getLaunchIntentForPackage(appInfo.packageName);

                    AppInfo app = new AppInfo();
                    // An updated system app also counts as a system app; the list adapter uses
                    // this flag to refuse uninstalling it.
                    boolean systemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
                    systemApp = systemApp || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
                    if (systemApp) app.systemApp = true;

                    app.packageName = appInfo.packageName;
                    app.sourcePath = sourceFile.getPath();
                    app.size = sourceFile.length();
                    app.icon = getAppIcon(app.packageName);
                    app.label = appLabel;
                    app.versionName = packageVersionName;
                    app.firstInstallTimeMillis = installedTimeMillis;
                    app.lastUpdateTimeMillis = updateTimeMillis;
                    app.versionCode = pInfo.versionCode;
                    app.lastModified = sourceFile.lastModified();

                    // Apps without a launcher entry are dropped here, after their details have
                    // already been read.
                    if (!installedApps.contains(app) && launchIntent != null) {
                        installedApps.add(app);
                    }
                } catch (Throwable t) {
                    Utility.logError("AppsManager", "getAllInstalledPackages " + t.getMessage(), t);
                }
            }
            Collections.sort(installedApps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo a, AppInfo b) {
                    return a.label.compareTo(b.label);
                }
            });
            return installedApps;
        }
    }

    /**
     * Appends to the app's existing lists, so calling it twice lists each permission twice. A
     * failure is logged and leaves the lists as they were.
     */
    public void fetchPermissions(AppInfo app) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(app.packageName, PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
            if (null != packageInfo.requestedPermissions) {
                // Grant flags exist from Jelly Bean (API 16) on. Before it, every requested
                // permission is listed as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                        // requestedPermissionsFlags runs parallel to requestedPermissions, so
                        // index i gives the flags of permission i.
                        if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                            app.grantedPermissions.add(packageInfo.requestedPermissions[i]);
                        } else {
                            app.deniedPermissions.add(packageInfo.requestedPermissions[i]);
                        }
                    }
                } else {
                    app.grantedPermissions = new ArrayList<>(Arrays.asList(packageInfo.requestedPermissions));
                }
            }
        } catch (Exception e) {
            Utility.logError("AppsManager", "fetchDetail " + e.getMessage(), e);
        }
    }

    /**
     * True only when the package has a launcher intent; any exception is logged and gives false.
     */
    public boolean isLaunchable(String packageName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            return (launchIntent != null);
        } catch (Exception e) {
            Utility.logError("AppsManager", "" + e.getMessage(), e);
        }
        return false;
    }
}
