package com.syritix.apk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.syritix.apk.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies an installed app's APK, named after its package, out of its source folder.
 */
public class ApkBackupper {

    /**
     * Copies into the save folder on external storage that BaseActivity names.
     */
    public void backup(ApplicationInfo info, Context context) throws IOException {
        // The context must be a BaseActivity, or the cast throws ClassCastException.
        copy(info, ((BaseActivity) context).getSaveDirectory());
    }

    /**
     * Copies into the app's own external files folder, which needs no storage permission.
     */
    public void saveBackup(ApplicationInfo info, Context context) throws IOException {
        copy(info, context.getExternalFilesDir(null));
    }

    private void copy(ApplicationInfo info, File folder) throws IOException {
        // The file is the package name plus the extension, for example com.alpha.maps.apk.
        File target = new File(folder, info.packageName + BaseActivity.getApkExtension());
        // A file already of that name is overwritten; a missing folder makes the copy throw
        // IOException.
        Files.copy(new File(info.sourceDir).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
