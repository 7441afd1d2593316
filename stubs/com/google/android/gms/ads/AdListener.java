// Stand-in for AdMob's ad listener (no ad network here): a() loaded, c() closed.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void c() {
    }
}
