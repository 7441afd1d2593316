package com.syritix.apk;

/**
 * Holds the callbacks through which the screens hear of package changes.
 */
public class AppShare {

    /**
     * Told by PackageChangeReceiver of each package that is added or removed.
     */
    public interface ShareListener {
        /**
         * The name is null when the broadcast carried no data URI.
         */
        void onAppInstalled(String packageName);

        void onAppUninstalled(String packageName);
    }
}
