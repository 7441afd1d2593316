/*
 * RecyclerView adapter for MainActivity's list of installed apps. Each row shows a label, package
 * name, icon and a "new" badge. Tapping the card opens AppDetailActivity when details are enabled,
 * and the row also has an action button. The button counts taps in clickCount, and on the third
 * tap, if MyApplication has an ad ready, it shows the interstitial instead of acting. Otherwise,
 * once storage permission is held, it saves or shares the APK through MainActivity's saveApkAsync,
 * shareApkAsync, backupApp or shareApk, using the async copy path from API 24 and the direct path
 * below it.
 */
package com.syritix.apk.data;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syritix.apk.AppDetailActivity;
import com.syritix.apk.MainActivity;
import com.syritix.apk.MyApplication;
import com.syritix.apk.btshare.R;
import com.syritix.apk.common.Utility;
import com.syritix.apk.model.AppInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppListAdapter extends RecyclerView.Adapter {

    private List<AppInfo> apps;
    private MainActivity activity;
    public static long lastClickTime = 0;
    /**
     * One counter shared by every row. It is reset whenever it reaches 3, so it stays between 0
     * and 3.
     */
    private byte clickCount = 0;
    /**
     * False by default, so card taps do nothing until setDetailsEnabled(true) is called.
     */
    private boolean detailsEnabled;

    public AppListAdapter(MainActivity activity, List<AppInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView label;
        public TextView packageName;
        public ImageView icon;
        public ImageView openButton;
        private View badge;

        public AppViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_view);
            label = (TextView) itemView.findViewById(R.id.app_label);
            packageName = (TextView) itemView.findViewById(R.id.app_package);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            openButton = (ImageView) itemView.findViewById(R.id.openinapp);
            badge = itemView.findViewById(R.id.badge_new);
        }
    }


    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_view, parent, false);
        return new AppViewHolder(v);
    }

    public void bindAppItem(AppViewHolder holder, int position) {
        // The listeners set below capture this item, and rebinding a recycled view replaces them
        // with ones for the new item.
        final AppInfo app = apps.get(position);
        holder.label.setText(app.label);
        holder.packageName.setText(app.packageName);
        try {
            // A Glide failure is logged and binding continues without the icon.
            Glide.with(activity).load(app.icon).into(holder.icon);
        } catch (Throwable t) {
            Utility.logError("InstalledAppAdapter", "error in load image through glide " + t.getMessage(), t);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detailsEnabled) {
                    Intent detailIntent = new Intent(activity.getApplicationContext(), AppDetailActivity.class);
                    detailIntent.putExtra("app_detail", app);
                    activity.startActivity(detailIntent);
                }
            }
        });
        // The badge shows only when lastModified is set and recent, also on a recycled view.
        if (app.lastModified > 0) {
            long sinceModified = System.currentTimeMillis() - app.lastModified;
            // For example, a file modified two hours ago gives 7,200,000 ms, which is below
            // 86,400,000, so the badge shows. A timestamp in the future gives a negative value and
            // hides it.
            boolean isNew = sinceModified > 0 && sinceModified < TimeUnit.DAYS.toMillis(1);
            if (isNew) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        } else holder.badge.setVisibility(View.GONE);
        // The icon is picked by comparing a fixed package literal with other literals. As written,
        // none of them match, so the else branch sets the share icon.
        if ("com.syritix.apk.btshare".equals("com.syritix.apk.extract") || "com.syritix.apk.btshare".equals("com.syritix.apk.extractpro"))
            holder.openButton.setImageResource(R.drawable.save);
        if ("com.syritix.apk.btshare".equals("com.syritix.apk.uninstall") || "com.syritix.apk.btshare".equals("com.syritix.apk.uninstall"))
            holder.openButton.setImageResource(R.drawable.uninstall);
        else holder.openButton.setImageResource(R.drawable.share);

        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps 1 and 2 act normally. Tap 3 shows the ad if one is ready; if not,
                // it acts normally. Either way the counter resets, so an ad shows at most once
                // every three taps.
                clickCount++;
                if (clickCount >= 3 && ((MyApplication) activity.getApplication()).isAdReady()) {
                    clickCount = 0;
                    ((MyApplication) activity.getApplication()).showInterstitial();
                } else {
                    if (clickCount >= 3) clickCount = 0;
                    // In this branch, system apps get an error message, and any other app is sent
                    // to uninstall.
                    if ("com.syritix.apk.btshare".equals("com.syritix.apk.uninstall")) {
                        if (app.systemApp) {
                            activity.showSystemAppError(app.label);
                        } else {
                            Utility.uninstallApp(activity, app.packageName);
                        }
                    } else if (checkStoragePermission()) {
                        try {
                            // From API 24 the background copy is used, which shares through a
                            // FileProvider URI. Below it, the direct file-URI share or the backup
                            // path runs on the UI thread.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if ("com.syritix.apk.btshare".equals("com.syritix.apk.extract") || "com.syritix.apk.btshare".equals("com.syritix.apk.extractpro")) {
                                    activity.saveApkAsync(app);
                                } else {
                                    activity.shareApkAsync(app);
                                }
                            } else {
                                if ("com.syritix.apk.btshare".equals("com.syritix.apk.extract") || "com.syritix.apk.btshare".equals("com.syritix.apk.extractpro")) {
                                    activity.backupApp(app.packageName);
                                } else {
                                    activity.shareApk(app);
                                }
                            }
                        } catch (Exception t) {
                            // Only exceptions thrown on this thread land here. Failures in the
                            // background copy reach the user through the activity's handler
                            // instead.
                            Utility.logError("InstalledAppAdapter", "apk Share failed!!", t);
                            Utility.showToast(activity, activity.getString(R.string.error));
                        }
                    } else {
                        // checkStoragePermission has already asked for the permission, so after
                        // granting it the user must tap again.
                        Toast.makeText(
                                activity.getApplicationContext(),
                                R.string.permissionError,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every visible row against the new list.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setDetailsEnabled(boolean enabled) {
        detailsEnabled = enabled;
    }

    /**
     * Returns false while a permission request is pending, using request code 1. Below API 23 the
     * permission comes with installation, so it returns true.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Utility.logDebug("InstalledAppAdapter", "Permission is granted");
                return true;
            } else {
                Utility.logErrorMessage("InstalledAppAdapter", "Permission is revoked");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Utility.logDebug("InstalledAppAdapter", "Permission is granted");
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createAppViewHolder.
        bindAppItem((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }
}
