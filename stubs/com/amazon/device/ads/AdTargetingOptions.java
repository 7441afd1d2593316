// Stand-in for Amazon's ad targeting options (no ad network here): a blank ad targets nobody.
package com.amazon.device.ads;

public class AdTargetingOptions {

    /**
     * Would let the ad use the location; a blank ad has no use for it.
     */
    public AdTargetingOptions enableGeoLocation(boolean enableGeoLocation) {
        return this;
    }
}
