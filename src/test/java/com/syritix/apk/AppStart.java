/*
 * Runs the real main screen against packages taken from a system property, prints each listed
 * row's label and package, and saves a rendering of the whole window as a PNG.
 */
package com.syritix.apk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syritix.apk.btshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: installs the apps named by -Dapps (package=Label, comma separated), starts the
 * manifest's launcher activity, prints the listed rows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        for (String app : System.getProperty("apps", "").split(",")) {
            String[] parts = app.trim().split("=");
            // An entry without "=" uses its package as its label; empty entries are skipped,
            // including the single empty entry that "".split(",") gives when the property is
            // unset.
            if (!parts[0].isEmpty()) Device.install(parts[0], parts.length > 1 ? parts[1] : parts[0]);
        }
        Activity activity = Device.startMain();

        ListView list = activity.findViewById(R.id.recycler_view);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.app_label)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.app_package)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets draw produce real pixels; the bitmap takes the laid-out size
        // of the decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
