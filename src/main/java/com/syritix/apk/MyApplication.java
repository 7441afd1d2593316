/*
 * Holds the app-wide interstitial ads. At startup it initializes the AdMob SDK, starts loading
 * both an AdMob and an Amazon interstitial, and initializes Firebase. Callers check isAdReady and
 * then call showInterstitial, which shows the AdMob ad if it has loaded, otherwise the Amazon one,
 * and then starts loading both again. The public flags adLoaded and adClosed are set by the AdMob
 * listener, and nothing in this class resets them.
 */
package com.syritix.apk;

import android.app.Application;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.syritix.apk.btshare.R;
import com.syritix.apk.common.Utility;

public class MyApplication extends Application {

    public boolean packagesChanged;
    public boolean adClosed = false;
    public boolean adLoaded = false;
    /**
     * {@link InterstitialAd} instance that is used to show full-screen ads.
     */
    private InterstitialAd interstitialAd;
    private com.amazon.device.ads.InterstitialAd amazonAd;

    /**
     * Builds the AdMob interstitial with a listener that sets the public flags. A failed load is
     * only logged and is not retried until the next loadInterstitialAd call.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
                Utility.logDebug("MyApplication", "mInterstitialAd onAdLoaded addLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Utility.logErrorMessage("MyApplication", "mInterstitialAd onAdFailedToLoad mInterstitialAd error " + errorCode);
            }

            @Override
            public void onAdClosed() {
                adClosed = true;
                Utility.logDebug("MyApplication", "mInterstitialAd onAdClosed addClosed");
            }

        });
        return interstitialAd;
    }

    /**
     * The Amazon ad and its logging-only listener are created on the first call and then reused.
     * Every call requests a new ad with geolocation targeting, and a false return from loadAd is
     * only logged.
     */
    private void loadAmazonAd() {
        if (null == amazonAd) {

            amazonAd = new com.amazon.device.ads.InterstitialAd(this);
            amazonAd.setListener(new DefaultAdListener() {
                @Override
                public void onAdFailedToLoad(final Ad interstitialAd, final AdError error) {
                    Utility.logDebug("MyApplication", "mInterstitialAd Amazon onAdFailedToLoad fail");
                }

                @Override
                public void onAdLoaded(final Ad interstitialAd, final AdProperties adProperties) {
                    Utility.logDebug("MyApplication", "mInterstitialAd Amazon onAdLoaded addLoaded");
                }

                @Override
                public void onAdDismissed(final Ad interstitialAd) {
                    Utility.logDebug("MyApplication", "mInterstitialAd Amazon onAdDismissed");
                }
            });
        }
        AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
        adTargetingOptions.enableGeoLocation(true);

        if (!amazonAd.loadAd(adTargetingOptions)) {
            Utility.logErrorMessage(
                    "MyApplication", "mInterstitialAd The ad could not be loaded. Check the logcat for more information.");

        }
    }

    /**
     * Requires amazonAd to exist. onCreate creates it through loadInterstitialAd, so it is set
     * from application start.
     */
    private void showAmazonAd() {
        if (!amazonAd.showAd()) {
            Utility.logErrorMessage(
                    "MyApplication", "mInterstitialAd The ad was not shown. Check the logcat for more information.");
        }
    }

    /**
     * @return {@code true} if the AdMob or the Amazon interstitial is ready.
     */
    public boolean isAdReady() {
        // Reads both ad objects without null checks; after onCreate both exist, because
        // loadInterstitialAd creates them.
        return interstitialAd.isLoaded() || amazonAd.isReady();
    }

    /**
     * Shows the AdMob interstitial if it has loaded, otherwise logs a message
     * and tries the Amazon one, then loads the next ads.
     */
    public void showInterstitial() {
        if (null != interstitialAd && interstitialAd.isLoaded()) {
            interstitialAd.show();
            Utility.logDebug("MyApplication", "mInterstitialAd showInterstitial");
        } else {
            Utility.logErrorMessage("MyApplication", "showInterstitial mInterstitialAd =" + interstitialAd);
            //Try Amazon Ads
            showAmazonAd();
        }
        // A new load starts after every show attempt, whether or not anything was shown, so the
        // next call has a fresh ad to try.
        loadInterstitialAd();
    }

    /**
     * Reuses one AdMob instance and sends a new request on each call, then does the same for the
     * Amazon fallback.
     */
    public void loadInterstitialAd() {
        if (null == interstitialAd)
            interstitialAd = createInterstitialAd();

        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Amazon interstitial as a fallback
        loadAmazonAd();
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // The SDK is initialized with the app id before the first ad request goes out on the next
        // line.
        MobileAds.initialize(this, getString(R.string.ad_app_id));
        loadInterstitialAd();
        FirebaseApp.initializeApp(this);

        try {
            // An IllegalArgumentException from a bad key is logged, so application start goes on.
            AdRegistration.setAppKey(getString(R.string.amazon_adv_sdk_key));
        } catch (final IllegalArgumentException e) {
            Utility.logError("MyApplication", "IllegalArgumentException thrown: " + e.toString(), e);
        }
    }
}
