/*
 * Shows the details of one installed app, passed in as an AppInfo parcelable under the
 * "app_detail" intent extra. The screen lists the icon, install and update dates, version, size
 * and permissions, and offers buttons to launch, uninstall, open the store page, and back up or
 * share the APK. onCreate reads the AppInfo and the AppsManager helper, and onStart rebuilds every
 * view through setupViews. onResume registers a package receiver whose callbacks set
 * MyApplication.packagesChanged and close this screen when the shown app is removed. Back, up and
 * removal all leave through closeActivity, which unregisters the receiver, shows an interstitial
 * and finishes.
 */
package com.syritix.apk;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.syritix.apk.model.AppInfo;
import com.syritix.apk.common.Utility;
import com.syritix.apk.btshare.R;
import com.syritix.apk.data.AppListAdapter;
import com.syritix.apk.data.AppsManager;
import com.syritix.apk.data.DeviceInfoAdapter;
import com.syritix.apk.data.PermissionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PackageChangeReceiver is built with this activity and calls back into onAppInstalled and
 * onAppUninstalled below.
 */
public class AppDetailActivity extends BaseActivity  {

    private static final String TAG = "AppDetailActivity";

    /**
     * Read from the intent in onCreate; setupViews, the click handlers and the receiver callbacks
     * all read its packageName, and fetchPermissions fills its permission lists in place.
     */
    private AppInfo appDetail;
    private PackageManager packageManager = null;

    /**
     * Created lazily by getDataHelper and reused for icon, size, launchability and permission
     * lookups.
     */
    private AppsManager dataHelper;
    private PackageChangeReceiver packageReceiver;
    /**
     * Lets onResume call registerPackageReceiver repeatedly while registering once, and lets
     * closeActivity and onDestroy both unregister without a second unregisterReceiver call.
     */
    private boolean receiverRegistered;

    /**
     * True between onResume and onPause.
     */
    private boolean resumed;


    /**
     * Runs from onStart, so each time the screen becomes visible the permissions are fetched again
     * and every listener is replaced.
     */
    private void setupViews() {
        // Paired with the timing logs at the end of this method.
        long start = System.currentTimeMillis();

        //some times app not installed.
        if (!dataHelper.isLaunchable(appDetail.packageName)) {
            // When isLaunchable reports the package missing, the screen shows a toast, closes, and
            // returns before any view is bound.
            Utility.showToast(this, getString(R.string.app_not_installed));
            closeActivity();
            return;
        }

        // A failure here is only logged, so the rest of the setup still runs.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(appDetail.label);
            }
        } catch (Exception e) {
            Utility.logErrorMessage(TAG, "inside the error getSupportActionBar");
        }

        ImageView icon = (ImageView)findViewById(R.id.imageView);
        // The icon comes from dataHelper by package name rather than from the AppInfo itself.
        icon.setImageDrawable(dataHelper.getAppIcon(appDetail.packageName));

        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //if not this app icon click
                if( !(AppDetailActivity.this.getPackageName().equals(appDetail.packageName)) ){
                    // The package check makes tapping the icon do nothing when the shown app is
                    // this app itself.
                    Utility.launchApp(AppDetailActivity.this,appDetail.packageName);
                }
            }
        });

        //Incase this app launch it self
        if(appDetail.packageName.contains("com.sampledev") && !("com.sampledev.apk.btshare".equals("com.sampledev.apk.uninstall")) ){
            // Packages whose name contains com.sampledev get no uninstall button; their open
            // button is hidden for system apps and otherwise opens the store page.
            View v = findViewById(R.id.unistall);
            v.setVisibility(View.GONE);


            //if system app
            if (appDetail.systemApp == true) {
                View openButton = findViewById(R.id.open);
                openButton.setVisibility(View.GONE);
            } else {
                View openButton = findViewById(R.id.open);
                // The "open" button opens the store page for the package through
                // Utility.openPlayStore, not the app itself.
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.openPlayStore(AppDetailActivity.this, appDetail.packageName);
                    }
                });
            }

        } else {


            // For system apps both the uninstall and open buttons are hidden.
            if (appDetail.systemApp == true) {
                View uninstallButton = findViewById(R.id.unistall);
                uninstallButton.setVisibility(View.GONE);
                View openButtonUn = findViewById(R.id.open);
                openButtonUn.setVisibility(View.GONE);

            } else {
                // Every non-system package except com.sampledev.apk.btshare gets a working
                // uninstall button; for that one package the button is hidden.
                if(!"com.sampledev.apk.btshare".equals(appDetail.packageName)) {
                    View uninstallButton = findViewById(R.id.unistall);
                    uninstallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utility.uninstallApp(AppDetailActivity.this, appDetail.packageName);
                        }
                    });
                }else{
                    View uninstallButton = findViewById(R.id.unistall);
                    uninstallButton.setVisibility(View.GONE);
                }

                View openButton = findViewById(R.id.open);
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.openPlayStore(AppDetailActivity.this, appDetail.packageName);

                    }
                });
            }

        }



        TextView installedDateText = (TextView)findViewById(R.id.install_time);
        // Both dates are stored as epoch milliseconds and formatted by Utility.formatDate.
        installedDateText.setText(Utility.formatDate(appDetail.firstInstallTimeMillis));

        TextView updatedDateText = (TextView)findViewById(R.id.update_time);
        updatedDateText.setText(Utility.formatDate(appDetail.lastUpdateTimeMillis));

        TextView versionNumber = (TextView)findViewById(R.id.version_number);
        versionNumber.setText(appDetail.versionName);

        TextView versionCode = (TextView)findViewById(R.id.versioncode_number);
        // versionCode is a long, hence Long.toString.
        versionCode.setText(Long.toString(appDetail.versionCode));

        // When formatSize yields an empty string, the appSize view keeps whatever text the layout
        // gives it.
        String formatSize = dataHelper.formatSize(appDetail.size);
        if (!TextUtils.isEmpty(formatSize))
            ((TextView)findViewById(R.id.appSize)).setText(formatSize);


        // fetchPermissions fills grantedPermissions and deniedPermissions on appDetail. It has to
        // run before the two lists are read.
        dataHelper.fetchPermissions(appDetail);
        // These lists are only valid after the fetchPermissions call above.
        ArrayList<String> allowedPermissions = appDetail.grantedPermissions;
        ArrayList<String> deniedPermissions = appDetail.deniedPermissions;
        // Keyed by permission name, so duplicates collapse, and because the denied loop runs
        // second, a name in both lists ends as denied. Example: granted [A, B] and denied [B] give
        // two rows, A allowed and B denied. Rows follow HashMap order, not the input order.
        Map<String, String> permissionsList = new HashMap<>();
        String descriptionAllowed = getString(R.string.allowed);
        String descriptionDenied = getString(R.string.denied);

        for(int i=0; i< allowedPermissions.size(); i++)
        {
            permissionsList.put(allowedPermissions.get(i), descriptionAllowed);
        }
        for(int x=0; x< deniedPermissions.size(); x++)
        {
            permissionsList.put(deniedPermissions.get(x), descriptionDenied);
        }


        //Permission Setup
        RecyclerView deviceList = (RecyclerView)findViewById(R.id.device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this));

        List<PermissionItem> deviceItems = new ArrayList<>();
        Set<Map.Entry<String, String>> entrySet = permissionsList.entrySet();
        for(Map.Entry<String, String> entry : entrySet)
        {
            deviceItems.add(new PermissionItem(entry.getKey(), entry.getValue()));
        }

        // With no permissions, the message view is shown, the list heading is hidden, and no
        // adapter is set.
        if(deviceItems.size() == 0)
        {
            TextView textView = (TextView)findViewById(R.id.permission_msg);
            textView.setVisibility(View.VISIBLE);
            findViewById(R.id.permissionlisttextview).setVisibility(View.GONE);
        }
        else
        {
            deviceList.setAdapter(new DeviceInfoAdapter(getApplicationContext(),deviceItems));
        }


        // Below Android N the backup goes through backupApp with the package name; from N on,
        // saveApkAsync gets the whole AppInfo. Any exception is logged and shown as an error
        // toast.
        FloatingActionButton floatingActionButton = (FloatingActionButton) this.findViewById(R.id.fab_menu);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When storage write permission is not granted, isStoragePermissionGranted asks for
                // it and returns false.
                if (isStoragePermissionGranted()) {
                    try {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                            backupApp(appDetail.packageName);
                        } else {
                            saveApkAsync(appDetail);
                        }

                    } catch (Exception e) {
                        Utility.logError(TAG, "apk Share failed!!", e);
                        Utility.showToast(AppDetailActivity.this, getString(R.string.error));
                    }
                } else {
                    // When isStoragePermissionGranted returns false, this click ends with the
                    // toast; the permission request it started does not resume the backup here.
                    Toast.makeText(getApplicationContext(), R.string.permissionError, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The first log is the time setupViews took; the second is the time elapsed since
        // AppListAdapter.lastClickTime.
        long end = System.currentTimeMillis();
        Utility.logDebug(TAG, "time taken "+(end-start));

        end = System.currentTimeMillis();
        Utility.logDebug(TAG, "time taken end "+( (end-AppListAdapter.lastClickTime)  ));

    }


    /**
     * Register app receiver
     */
    private void registerPackageReceiver() {
        // Repeated onResume calls register only once.
        if (!receiverRegistered) {
            try {
                IntentFilter appFilter = new IntentFilter();
                appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                appFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
                appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                // Package broadcasts carry a package: data URI, and a filter without this scheme
                // would not match them.
                appFilter.addDataScheme("package");
                // The receiver is built once and reused across registrations.
                if (packageReceiver == null) {
                    packageReceiver = new PackageChangeReceiver(this);
                }
                registerReceiver(packageReceiver, appFilter);
                receiverRegistered = true;
            } catch (Exception e) {
                // On failure the flag stays false, so the next onResume tries again.
                Utility.reportError(TAG, "registerReceiver "+e.getMessage(), e);
            }
        }
    }

    private void unregisterPackageReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so it runs only when the flag is set.
        if (receiverRegistered && (packageReceiver != null)) {
            unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
    }


    /**
     * App is installed via package receiver. Mark the app list for reload.
     * @param installedPackageId installed app
     */
    @Override
    public void onAppInstalled(String installedPackageId) {
        // An install does not change this screen; the flag makes MainActivity reload its list on
        // its next onResume.
        Utility.logDebug(TAG, "appInstalled "+installedPackageId);
        ((MyApplication) getApplication()).packagesChanged = true;
    }

    /**
     * App is uninstalled via package receiver. So let's finish
     * @param uninstalledPackageId uninstalled app
     */
    @Override
    public void onAppUninstalled(String uninstalledPackageId) {
        // The flag is set even when this screen stays open, so the main list still reloads later.
        Utility.logDebug(TAG, "appUninstalled "+uninstalledPackageId);
        ((MyApplication) getApplication()).packagesChanged = true;
        // The screen closes when the app it shows is the one that was removed.
        if (appDetail.packageName.equals(uninstalledPackageId))
            closeActivity();
    }

    //on back press close this screen
    @Override
    public void onBackPressed() {
        // Back goes through closeActivity so the receiver is unregistered and the interstitial is
        // shown.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appdetail);
        // Loads the banner into whichever of the two ad views the layout provides.
        Utility.loadBannerAd(this, (AdView) findViewById(R.id.ad_view), (AdLayout) findViewById(R.id.adview));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This has to run before setupViews calls getSupportActionBar, which happens in onStart,
        // after onCreate.
        setSupportActionBar(toolbar);

        // A later onStart reads this value, so it is set once per activity instance.
        appDetail = getIntent().getParcelableExtra("app_detail");
        dataHelper = getDataHelper();
    }

    /**
     * Share menu
     * @param menu menu
     * @return status
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPackageReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen; share follows the same permission and Android N split as the
        // floating button, using shareApk or shareApkAsync. Both cases return true to consume the
        // item.
        switch(id) {
            case android.R.id.home:
                closeActivity();
                return true;
            case R.id.action_share:
                if (isStoragePermissionGranted()) {
                    try {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                            shareApk(appDetail.packageName);
                        } else {
                            shareApkAsync(appDetail);
                        }
                    }catch (Exception e) {
                        Utility.logError(TAG, "apk Share failed!!", e);
                        Utility.showToast(this, getString(R.string.error));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.permissionError, Toast.LENGTH_SHORT).show();
                }
                return true;
        }

        // Other items go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Paired with unregisterPackageReceiver in closeActivity and onDestroy; the flag keeps
        // repeated resumes from stacking registrations.
        registerPackageReceiver();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Views are rebuilt on every start, so returning from the uninstall or store screens
        // refreshes them and can close the screen when the app is gone.
        setupViews();
    }

    /**
     * Returns the same AppsManager on every call after the first.
     */
    private AppsManager getDataHelper() {
        if (dataHelper == null)
            dataHelper = new AppsManager(getApplicationContext());
        return dataHelper;
    }

    private void closeActivity() {
        // The receiver is unregistered before finish, so no callback reaches a finishing activity.
        unregisterPackageReceiver();
        ((MyApplication) getApplicationContext()).showInterstitial();
        finish();
    }

    public void shareApk(String packageName){
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);

        PackageManager p = getPackageManager();
        List<ApplicationInfo> packages = p.getInstalledApplications(PackageManager.GET_META_DATA);
        String sourcepath = null;
        // The scan matches case-insensitively and keeps the last match. With no match, sourcepath
        // stays null, new File(null) throws NullPointerException, and onOptionsItemSelected
        // catches it and shows the error toast.
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase(packageName)){
                sourcepath = packageInfo.sourceDir;
            }
        }
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sourcepath)));
        i.setType("application/vnd.android.package-archive");

        startActivity(Intent.createChooser(i, getString(R.string.share_apk_dialog_title)));
    }


    /**
     * Returns true below Android M, where storage permission comes with installation. From M on,
     * if write permission is missing, it starts a request with code 1 and returns false at once;
     * otherwise it returns true.
     */
    public boolean isStoragePermissionGranted(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Utility.logDebug(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return false;
            } else {
                Utility.logDebug(TAG, "Permission is granted");
                return true;
            }
        }else{ //permission is automatically granted on sdk<23 upon installation
            Utility.logDebug(TAG,"Permission is granted");
            return true;
        }

    }

}
