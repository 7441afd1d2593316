// Stand-in for Amazon's ad error (no ad network here).
package com.amazon.device.ads;

public class AdError {
}
