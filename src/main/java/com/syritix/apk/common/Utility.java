/*
 * Static helpers for the app's screens: sharing the app, opening store pages and links, launching
 * and uninstalling packages, loading banner ads, showing toasts and dialogs, and logging. Small
 * persistent values live in the private "bluetooth_pref" preferences file: launch and rating
 * counters, stored and remote version numbers, the force-update flag and the share short URL.
 * Remote settings reach the app through readRemoteConfig, which updates the shared Config held in
 * the config field. The helpers that start activities catch exceptions and log or report them
 * rather than passing them to the caller.
 */
package com.syritix.apk.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.apk.btshare.BuildConfig;
import com.syritix.apk.btshare.R;
import com.syritix.apk.model.AppInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utility {


    public static void shareApp(Activity activity) {
        try {

            // The share text is share_text with the stored short URL appended directly, with no
            // separator added here.
            Intent shareIntent=new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    activity.getString(R.string.app_name));
            String shortUrl=getShortUrl(activity);
            logDebug("Utility","shortUrl = "+shortUrl);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    activity.getString(R.string.share_text)+shortUrl);
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.choose_title)));

        } catch (Exception e) {
            // Any failure, including no app being able to handle the chooser, is only logged.
            logErrorMessage("Utility",e.getMessage());

        }
    }

    /**
     * apply() writes to disk in the background; the new value is visible to later reads in this
     * process straight away.
     */
    public static void setRemoteVersion(Context context, int remote_version) {
        SharedPreferences settings = Utility.getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("remote_version",
                remote_version);
        editor.apply();
    }

    /**
     * Nothing happens at all when fcAdView is null, even if an AdLayout is passed. Offline, both
     * views are hidden and no request is made.
     */
    public static void loadBannerAd(Context context, AdView fcAdView, AdLayout amAdView) {
        if (fcAdView != null)
            try {
                if (isNetworkAvailable(context)) {
                    if (amAdView != null) {
                        amAdView.loadAd(new AdTargetingOptions());
                    }
                    AdRequest adRequest =
                            new AdRequest.Builder()
                                    .build();

                    fcAdView.loadAd(adRequest);
                } else {
                    fcAdView.setVisibility(View.GONE);
                    if (amAdView != null) {
                        amAdView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Failures go to Crashlytics rather than the log.
                reportError("Utility", "loadBannerAd", e);
            }
    }


    /**
     * Tries the market: scheme first. If no store app handles it, falls back to the web URL of
     * the same app.
     */
    public static void openPlayStore(Context context, String appName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + appName);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // addFlags ORs into the NEW_TASK flag already set, so the intent carries all three
            // flags.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + appName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
                // Logged after the web fallback starts; if that fallback also throws, the outer
                // catch logs it.
                logErrorMessage("Utility",e.getMessage());
            }
        } catch (Exception e) {
            logErrorMessage("Utility",e.getMessage());
        }
    }

    public static void setForceUpdate(Context context, boolean force_update) {

        SharedPreferences settings = Utility.getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("force_update",
                force_update);
        editor.apply();
    }

    /**
     * Every getter and setter here reads and writes this same file, so keys must stay unique
     * across them.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("bluetooth_pref", Context.MODE_PRIVATE);
    }

    public static void showAlertDialog(FragmentManager fragmentManager, String title, String body, String positive, String negative, int id) {

        // Passing an empty or null negative label gives a single-button alert. The fixed tag means
        // every alert shown this way shares the same fragment tag.
        AlertDialogFragment.newInstance(title,
                body,
                positive,
                negative
                , id).show(fragmentManager, "dialog_fragment");
    }

    public static void tintMenuIcon(MenuItem item, Context context) {
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            // mutate() gives the icon its own state, so the tint does not spread to other uses of
            // the same drawable resource.
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
        // A connection that is still being set up already counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void readRemoteConfig(FirebaseRemoteConfig config) {
        if (config != null) {
            if (Utility.config == null) {
                Utility.config = Config.getInstance();
                // updateDefaultConfig returns the same singleton, so both branches leave config
                // pointing at the updated shared instance.
                Utility.config.updateDefaultConfig(config);
            } else Utility.config = Utility.config.updateDefaultConfig(config);
        }
    }
    /**
     * Initialised with the singleton when the class loads, so the null branch in readRemoteConfig only
     * runs if this field is set to null elsewhere.
     */
    public static Config config = Config.getInstance();


    /**
     * Output only in debug builds; the ":-> " prefix marks app messages in the log.
     */
    public static void logDebug(String debug, String message){
        if(BuildConfig.DEBUG) {
            Log.d(debug, ":-> "+message);
        }
    }
    /**
     * Logs with a stack trace in every build type, unlike logDebug.
     */
    public static void logError(String error, String message,Throwable e) {
        Log.e(error, ":-> "+message, e);

    }
    /**
     * Defaults to 1, so a fresh install counts as its first launch.
     */
    public static int getLaunches(SharedPreferences settings) {
        return settings.getInt("launches", 1);
    }

    /**
     * 0 means no version has been stored yet.
     */
    public static int getVersion(Context context) {
        SharedPreferences settings = Utility.getPreferences(context);
        return settings.getInt("version", 0);
    }

    public static void setVersion(Context context, int version) {
        SharedPreferences settings = Utility.getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("version", version);
        editor.apply();
    }

    public static void openLink(Context context, String share_url) {
        try {
            // A null or unparseable URL, or no app to view it, ends in the catch and is logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(share_url)));
        } catch (Exception e) {
            logError("Utility", " error in open line "+e.getMessage(),e);
        }
    }
    public static void logErrorMessage(String tag, String message){
        Log.e(tag, ":-> "+message);

    }

    /**
     * Sends both a log line and the exception to Crashlytics; nothing is written to logcat.
     */
    public static void reportError(String tag, String message, Throwable e){
        Crashlytics.log(Log.ERROR,tag,message);
        Crashlytics.logException(e);
    }

    /**
     * 0 means no remote version has been stored yet.
     */
    public static int getRemoteVersion(Context context) {
        SharedPreferences settings = Utility.getPreferences(context);
        return settings.getInt("remote_version", 0);
    }

    /**
     * Reads, adds one and stores, returning the new value: on the first call it stores and returns
     * 1. The read-then-write is not atomic, so two concurrent calls can store the same count.
     */
    public static int incrementRatingCount(SharedPreferences settings) {
        int ratings = getRatingCount(settings) + 1;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("rating_yes", ratings);
        editor.apply();
        return ratings;
    }

    public static int getRatingCount(SharedPreferences settings) {
        return settings.getInt("rating_yes", 0);
    }

    // Stores the incremented count but returns the count before this launch.
    public static int incrementLaunches(SharedPreferences settings) {
        int launches = getLaunches(settings);
        SharedPreferences.Editor editor = settings.edit();
        // Example: on a fresh install getLaunches gives 1, so 2 is stored and 1 is returned.
        editor.putInt("launches", launches + 1);
        editor.apply();
        return launches;
    }

    public static void setShortUrl(Context context, String short_code) {
        logDebug("Utility","setShortUrl short = "+short_code);
        // A null or empty code is ignored, so the earlier URL and its timestamp stay in place.
        if (!TextUtils.isEmpty(short_code)){
            SharedPreferences settings = Utility.getPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("short_url",
                    short_code);
            // The save time is stored with the URL, in milliseconds since the epoch.
            editor.putLong("short_url_time",
                    System.currentTimeMillis());
            editor.apply();
        }


    }
    public static String getPrivacyPolicyUrl() {

        // Switching on a String compares with equals(); any id without its own case, including the
        // share app, takes the default branch.
        switch (BuildConfig.APPLICATION_ID){
            case "com.syritix.apk.uninstall":
                return "https://privacy.example/policy/uninstaller";
            case "com.syritix.apk.extractpro":
                return "https://privacy.example/policy/extractor-pro";
            case "com.syritix.apk.btshare":
                return "https://privacy.example/policy/bluetooth-share";
            case "com.syritix.apk.extract":
                return "https://privacy.example/policy/extractor";
            default:
                return "https://privacy.example/policy/share";


        }

        }



    public static String formatDate(long data_time) {
        // -1 is the only value treated as missing; any other number, including 0, is formatted.
        if (data_time != -1) {
            Date data_date = new Date(data_time);
            // A new formatter is built on each call, using the default locale and time zone; the
            // pattern separates the date from the time with " : " and uses hyphens between hours,
            // minutes and seconds.
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd : HH-mm-ss");
            return dateFormat
                    .format(data_date);
        } else {
            return "UNKNOWN";
        }


    }

    /**
     * Case-insensitive substring match on name using the default locale. An empty query matches
     * every app. A null query or null label throws.
     */
    public static List<AppInfo> filterApps(List<AppInfo> loadedApps, String query) {
            // A new list is returned in the original order; the input list is not modified.
            List<AppInfo> appInfos = new ArrayList<>();
            for (AppInfo appInfo : loadedApps) {

                if (appInfo.label.toLowerCase().contains(query.toLowerCase())) {
                    appInfos.add(appInfo);
                }

            }
            return appInfos;


    }
    /**
     * Returns the built-in fallback URL until setShortUrl has stored a non-empty code.
     */
    public static String getShortUrl(Context context) {
        SharedPreferences settings = Utility.getPreferences(context);
        return settings.getString("short_url",
                "https://short.example/app");
    }

    public static void launchApp(Context context, String packageName) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launchable activity;
            // the catch logs any resulting failure.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            logError("Utility", "error in open", e);

        }
    }

    public static void uninstallApp(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + packageName));
            // setFlags replaces any flags on the intent; NEW_TASK lets a non-activity context
            // start the uninstall screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            logError("Utility", "error in uninstall" , e);
        }
    }

    public static boolean isForceUpdate(Context context) {
        SharedPreferences settings = Utility.getPreferences(context);
        return settings.getBoolean("force_update", false);
    }
    public static void sendFeedback(Context context) {
        try {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
            Intent intent = new Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts(
                            "mailto",
                            "feedback@developer.example",
                            null));
            intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Feedback: " + context.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT,
                    "Enter your feedback here");
            context.startActivity(
                    Intent.createChooser(intent,
                            context.getString(
                                    R.string.send_feedback_email_text)));
        } catch (Exception e) {
            logErrorMessage("Utility",e.getMessage());

        }
    }

    public static void showToast(Context context,String toast_s) {
        Toast.makeText(context,
                toast_s,
                Toast.LENGTH_LONG
        ).show();
    }
    public static void openDeveloperPage(Context context) {
        try {
            // Same market-then-web fallback as openPlayStore, except that failures are also
            // reported to Crashlytics.
            Uri uri = Uri.parse("market://search?q=pub:Example Studio");
            logDebug("Utility","uri "+ uri);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/search?q=pub:Example Studio"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
                logErrorMessage("Utility",e.getMessage());
                reportError("Utility","launchGooglePlayStore",e);
            }
        } catch (Exception e) {
            logErrorMessage("Utility",e.getMessage());
            reportError("Utility","launchGooglePlayStore",e);
        }
    }

    /**
     * Same long-duration toast as showToast, with the no_internet string resource as its text.
     */
    public static void showNoInternetToast(Context context) {
        Toast.makeText(context,
                 context.getString(R.string.no_internet),
                Toast.LENGTH_LONG
                ).show();
    }
}
