// Stand-in for Firebase Remote Config (no Firebase server here): defaults come from an XML
// resource, and a fetch reads the properties file named by the system property remote.config.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * The instance of the initialised app.
     */
    public static FirebaseRemoteConfig getInstance() {
        Context context = FirebaseApp.getApplicationContext();
        if (instance == null || instance.context != context) instance = new FirebaseRemoteConfig(context);
        return instance;
    }

    /**
     * Sets the defaults from an XML resource of entries, each with a key and a value.
     */
    public void setDefaults(int defaultsResId) {
        try (XmlResourceParser parser = context.getResources().getXml(defaultsResId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults", e);
        }
    }

    /**
     * Fetches later on the main thread, as a network fetch would complete.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored, so each fetch rereads the file, while the library may
        // return a cached result younger than that age.
        final Task<Void> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String path = System.getProperty("remote.config");
                Properties properties = new Properties();
                try (Reader reader = new FileReader(path == null ? "" : path)) {
                    properties.load(reader);
                } catch (IOException e) {
                    task.complete(e);
                    return;
                }
                fetched = new HashMap<>();
                for (String key : properties.stringPropertyNames()) fetched.put(key, properties.getProperty(key));
                task.complete(null);
            }
        });
        return task;
    }

    /**
     * Makes the fetched values current; tells whether there were any.
     */
    public boolean activateFetched() {
        if (fetched == null) return false;
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        // Values are trimmed here; the library returns them as stored.
        return value == null ? "" : value.trim();
    }

    public boolean getBoolean(String key) {
        // Here only "true", in any letter case, gives true; the library also accepts 1, t, yes, y
        // and on.
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
