/*
 * Holds per-app remote settings (a force-update flag, an update version number and a short share
 * URL) for five application ids. Utility.readRemoteConfig fills them from Firebase Remote Config
 * through updateDefaultConfig. The getters pick the set that matches BuildConfig.APPLICATION_ID at
 * run time. One shared instance comes from getInstance, and its fields keep Java defaults (false,
 * 0, null) until the first update.
 */
package com.syritix.apk.common;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.apk.btshare.BuildConfig;

public class Config {


    private static final String TAG = "Config";
    private static Config instance;

    private boolean fcupdate_apk_extractor;
    private String short_url_apk_extractor;
    private int fcupdate_version_apk_extractor;

    private boolean fcupdate_apk_extractor_pro;
    private String short_url_apk_extractor_pro;
    private int fcupdate_version_apk_extractor_pro;

    private boolean fcupdate_apk_btshare;
    private String short_url_apk_btshare;
    private int fcupdate_version_apk_btshare;

    private int fcupdate_version_apk_share;
    private String short_url_apk_share;
    private boolean fcupdate_apk_share;


    private int fcupdate_version_apk_easy_uninstaller;
    private String short_url_apk_easy_uninstaller;
    private boolean fcupdate_apk_easy_uninstaller;


    /**
     * Lazily builds the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static Config getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new Config().getDefaultConfig();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the same object unchanged, so the new instance starts with every field at its Java
     * default.
     */
    public Config getDefaultConfig() {

        return this;
    }



    /**
     * For example, an application id of com.syritix.apk.btshare returns
     * fcupdate_version_apk_btshare, which is 0 before any update; an id matching none of the five
     * returns the fixed fallback 5.
     */
    public int getFcupdateversion() {
        if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.share")){
            return fcupdate_version_apk_share;

        }
       else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.btshare")){
            return fcupdate_version_apk_btshare;

        }
       else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.extract")){
            return fcupdate_version_apk_extractor;

        }
        else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.extractpro")){
            return fcupdate_version_apk_extractor_pro;

        } else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.uninstall")){
            return fcupdate_version_apk_easy_uninstaller;

        }
        else {
            return 5;
        }
    }

    /**
     * The matched field is null until updateDefaultConfig has run; an unknown application id
     * yields an empty string instead.
     */
    public String getShortUrl() {
        if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.share")){
            return short_url_apk_share;

        }
        else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.btshare")){
            return short_url_apk_btshare;

        }
        else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.extract")){
            return short_url_apk_extractor;

        }
        else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.extractpro")){
            return short_url_apk_extractor_pro;

        }
        else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.uninstall")){
            return short_url_apk_easy_uninstaller;

        }
        else {
            return "";
        }
    }

    /**
     * An unknown application id never forces an update.
     */
    public boolean isFcupdate() {
        if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.share")){
            return fcupdate_apk_share;
        }
        else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.btshare")){
            return fcupdate_apk_btshare;

        } else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.extract")){
            return fcupdate_apk_extractor;

        }
        else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.extractpro")){
            return fcupdate_apk_extractor_pro;

        } else if (BuildConfig.APPLICATION_ID.equals("com.syritix.apk.uninstall")){
            return fcupdate_apk_easy_uninstaller;

        }
        else {
            return false;
        }
    }

    /**
     * Overwrites all fifteen fields at once from the values the Remote Config object currently
     * holds, then returns this so the caller can chain or reassign the result.
     */
    public Config updateDefaultConfig(FirebaseRemoteConfig config) {
        this.short_url_apk_share        = config.getString("short_url_apk_share");
        this.fcupdate_apk_share        = config.getBoolean("fcupdate_apk_share");
        // The cast keeps only the low 32 bits, so a remote value outside the int range comes out
        // wrapped.
        this.fcupdate_version_apk_share        = (int) config.getLong("fcupdate_version_apk_share");

        this.short_url_apk_btshare        = config.getString("short_url_apk_btshare");
        this.fcupdate_apk_btshare        = config.getBoolean("fcupdate_apk_btshare");
        this.fcupdate_version_apk_btshare        = (int) config.getLong("fcupdate_version_apk_btshare");

        this.short_url_apk_extractor        = config.getString("short_url_apk_extractor");
        this.fcupdate_apk_extractor        = config.getBoolean("fcupdate_apk_extractor");
        this.fcupdate_version_apk_extractor        = (int) config.getLong("fcupdate_version_apk_extractor");

        this.short_url_apk_extractor_pro        = config.getString("short_url_apk_extractor_pro");
        this.fcupdate_apk_extractor_pro        = config.getBoolean("fcupdate_apk_extractor_pro");
        this.fcupdate_version_apk_extractor_pro        = (int) config.getLong("fcupdate_version_apk_extractor_pro");

        this.short_url_apk_easy_uninstaller        = config.getString("short_url_apk_easy_uninstaller");
        this.fcupdate_apk_easy_uninstaller        = config.getBoolean("fcupdate_apk_easy_uninstaller");
        this.fcupdate_version_apk_easy_uninstaller        = (int) config.getLong("fcupdate_version_apk_easy_uninstaller");
        return this;

    }
}
