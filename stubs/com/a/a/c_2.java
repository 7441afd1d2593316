// Stand-in for the image loader: puts the given drawable into the view.
package com.a.a;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class c_2 {

    private Drawable drawable;

    public static c_2 a(Activity activity) {
        return new c_2();
    }

    public c_2 a(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public void a(ImageView view) {
        view.setImageDrawable(drawable);
    }
}
