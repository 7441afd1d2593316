/*
 * Robolectric tests of the main screen: which apps the list shows and in what order, search
 * filtering, the share button on each row and its interstitial, the drawer items, the exit dialog,
 * and reloading when packages change. Each test installs its packages through Device and then
 * calls Device.startMain, which waits for the list to load, so the rows can be read at once.
 */
package com.syritix.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toolbar;

import com.syritix.apk.btshare.R;
import com.syritix.apk.data.AppListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsLaunchableAppsSortedByLabelAndOpensTheTappedOne() throws Exception {
        PackageInfo notes = Device.install("org.zeta.notes", "Notes");
        Device.install("com.alpha.maps", "Maps");
        Device.install("net.camera", "Camera");
        // A package with no launcher activity that reuses Notes' APK; it must not show in the
        // list.
        PackageInfo service = new PackageInfo();
        service.packageName = "org.service";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = "org.service";
        service.applicationInfo.sourceDir = service.applicationInfo.publicSourceDir = notes.applicationInfo.sourceDir;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
        MainActivity activity = Device.startMain();

        // Rows sort by label, with the app's own entry among them; org.service is absent because
        // it has no launcher activity.
        assertEquals(Arrays.asList("APK Share", "Camera", "Maps", "Notes"), Device.rows(activity, R.id.recycler_view));
        ListView list = activity.findViewById(R.id.recycler_view);
        // Row 2 is Maps, since index 0 is APK Share and index 1 is Camera.
        assertEquals("com.alpha.maps", Device.<android.widget.TextView>row(list, 2, R.id.app_package).getText().toString());
        assertEquals(View.VISIBLE, Device.row(list, 2, R.id.badge_new).getVisibility());

        Device.row(list, 2, R.id.card_view).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void searchNarrowsTheListAndBackClosesItFirst() throws Exception {
        Device.install("com.alpha.maps", "Maps");
        Device.install("org.zeta.notes", "Notes");
        MainActivity activity = Device.startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // Upper-case "MA" still keeps "Maps", so the filter ignores case.
        search.setQuery("MA", false);
        assertEquals(Arrays.asList("Maps"), Device.rows(activity, R.id.recycler_view));
        search.setQuery("", false);
        // Clearing the query brings back all three rows, the app's own included.
        assertEquals(3, Device.rows(activity, R.id.recycler_view).size());

        search.setQuery("no", false);
        // While a query is set, back clears the search and restores the list instead of showing
        // the exit dialog.
        activity.onBackPressed();
        assertEquals("", search.getQuery().toString());
        assertEquals(3, Device.rows(activity, R.id.recycler_view).size());
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog_fragment"));
    }

    @Test
    public void rowButtonSharesACopyOfTheApkAndEveryThirdPressShowsTheInterstitial() throws Exception {
        Device.install("com.alpha.maps", "Maps");
        MainActivity activity = Device.startMain();
        ListView list = activity.findViewById(R.id.recycler_view);
        // Row 1 is Maps, just after the app's own entry.
        View button = Device.row(list, 1, R.id.openinapp);

        button.performClick();
        // With no storage permission, the first press shows the error and requests
        // WRITE_EXTERNAL_STORAGE.
        assertEquals(activity.getString(R.string.permissionError), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Throws away whatever the first press started, so the peek below waits for the share
        // itself.
        shadowOf(activity).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        // The share finishes after the click returns, so the looper runs until the chooser has
        // been started.
        Device.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy in the save folder is named from the label and version name: Maps plus 1.2.
        File copy = new File(activity.getSaveDirectory(), "Maps1.2.apk");
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals("APK of com.alpha.maps", new String(in.readAllBytes()));
        }
        assertEquals("APK of com.alpha.maps", new String(Files.readAllBytes(copy.toPath())));

        // The third press starts nothing and sets the application's adClosed flag instead.
        button.performClick();
        Device.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(((MyApplication) activity.getApplication()).adClosed);
    }

    @Test
    public void drawerOpensFromTheToolbarAndEachItemDoesItsJob() throws Exception {
        MainActivity activity = Device.startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ArrayList<View> navButton = new ArrayList<>();
        // Finds the toolbar's navigation button by its content description, the
        // navigation_drawer_open string.
        toolbar.findViewsWithText(navButton, activity.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        navButton.get(0).performClick();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        ViewGroup items = activity.findViewById(R.id.nav_view);
        // Endings of what the first five drawer items send, each checked after URI decoding.
        String[] expected = {"market://details?id=com.syritix.apk.btshare", "https://short.example/app",
                "market://search?q=pub:Example Studio", "https://privacy.example/policy/bluetooth-share", "mailto:feedback@developer.example"};
        for (int i = 0; i < expected.length; i++) {
            navButton.get(0).performClick();
            items.getChildAt(i).performClick();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Items that open a chooser carry their real intent in EXTRA_INTENT; when that intent
            // has no data URI, its shared text is checked instead.
            Intent target = started.hasExtra(Intent.EXTRA_INTENT) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            String sent = target.getData() != null ? target.getData().toString() : target.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(sent, Uri.decode(sent).endsWith(expected[i]));
        }
        // The sixth item finishes the activity.
        items.getChildAt(5).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity activity = Device.startMain();
        activity.onBackPressed();
        Device.idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_fragment");
        // The negative button keeps the app open, while the positive button further down finishes
        // it.
        dialog.getView().findViewById(R.id.negativeButton).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Device.idle();
        dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_fragment");
        dialog.getView().findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packagesAddedOrRemovedWhileShownReloadTheList() throws Exception {
        // Starts with only the app itself installed, so adding Maps is the only change.
        MainActivity activity = Device.startMain();
        Device.install("com.alpha.maps", "Maps");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.alpha.maps")));
        Device.awaitList(activity);
        // The added package reloads the list while the screen is shown.
        assertEquals(Arrays.asList("APK Share", "Maps"), Device.rows(activity, R.id.recycler_view));

        shadowOf(activity.getPackageManager()).deletePackage("com.alpha.maps");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.alpha.maps")));
        // Delivers the broadcast and waits for the loading thread to end, with no more of the main
        // looper run: the loaded apps wait for the main thread, and the adapter's list stays empty.
        while (activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins the activity's own loader threads, found by their nested class names, so the
            // load is done before the adapter is checked.
            if (thread.getClass().getName().startsWith(MainActivity.class.getName() + "$")) thread.join();
        }
        assertEquals(0, ((AppListAdapter) ((ListView) activity.findViewById(R.id.recycler_view)).getAdapter()).getItemCount());
        // Running the looper now applies the loaded result; only the app's own entry remains.
        Device.awaitList(activity);
        assertEquals(Arrays.asList("APK Share"), Device.rows(activity, R.id.recycler_view));
    }
}
