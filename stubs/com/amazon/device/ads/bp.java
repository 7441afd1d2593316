// Stand-in for Amazon's ad listener (no ad network here): a(e, m) failed, a(e, w) loaded,
// c(e) dismissed.
package com.amazon.device.ads;

public interface bp {
    void a(e ad, m error);

    void a(e ad, w adProperties);

    void c(e ad);
}
