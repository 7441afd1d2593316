// Stand-in for Amazon's ad listener with empty callbacks (no ad network here).
package com.amazon.device.ads;

public class DefaultAdListener {
    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    public void onAdDismissed(Ad ad) {
    }
}
