// Stand-in for AdMob's SDK entry point (no ad network here): blank ads need no set-up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
