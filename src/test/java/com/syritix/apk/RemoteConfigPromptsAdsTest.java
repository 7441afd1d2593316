/*
 * Robolectric tests that start the main activity and check the update dialogs, the short URL, the
 * rating and share prompts and the ad views. serve points the system property remote.config at a
 * temporary properties file, which the remote config stub reads when its fetch runs on the main
 * looper. Prompts are found by the dialog_fragment tag and told apart by their id argument.
 * setOffline clears the active network so the offline paths can be checked.
 */
package com.syritix.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.syritix.apk.btshare.R;
import com.syritix.apk.common.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigPromptsAdsTest {

    /**
     * Without a path, the stub's fetch opens an empty file name, fails and completes the task with
     * that failure, so a file served in one test cannot reach the next.
     */
    @After
    public void serveNoConfig() {
        System.clearProperty("remote.config");
    }

    private static void serve(String properties) throws Exception {
        // deleteOnExit removes the file only when the JVM exits, so @After resets the property
        // rather than the file.
        File file = File.createTempFile("remote", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), properties);
        System.setProperty("remote.config", file.getPath());
    }

    /**
     * When no dialog is showing, this fails with a NullPointerException on getArguments rather
     * than with an assertion.
     */
    private static DialogFragment dialog(MainActivity activity, int id) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_fragment");
        assertEquals(id, dialog.getArguments().getInt("id"));
        return dialog;
    }

    private static void setOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network leaves the shadowed ConnectivityManager reporting no connection
        // for the rest of the test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void forcedUpdateFromTheFetchedConfigOpensTheStoreAndExits() throws Exception {
        // Setting both the forced flag and version 6 is what makes dialog 103 expected; the short
        // URL here comes from the file, not from the defaults.
        serve("fcupdate_apk_btshare=true\nfcupdate_version_apk_btshare=6\nshort_url_apk_btshare=https://short.example/served\n");
        MainActivity activity = Device.startMain();
        // The stub fills fetched values only inside a runnable posted to the main looper, so this
        // value shows that the post ran during startMain.
        assertEquals("https://short.example/served", Utility.getShortUrl(activity));
        dialog(activity, 103).getView().findViewById(R.id.positive).performClick();
        assertEquals("market://details?id=com.syritix.apk.btshare", shadowOf(activity).getNextStartedActivity().getDataString());
        // The forced update finishes the activity after opening the store; the soft update below
        // does not.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aHigherRemoteVersionAloneOffersTheSoftUpdate() throws Exception {
        // With no forced flag, the same version 6 gives the soft-update dialog 114, whose confirm
        // button has a different view id.
        serve("fcupdate_version_apk_btshare=6\n");
        MainActivity activity = Device.startMain();
        dialog(activity, 114).getView().findViewById(R.id.positiveButton).performClick();
        assertEquals("market://details?id=com.syritix.apk.btshare", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAServedConfigTheDefaultsStayAndNoDialogShows() throws Exception {
        MainActivity activity = Device.startMain();
        assertEquals("https://short.example/btshare", Utility.config.getShortUrl());
        assertEquals("https://short.example/app", Utility.getShortUrl(activity));
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog_fragment"));
    }

    @Test
    public void ratingPromptOpensTheStoreOnlineAndStopsAfterTwoRatings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With 4 launches and one earlier yes, accepting the prompt brings the rating count to 2,
        // which the second start relies on.
        Utility.getPreferences(context).edit().putInt("launches", 4).putInt("rating_yes", 1).commit();
        MainActivity activity = Device.startMain();
        // idleFor runs main-looper tasks posted with delays of up to two seconds, and the prompt
        // is looked up only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog(activity, 102).getView().findViewById(R.id.positiveButton).performClick();
        assertEquals("market://details?id=com.syritix.apk.btshare", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(2, Utility.getRatingCount(Utility.getPreferences(context)));

        // With two ratings stored, a launch count of 8 is expected to bring no prompt.
        Utility.getPreferences(context).edit().putInt("launches", 8).commit();
        activity = Device.startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog_fragment"));
    }

    @Test
    public void ratingOfflineShowsTheNoInternetToast() throws Exception {
        Utility.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("launches", 4).commit();
        setOffline();
        MainActivity activity = Device.startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog(activity, 102).getView().findViewById(R.id.positiveButton).performClick();
        // Offline, the tap is expected to show the no_internet toast.
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharePromptSharesTheApp() throws Exception {
        // A launch count of 6 brings the share prompt, id 110, rather than the rating prompt.
        Utility.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("launches", 6).commit();
        MainActivity activity = Device.startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog(activity, 110).getView().findViewById(R.id.positiveButton).performClick();
        // The started activity is a chooser, and the share intent it wraps is read from its
        // EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is share_text with the short URL appended directly, with no separator.
        assertEquals(activity.getString(R.string.share_text) + "https://short.example/app", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannersLoadOnlineAndHideOfflineAndInterstitialsReloadAfterEachTry() throws Exception {
        MainActivity activity = Device.startMain();
        // The stub banners set a light gray background only in loadAd, so a background shows that
        // each banner was loaded.
        assertNotNull(activity.findViewById(R.id.ad_view).getBackground());
        assertNotNull(activity.findViewById(R.id.adview).getBackground());
        MyApplication application = (MyApplication) activity.getApplication();
        assertTrue(application.isAdReady());
        application.showInterstitial();
        assertTrue(application.adClosed);
        // Both stub interstitials stop being ready once shown, so being ready again means a new
        // load followed the close.
        assertTrue(application.isAdReady());

        setOffline();
        activity = Device.startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adview).getVisibility());
    }
}
