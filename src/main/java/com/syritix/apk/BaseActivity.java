/*
 * Copies an installed app's APK into a folder under the public Downloads directory on a background
 * thread, then, back on the main thread, either confirms the save with a toast or opens a share
 * chooser for the copy. It can also share an APK straight from its installed path, or back it up
 * through ApkBackupper. shareApkAsync and saveApkAsync both run copyApkToSaveDir on a new thread.
 * They post the result to the main-looper handler with code 0 (share) or 1 (saved), or with code
 * 10 on any throwable. The savedFile field is shared between those threads: copyApkToSaveDir sets
 * it, and the handler uses it when a message carries no file.
 */
package com.syritix.apk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.syritix.apk.btshare.R;
import com.syritix.apk.common.Utility;
import com.syritix.apk.data.ApkBackupper;
import com.syritix.apk.model.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements AppShare.ShareListener {

    /**
     * Re-queried from PackageManager on every shareApk and backupApp call, so it holds the result
     * of the latest query.
     */
    protected List<ApplicationInfo> installedApps;

    /**
     * Written on the copying thread and read on the main thread by the handler when a message has
     * no file attached.
     */
    private File savedFile;

    /**
     * Bound to the main looper so that toasts and startActivity run on the UI thread, whichever
     * thread posts. Code 10 means error, 1 means saved, and any other code (0 from shareApkAsync)
     * shares the file.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // A finished copy comes with its own file, so save and share running together each
            // report theirs; an error message falls back to the last file created.
            File savedFile = msg.obj != null ? (File) msg.obj : BaseActivity.this.savedFile;
            // If no copy was ever started, an error message finds no file here and nothing is
            // shown, not even the error toast.
            if (savedFile != null) {
                Utility.logDebug("BaseActivity", "handleMessage " + msg.what + ", path " + savedFile.getPath());
                if (msg.what == 10) {
                    Utility.showToast(BaseActivity.this, getString(R.string.error));
                } else if (msg.what == 1) {
                    Utility.showToast(BaseActivity.this, getString(R.string.apk_saved_location));
                } else {
                    Uri uri;
                    if (isNougatOrLater()) {
                        uri = FileProvider.getUriForFile(BaseActivity.this,
                                getPackageName() + ".provider", savedFile);
                    } else {
                        uri = Uri.fromFile(savedFile);
                    }
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, savedFile.getName());
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    i.setType("application/zip");
                    // Permissions are granted before the chooser opens, so whichever target the
                    // user picks can already read the URI.
                    grantUriToResolvers(BaseActivity.this, uri, i);
                    startActivity(Intent.createChooser(i, getString(R.string.share_apk_dialog_title)));
                }
            }
        }
    };

    /**
     * Grants read access on the URI to the package of each activity that matches the intent under
     * MATCH_DEFAULT_ONLY. Below API 24 it does nothing, because file URIs need no grant.
     */
    private void grantUriToResolvers(Context context, Uri uri, Intent i) {
        if (isNougatOrLater()) {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    private static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static String getApkExtension() {
        return ".apk";
    }

    public void shareApk(AppInfo app) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        String sourceDir = null;
        for (ApplicationInfo info : installedApps) {
            if (info.packageName.equalsIgnoreCase(app.packageName)) {
                sourceDir = info.sourceDir;
            }
        }
        i.putExtra(
                Intent.EXTRA_STREAM,
                Uri.fromFile(new File(
                        sourceDir)));
        i.setType("application/vnd.android.package-archive");
        startActivity(Intent.createChooser(i, getString(R.string.share_apk_dialog_title)));
    }

    /**
     * The copy runs on a fresh thread so file I/O stays off the UI thread; the handler then opens
     * the share chooser for the returned copy.
     */
    public void shareApkAsync(final AppInfo app) {
        Utility.logDebug("BaseActivity", "shareApkNougat");
        new Thread() {
            @Override
            public void run() {
                try {
                    handler.obtainMessage(0, copyApkToSaveDir(app)).sendToTarget();
                } catch (Throwable t) {
                    Utility.logError("BaseActivity", "shareApkNougat User apps error found! " + t.getMessage(), t);
                    // An empty message has a null obj, so the handler falls back to savedFile,
                    // which copyApkToSaveDir set before the copy began.
                    handler.sendEmptyMessage(10);
                }
            }
        }.start();
    }

    /**
     * Returns Downloads/<app_name>. The result of mkdirs is not checked, so the directory may
     * still be missing; a later FileOutputStream on it then throws IOException.
     */
    public File getSaveDirectory() {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File saveDir = new File(downloadDir, getString(R.string.app_name));
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        return saveDir;
    }

    /**
     * Same flow as shareApkAsync, but with code 1, so the handler only shows the saved-location
     * toast.
     */
    public void saveApkAsync(final AppInfo app) {
        Utility.logDebug("BaseActivity", "saveApk");
        new Thread() {
            @Override
            public void run() {
                try {
                    handler.obtainMessage(1, copyApkToSaveDir(app)).sendToTarget();
                } catch (Throwable t) {
                    Utility.logError("BaseActivity", "saveApkNougat User apps error found! " + t.getMessage(), t);
                    handler.sendEmptyMessage(10);
                }
            }
        }.start();
    }

    /**
     * Sets savedFile before copying, so the handler sees it even if the copy fails partway. The
     * name is label plus versionName, for example "Maps" and "10.2" give "Maps10.2.apk"; a null
     * versionName gives "Mapsnull.apk". Returns the copy, which this call alone writes to.
     */
    public File copyApkToSaveDir(AppInfo app) throws IOException {
        Utility.logDebug("BaseActivity", "executeBackground");

        File source = new File(app.sourcePath);
        //create backup directory
        File backup = getSaveDirectory();
        //create backup file
        File copy = new File(backup, app.label + app.versionName + getApkExtension());
        savedFile = copy;
        // Any earlier copy with the same name is removed first, so the new file is written from
        // scratch.
        if(copy.exists())copy.delete();
        //Backup APK File
        byte[] buffer = new byte[200 * 1024];
        // Both streams are closed, on failure too.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(copy)) {

            // write bytes
            int length;
            // Reads in 200 KiB chunks. Only the count returned by read is written each pass, so a
            // short final chunk is copied exactly, and -1 ends the loop.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        }
        return copy;
    }

    /**
     * Finds the package by name, ignoring case, and backs it up with ApkBackupper. On success it
     * shows a toast and returns, so later matches are not processed; if nothing matches, nothing
     * happens.
     */
    public void backupApp(String packageName) {
        installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo info : installedApps) {
            if (info.packageName.equalsIgnoreCase(packageName)) {
                final ApkBackupper backupper = new ApkBackupper();
                try {
                    backupper.backup(info, this);
                    Toast.makeText(
                            this,
                            getString(R.string.app_backed_up),
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any backup exception opens this dialog. Its OK button retries through
                    // saveBackup and toasts success or save_error; Cancel only dismisses.
                    new AlertDialog.Builder(this).
                            setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.root_permission))
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                backupper.saveBackup(info, BaseActivity.this);
                                                Toast.makeText(
                                                        BaseActivity.this,
                                                        getString(R.string.saved_successful),
                                                        Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(
                                                        BaseActivity.this,
                                                        getString(R.string.save_error),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                            ).setNegativeButton(getString(R.string.cancel), null).show();
                }
            }
        }
    }
}
