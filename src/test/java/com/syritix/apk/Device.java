/*
 * Plays the phone's part for the tests. install registers a package in Robolectric's package
 * manager with a real APK file and a launcher activity. startMain launches the app the way the
 * home screen does, and the other helpers read list rows and run the main looper until background
 * work has finished. All of this lives in the shared Robolectric application, so installed
 * packages stay for the rest of a test.
 */
package com.syritix.apk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syritix.apk.btshare.R;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the device's part: holds installed packages as a phone does, each with a label, an APK
 * file and a launcher activity, and runs the main looper while the app works.
 */
public class Device {

    /**
     * grantedThenDenied lists the requested permissions; only the first is marked granted and the
     * rest stay denied, and with none the package requests no permissions. Every package gets
     * version 1.2, code 12, the same install and update times, and an APK whose bytes are "APK of
     * " followed by the package name.
     */
    public static PackageInfo install(String packageName, String label, String... grantedThenDenied) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The APK is named by package in the cache folder, so installing the same package again
        // overwrites its file.
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(("APK of " + packageName).getBytes());
        }
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.sourceDir = app.publicSourceDir = apk.getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        info.versionName = "1.2";
        info.versionCode = 12;
        info.firstInstallTime = 1_600_000_000_000L;
        info.lastUpdateTime = 1_700_000_000_000L;
        info.requestedPermissions = grantedThenDenied;
        info.requestedPermissionsFlags = new int[grantedThenDenied.length];
        // A new int array starts at 0, so every flag after the first stays without the granted
        // bit.
        if (grantedThenDenied.length > 0) info.requestedPermissionsFlags[0] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.rgb(245, 124, 0)));
        // Registers a launcher activity named package plus ".Main", so a launch intent for the
        // package resolves and the icon tap in the detail tests has a target.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return info;
    }

    /**
     * Starts the manifest's launcher activity as the launcher does and waits until its list has
     * loaded.
     */
    public static MainActivity startMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sets an icon for the app under test, which also appears in its own list.
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), context.getDrawable(R.mipmap.ic_launcher));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Takes the launcher class from the manifest instead of naming MainActivity; the cast
        // below fails if the manifest's launcher is a different activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return awaitList((MainActivity) Robolectric.buildActivity(launcher, launch).setup().get());
    }

    public static MainActivity awaitList(final MainActivity activity) throws InterruptedException {
        // The list counts as loaded once the progress bar is no longer visible.
        runUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The labels of the rows the list shows, as the adapter binds them.
     */
    public static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(Device.<TextView>row(list, i, R.id.app_label).getText().toString());
        }
        return rows;
    }

    public static <T extends View> T row(ListView list, int position, int viewId) {
        return list.getAdapter().getView(position, null, list).findViewById(viewId);
    }

    /**
     * Runs the main looper until the condition holds, as the app's threads and handlers go on.
     */
    public static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds without throwing, so a timeout shows up as a failed assertion
        // in the caller.
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Waits 20 ms between idles so background threads have time to post their results to
            // the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
