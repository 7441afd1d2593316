// Stand-in for Amazon's ad (no ad network here), as its listener sees it.
package com.amazon.device.ads;

public interface Ad {
}
