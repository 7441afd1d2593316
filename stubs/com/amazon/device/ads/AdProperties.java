// Stand-in for Amazon's ad properties (no ad network here).
package com.amazon.device.ads;

public class AdProperties {
}
