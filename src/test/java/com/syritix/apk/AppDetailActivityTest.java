/*
 * Robolectric tests of the app detail screen, each reaching it the way a user does. The open
 * method taps an app's row on the main list, takes the intent that tap started, passes it through
 * a Parcel, and starts the detail activity with the result. The main activity is started once per
 * test and kept in the main field. Apps installed after that appear only once main is set back to
 * null and started again. The version, dates and APK bytes that the tests compare come from the
 * fixed values Device.install gives every package.
 */
package com.syritix.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.syritix.apk.btshare.R;
import com.syritix.apk.common.Utility;
import com.syritix.apk.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    private MainActivity main;

    /**
     * Taps the app's row on the main screen and starts the detail screen with the intent that
     * the tap sends, carried through a parcel as between processes.
     */
    private AppDetailActivity open(String label) throws Exception {
        // Starts the main screen on first use; later calls reuse it and the list it already
        // loaded.
        if (main == null) main = Device.startMain();
        ListView list = main.findViewById(R.id.recycler_view);
        // Picks the row by its label; indexOf gives -1 for an unlisted label, so the app must be
        // installed before main first loads.
        Device.row(list, Device.rows(main, R.id.recycler_view).indexOf(label), R.id.card_view).performClick();
        Intent tapped = shadowOf(main).getNextStartedActivity();
        // Round-tripping the intent through a Parcel makes its AppInfo extra go through
        // writeToParcel and CREATOR, as a start from another process would, so only what AppInfo
        // parcels reaches the detail screen.
        Parcel parcel = Parcel.obtain();
        tapped.writeToParcel(parcel, 0);
        // Rewinds to the start so that createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Lets the unparceled extras find the AppInfo class when the activity reads them.
        delivered.setExtrasClassLoader(AppInfo.class.getClassLoader());
        return Robolectric.buildActivity(AppDetailActivity.class, delivered).setup().get();
    }

    private static String text(AppDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTappedAppsDetailsAndPermissions() throws Exception {
        // Device.install marks only the first permission as granted, so CAMERA is allowed and
        // READ_CONTACTS is denied.
        Device.install("com.alpha.maps", "Maps", "android.permission.CAMERA", "android.permission.READ_CONTACTS");
        Device.install("net.camera", "Camera");
        AppDetailActivity activity = open("Maps");

        assertEquals("Maps", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // These times, together with version 1.2 and code 12, are the fixed values that
        // Device.install sets for every package.
        assertEquals(Utility.formatDate(1_600_000_000_000L), text(activity, R.id.install_time));
        assertEquals(Utility.formatDate(1_700_000_000_000L), text(activity, R.id.update_time));
        assertEquals("1.2", text(activity, R.id.version_number));
        assertEquals("12", text(activity, R.id.versioncode_number));
        // The APK written by Device.install holds "APK of com.alpha.maps", which is 7 plus 14 = 21
        // bytes, below 1024, so the size shows in bytes.
        assertEquals("21 B", text(activity, R.id.appSize));
        ListView permissions = activity.findViewById(R.id.device_list);
        assertEquals(2, permissions.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = permissions.getAdapter().getView(i, null, permissions);
            TextView value = row.findViewById(R.id.deviceinfo_value);
            // The rows may come in either order, so each row's expected text and colour is chosen
            // by whether its name ends in CAMERA.
            boolean camera = ((TextView) row.findViewById(R.id.deviceinfo)).getText().toString().endsWith("CAMERA");
            assertEquals(activity.getString(camera ? R.string.allowed : R.string.denied), value.getText().toString());
            assertEquals(activity.getColor(camera ? R.color.color_green : R.color.color_red), value.getCurrentTextColor());
        }

        // Camera requested no permissions, so permission_msg is shown and permissionlisttextview
        // is hidden.
        activity = open("Camera");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_msg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.permissionlisttextview).getVisibility());
    }

    @Test
    public void anAppThatIsGoneClosesTheScreen() throws Exception {
        Device.install("com.alpha.maps", "Maps");
        main = Device.startMain();
        // The package is deleted after main has listed it, so the row can still be tapped but the
        // detail screen no longer finds the app.
        shadowOf(main.getPackageManager()).deletePackage("com.alpha.maps");
        AppDetailActivity activity = open("Maps");
        assertEquals(activity.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iconLaunchesTheAppAndButtonsAskTheSystemExceptForSystemApps() throws Exception {
        Device.install("com.alpha.maps", "Maps");
        AppDetailActivity activity = open("Maps");
        // Tapping the icon starts the app's launcher activity, which Device.install registers for
        // every package.
        activity.findViewById(R.id.imageView).performClick();
        assertEquals("com.alpha.maps", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        activity.findViewById(R.id.unistall).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.alpha.maps", delete.getDataString());
        activity.findViewById(R.id.open).performClick();
        // While activities are not checked, the store URI is started as it is, even though nothing
        // resolves it.
        assertEquals("market://details?id=com.alpha.maps", shadowOf(activity).getNextStartedActivity().getDataString());
        String web = "http://play.google.com/store/apps/details?id=com.alpha.maps";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Once activity checking is on, the store URI has no handler, so the screen starts the web
        // address instead, which the fake browser resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.open).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        // Turned back off so that the starts later in this test are not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        Device.install("com.system.clock", "Clock");
        // Setting FLAG_SYSTEM on the stored package makes Clock count as a system app.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.system.clock").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Clock was installed after main loaded its list, so main is dropped to force a fresh
        // start that lists it.
        main = null;
        activity = open("Clock");
        assertEquals(View.GONE, activity.findViewById(R.id.unistall).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.open).getVisibility());
    }

    @Test
    public void floatingButtonSavesTheApkAndBackupFallsBackToTheAppsOwnFolder() throws Exception {
        Device.install("com.alpha.maps", "Maps");
        AppDetailActivity activity = open("Maps");
        // Without WRITE_EXTERNAL_STORAGE, pressing the button shows the permission error.
        activity.findViewById(R.id.fab_menu).performClick();
        assertEquals(activity.getString(R.string.permissionError), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.fab_menu).performClick();
        String saved = activity.getString(R.string.apk_saved_location);
        // The save finishes after the click returns, so the looper runs until its toast appears.
        Device.runUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        // The floating button names the copy from the label and the version name, Maps plus 1.2,
        // and not from the package.
        assertEquals("APK of com.alpha.maps", Files.readString(new File(activity.getSaveDirectory(), "Maps1.2.apk").toPath()));

        // backupApp names its copy after the package instead.
        activity.backupApp("com.alpha.maps");
        assertEquals(activity.getString(R.string.app_backed_up), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(activity.getSaveDirectory(), "com.alpha.maps.apk").exists());

        // Replaces the save folder with a plain file of the same name, so the next copy into it
        // fails.
        File saveDirectory = activity.getSaveDirectory();
        for (File file : saveDirectory.listFiles()) file.delete();
        saveDirectory.delete();
        saveDirectory.createNewFile();
        activity.backupApp("com.alpha.maps");
        // The failed copy brings up a dialog with the root_permission message; its positive button
        // copies into the app's own external files folder.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.root_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(activity.getString(R.string.saved_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("APK of com.alpha.maps", Files.readString(new File(activity.getExternalFilesDir(null), "com.alpha.maps.apk").toPath()));
    }

    @Test
    public void shareMenuItemSharesACopyOfTheApk() throws Exception {
        Device.install("com.alpha.maps", "Maps");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDetailActivity activity = open("Maps");
        // Sharing starts a chooser whose wrapped intent carries a URI for the APK copy in
        // EXTRA_STREAM.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Device.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Opens the URI through the content resolver, as a receiving app would, to show that it
        // reads back the APK bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals("APK of com.alpha.maps", new String(in.readAllBytes()));
        }
    }

    @Test
    public void homeBackAndPackageChangesCloseTheScreenOrMarkTheListForReload() throws Exception {
        Device.install("com.alpha.maps", "Maps");
        // Built with a controller rather than Device.startMain so that the test can pause, stop
        // and restart the main screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = Device.awaitList(controller.get());
        MyApplication application = (MyApplication) main.getApplication();

        AppDetailActivity activity = open("Maps");
        // The home item finishes the screen and sets the application's adClosed flag.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertTrue(application.adClosed);
        activity = open("Maps");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With main stopped, a package change only sets packagesChanged and does not reload the
        // list.
        controller.pause().stop();
        activity = open("Maps");
        Device.install("net.camera", "Camera");
        // Adding a package other than the one shown leaves the detail screen open.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:net.camera")));
        Device.idle();
        assertTrue(application.packagesChanged);
        assertFalse(activity.isFinishing());
        // Removing the app that is shown closes the detail screen.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.alpha.maps")));
        Device.idle();
        assertTrue(activity.isFinishing());

        // Restarting main reloads the list, which then includes Camera, and clears
        // packagesChanged.
        controller.restart().resume();
        Device.awaitList(main);
        assertTrue(Device.rows(main, R.id.recycler_view).contains("Camera"));
        assertFalse(application.packagesChanged);
    }
}
