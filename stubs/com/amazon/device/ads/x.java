// Stand-in for Amazon's ad registration (no ad network here): checks the app key.
package com.amazon.device.ads;

public class x {

    /**
     * Sets the app key; a missing or blank key is refused.
     */
    public static void a(String appKey) {
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException("No app key");
        }
    }
}
