package com.syritix.apk;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.apk.model.AppInfo;
import com.syritix.apk.common.AlertDialogFragment;
import com.syritix.apk.common.Utility;
import com.syritix.apk.btshare.R;
import com.syritix.apk.data.AppListAdapter;
import com.syritix.apk.data.AppsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Main list of installed user apps, with search, a navigation drawer, update dialogs from remote
 * config, and rating or share prompts.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, AlertDialogFragment.AlertListener {

    private static final String TAG = "MainActivity";

    private AppListAdapter appListAdapter;
    private RecyclerView recyclerView;
    private PackageChangeReceiver packageReceiver;

    private boolean forceUpdate = false;
    private boolean receiverRegistered = false;
    private List<AppInfo> userApps = new ArrayList<>();
    private SearchView searchView;
    private AppsManager appDataHelper;
    private ListRefreshHandler messageHandler;

    private void exitApp() {
        unregisterPackageReceiver();
        finish();
    }

    /**
     * Show the rating or share dialog after 2 secs
     * if the screen is still in the foreground.
     */
    private void launchRatingDialog(final int alertId) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ratingDialogPending && resumed) {
                        Utility.logDebug(TAG, "launchRatingDialog show");
                        ratingDialogPending = false;

                        switch (alertId) {
                            case 102:
                                Utility.showAlertDialog(fragmentManager, getString(R.string.rate), getString(R.string.rate_app_message),
                                        getString(R.string.yes), getString(R.string.no), alertId);
                                break;
                            case 110:
                                Utility.showAlertDialog(fragmentManager, getString(R.string.share_title), getString(R.string.share_button),
                                        getString(R.string.yes), getString(R.string.no), alertId);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 2000);
    }//end-launchRatingDialog

    /**
     * Init firebase object
     */
    private FirebaseRemoteConfig firebaseConfig;

    /**
     * Defaults are applied and read first so that Utility has values before the network fetch
     * finishes.
     */
    private void initFirebase() {
        Utility.logDebug(TAG, "initFireBase " + System.currentTimeMillis());
        firebaseConfig = FirebaseRemoteConfig.getInstance();


        firebaseConfig.setDefaults(R.xml.remote_config_defaults);
        Utility.readRemoteConfig(firebaseConfig);

        // Zero cache expiration asks for a fresh fetch on every launch.
        long cacheExpiration = 0;

        firebaseConfig.fetch(cacheExpiration)
                .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Utility.logDebug(TAG, "Fetch Succeeded Decipher current time " + System.currentTimeMillis());
                            firebaseConfig.activateFetched();
                            Utility.readRemoteConfig(firebaseConfig);

                            applyRemoteConfig();
                        } else {
                            Utility.logErrorMessage(TAG, "Fetch Failed");
                        }

                    }
                })
                .addOnFailureListener(MainActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Utility.logErrorMessage(TAG, "Fetch Failed msg = " + e.getMessage());
                    }
                });
    }

    private boolean ratingDialogPending;
    private FragmentManager fragmentManager;

    private boolean resumed;

    /**
     * The adapter's detail mode is turned off while the apps are loaded on a worker thread. The
     * handler puts them in the shared userApps list and turns it back on once loading is done.
     */
    private void loadUserApps() {
        // Create a new background thread.
        if (appListAdapter != null)
            appListAdapter.setDetailsEnabled(false);

        new Thread() {
            /**
             * This method is the heart of the new thread. Here we load all the user applications.
             * Could safely use on background thread as long as no UI operations are performed here.
             */
            @Override
            public void run() {
                // The worker fills a list of its own. The handler copies it into userApps, which the
                // adapter holds, on the main thread.
                List<AppInfo> loadedApps = new ArrayList<>();
                try {
                    appDataHelper.loadInstalledApps(loadedApps);
                } catch (Exception e) {
                    Utility.logErrorMessage(TAG, "User apps error found!");
                }
                // Send message to the main thread once complete so that the list can be updated.
                messageHandler.obtainMessage(0, loadedApps).sendToTarget();
            }
        }.start();
    } //LoadUserApps

    private boolean softUpdateShown;

    /**
     * Check for force Update, this is called after configupdated
     * this will check for version comparision
     * everytime user minimize we compare the version, if remote version greater than current we show force update dialog
     * after update we set the current version to remote version
     */
    private void checkForForcedUpdate() {
        int savedVersion = Utility.getVersion(this);
        Utility.logDebug(TAG, "currentVersion 5, savedVersion " + savedVersion + ", versionFromConfig , isFCUPdate " + Utility.isForceUpdate(this));
        if (savedVersion == 0 || !Utility.isForceUpdate(this)) //for install case
            Utility.setVersion(this, 5);
        else {
            //update and versionfromserver <= current version, update version
            if (savedVersion <= 5 && 5 >= Utility.getRemoteVersion(this)) {
                Utility.setVersion(this, 5);
                Utility.setForceUpdate(this, false);
                Utility.logDebug(TAG, "App has been updated, setForceUpdate false");
            } else {
                Utility.logDebug(TAG, "setForceUpdate true versionFromConfig " + Utility.getRemoteVersion(this));
                Utility.setForceUpdate(this, true);
                //create dialog
                forceUpdate = true;
                // Alert 103 has no negative button. Its positive click opens the store and exits.
                Utility.showAlertDialog(fragmentManager, getString(R.string.update), getString(R.string.update_text), getString(R.string.ok), null, 103);
            }
        }
    }//end-checkForUpdate


    /**
     * Check whether a newer release is available
     * and offer a soft update dialog.
     * <p>
     * will use the remote version read from the config
     */
    private void checkForNormalUpdate() {
        // Skipped while a forced update is showing, so at most one update dialog appears.
        if (!forceUpdate) {
            int savedVersion = Utility.getVersion(this);
            int remoteVersion = Utility.getRemoteVersion(this);
            Utility.logDebug(TAG, "checkForNormalUpdateDialog currentVersion 5, savedVersion " + savedVersion + ", versionFromConfig " + remoteVersion);
            if (savedVersion == 0 || 5 >= remoteVersion) //for install case
                Utility.setVersion(this, 5);
            else {
                softUpdateShown = true;
                Utility.logDebug(TAG, "App needs update, create a dialog");
                Utility.showAlertDialog(fragmentManager, getString(R.string.update), getString(R.string.update_soft_text), getString(R.string.yes), getString(R.string.no), 114);
            }
        }
    }

    private void checkForRatingDialog() {
        if (!forceUpdate) {
            // Each call counts one launch, and onResume calls this on every resume. Prompts come
            // on even counts above 2. Counts divisible by 6 (6, 12, and so on) get the share
            // prompt. Other even counts (4, 8, 10, and so on) get the rating prompt while fewer
            // than 2 ratings are recorded.
            int launches = Utility.incrementLaunches(Utility.getPreferences(this));

            Utility.logDebug(TAG, "checkForRatingDialog launches " + launches + ", FREQUENCY_OF_LAUNCH ");
            if (launches > 2 && (launches % 2) == 0) {
                if ((launches % 3) == 0)
                    launchRatingDialog(110);
                else if (Utility.getRatingCount(Utility.getPreferences(this)) < 2){
                    launchRatingDialog(102);
                }else
                    ratingDialogPending = false;
            } else
                ratingDialogPending = false;
        }
    }

    /**
     * Register app receiver
     */
    private void registerPackageReceiver() {
        if (!receiverRegistered) {
            try {
                IntentFilter appFilter = new IntentFilter();
                appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                appFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
                appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                appFilter.addDataScheme("package");
                if (packageReceiver == null) {
                    packageReceiver = new PackageChangeReceiver(this);
                }
                registerReceiver(packageReceiver, appFilter);
                receiverRegistered = true;
            } catch (Exception e) {
                Utility.reportError(TAG, "registerReceiver " + e.getMessage(), e);
            }
        } else {
            // Reaching this branch means the receiver is already registered. It is reported as an
            // error although nothing failed.
            Utility.reportError(TAG, "registerReceiver btHolder is null", new NullPointerException());
        }
    }

    private void unregisterPackageReceiver() {
        if (receiverRegistered && (packageReceiver != null)) {
            unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
    }


    /**
     * The remote values are stored every time. Update checks run only while the screen is resumed,
     * and onResume repeats the forced check anyway.
     */
    public void applyRemoteConfig() {
        if (Utility.config == null)
            return;

        Utility.logDebug(TAG, "onConfigChange");
        Utility.setShortUrl(this, Utility.config.getShortUrl());
        Utility.setRemoteVersion(this, Utility.config.getFcupdateversion());
        Utility.setForceUpdate(this, Utility.config.isFcupdate());

        if (resumed) {
            if (!forceUpdate) {
                if (Utility.config.isFcupdate())
                    this.checkForForcedUpdate();
            }
            checkForNormalUpdate();
        }
    }

    @Override
    public void onPositiveClick(int alertId) {
        switch (alertId) {
            case 102:
                if (Utility.isNetworkAvailable(this)) {
                    // The rating count goes up only when a network is available, so offline taps
                    // do not count toward the limit of 2.
                    Utility.incrementRatingCount(Utility.getPreferences(this));
                    Utility.openPlayStore(getApplicationContext(), getPackageName());
                } else {
                    Utility.showNoInternetToast(this);
                }

                break;
            case 103:
                forceUpdate = false;
                Utility.openPlayStore(getApplicationContext(), getPackageName());
                exitApp();
                break;
            case 114:
                Utility.openPlayStore(getApplicationContext(), getPackageName());
                break;
            case 110:
                Utility.shareApp(this);
                break;

            case 101:
                exitApp();
                break;
        }
    }

    public void showSystemAppError(String pkgName) {
        Utility.showAlertDialog(getSupportFragmentManager(), getString(R.string.system_app),
                String.format(getString(R.string.system_app_uninstall_error), pkgName), getString(R.string.ok), null, 120);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //close the drawer
        drawerLayout.closeDrawer(GravityCompat.START);

            if (id == R.id.nav_rate) {
                Utility.openPlayStore(this, getPackageName());
            } else if (id == R.id.nav_share) {
                Utility.shareApp(this);
            } else if (id == R.id.nav_more_apps) {
                Utility.openDeveloperPage(this);
            } else if (id == R.id.nav_privacy_policy) {
                Utility.openLink(this, Utility.getPrivacyPolicyUrl());
            } else if (id == R.id.nav_sendfeedback) {
                Utility.sendFeedback(this);
            } else if (id == R.id.nav_exit) {
                exitApp();
            }


        return true;
    }

    @Override
    public void onNegativeClick(int alertId) {

    }

    /**
     * App is installed via package receiver. So let's reload the list
     *
     * @param installedPackageId installed app
     */
    @Override
    public void onAppInstalled(String installedPackageId) {
        // The shown list, a filtered search result too, is cleared before the reload so that the
        // adapter never shows stale items while the worker thread loads the apps.
        userApps.clear();
        appListAdapter.setApps(userApps);
        showProgress();
        loadUserApps();
    }

    /**
     * App is uninstalled via package receiver. So let's reload the list
     *
     * @param uninstalledPackageId uninstalled app
     */
    @Override
    public void onAppUninstalled(String uninstalledPackageId) {
        userApps.clear();
        appListAdapter.setApps(userApps);
        showProgress();
        loadUserApps();
    }

    public void showProgress() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        //if search close the search box
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Utility.showAlertDialog(getSupportFragmentManager(), getString(R.string.exit), getString(R.string.exit_app_message),
                    getString(R.string.yes), getString(R.string.no), 101);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Utility.loadBannerAd(this, (AdView) findViewById(R.id.ad_view), (AdLayout) findViewById(R.id.adview));

        fragmentManager = getSupportFragmentManager();
        // Allows one rating or share prompt per creation of this activity.
        ratingDialogPending = true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.app_name);


        //initFirebase
        initFirebase();


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        int size = navigationView.getMenu().size();
        Utility.logDebug(TAG, "menu size " + size);
        try {
            for (int i = 0; i < size; i++) {
                Utility.tintMenuIcon(navigationView.getMenu().getItem(i), this);
            }
        } catch (Exception e) {
            Utility.reportError(TAG, "exception during coloring icons in oncreate", e);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        appListAdapter = new AppListAdapter(this, userApps);
        recyclerView.setAdapter(appListAdapter);
        // The handler is built on the main thread, so handleMessage runs there. It must exist
        // before loadUserApps, which sends to it.
        messageHandler = new ListRefreshHandler(this, appListAdapter);
        appDataHelper = new AppsManager(this);

        //show progress and load
        showProgress();
        loadUserApps();
    }

    /**
     * Search menu
     *
     * @param menu menu
     * @return status
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));

        //search listener to search
        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing into a collapsed view expands it first.
                if (searchView != null && searchView.isIconified()) {
                    searchView.onActionViewExpanded();
                }

                if (!TextUtils.isEmpty(newText)) {
                    // An empty query restores the full list. Otherwise a filtered result is shown,
                    // and the userApps list itself stays whole.
                    appListAdapter.setApps(Utility.filterApps(userApps, newText));
                } else
                    appListAdapter.setApps(userApps);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                return true;
            }
        };
        searchView.setOnQueryTextListener(listener);
        return super.onCreateOptionsMenu(menu);
    }

    //setpause false
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * App is resumed, hence add package filter and register
     */
    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;

        this.checkForForcedUpdate();

        checkForRatingDialog();

        registerPackageReceiver();

        // Set by the detail screen when a package was added or removed, so the list is reloaded
        // once and the flag is cleared.
        if (((MyApplication) getApplication()).packagesChanged) {
            ((MyApplication) getApplication()).packagesChanged = false;
            userApps.clear();
            appListAdapter.setApps(userApps);
            showProgress();
            loadUserApps();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver is unregistered in onStop and registered again in onResume. Package changes
        // that happen while stopped are picked up through the packagesChanged flag instead.
        unregisterPackageReceiver();
    }

    /**
     * Handler for refreshing the user apps list on the main thread.
     */
    private static class ListRefreshHandler extends Handler {

        private AppListAdapter adapter;
        private MainActivity activity;

        /**
         * Initialize a new instance with specified list adapter.
         *
         * @param adapter list view adapter
         */
        ListRefreshHandler(MainActivity act, AppListAdapter adapter) {
            this.activity = act;
            this.adapter = adapter;
        }

        /**
         * Handle refresh message. Refresh the data set in the adapter, when apps are loaded
         */
        @Override
        public void handleMessage(Message msg) {
            activity.userApps.clear();
            activity.userApps.addAll((List<AppInfo>) msg.obj);
            if (adapter != null) {
                adapter.setDetailsEnabled(true);
                // An open search filters the new list again.
                CharSequence query = activity.searchView == null ? null : activity.searchView.getQuery();
                adapter.setApps(TextUtils.isEmpty(query) ? activity.userApps : Utility.filterApps(activity.userApps, query.toString()));
            }
            activity.hideProgress();
        }
    }
}
