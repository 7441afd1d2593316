// Stand-in for Amazon's ad registration (no ad network here): checks the app key.
package com.amazon.device.ads;

public class AdRegistration {

    /**
     * A missing or blank key is refused.
     */
    public static void setAppKey(String appKey) {
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException("No app key");
        }
    }
}
