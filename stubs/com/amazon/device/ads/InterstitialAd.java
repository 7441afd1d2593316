// Stand-in for Amazon's interstitial (no ad network here): a load succeeds with a blank ad, which
// stays ready until it is shown; showing it reports it dismissed.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private DefaultAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    /**
     * Tells whether a request was started.
     */
    public boolean loadAd(AdTargetingOptions options) {
        ready = true;
        if (listener != null) listener.onAdLoaded(this, new AdProperties());
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Tells whether the ready ad was shown.
     */
    public boolean showAd() {
        if (!ready) return false;
        ready = false;
        if (listener != null) listener.onAdDismissed(this);
        return true;
    }
}
