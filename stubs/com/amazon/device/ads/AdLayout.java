// Stand-in for Amazon's banner view (no ad network here): a load fills it with a blank ad.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdLayout extends View {

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdTargetingOptions options) {
        setBackgroundColor(Color.LTGRAY);
    }
}
