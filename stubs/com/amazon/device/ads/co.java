// Stand-in for Amazon's interstitial (no ad network here): a load succeeds with a blank ad, which
// stays ready until it is shown; showing it reports it dismissed.
package com.amazon.device.ads;

import android.content.Context;

public class co implements e {

    private bp listener;
    private boolean ready;

    public co(Context context) {
    }

    /**
     * Sets the listener.
     */
    public void a(bp listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad; tells whether a request was started.
     */
    public boolean a(AdTargetingOptions options) {
        ready = true;
        if (listener != null) listener.a(this, new w());
        return true;
    }

    /**
     * Tells whether an ad is ready.
     */
    public boolean f() {
        return ready;
    }

    /**
     * Shows the ready ad; tells whether it was shown.
     */
    public boolean h() {
        if (!ready) return false;
        ready = false;
        if (listener != null) listener.c(this);
        return true;
    }
}
