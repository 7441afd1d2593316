// Stand-in for Glide's request builder: puts the loaded drawable into the view.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class RequestBuilder {

    private final Drawable drawable;

    RequestBuilder(Drawable drawable) {
        this.drawable = drawable;
    }

    public void into(ImageView view) {
        view.setImageDrawable(drawable);
    }
}
