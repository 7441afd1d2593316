/*
 * Carries one installed app's metadata, including its granted and denied permission names, between
 * screens as a Parcelable, and treats two entries as the same app when their package names match.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them. Changing
 * one side without the other shifts every later field, so each field would be read from a
 * neighbour's bytes.
 */
package com.syritix.apk.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One installed app as the list and the detail screen show it. The icon does not travel in the
 * parcel; the detail screen loads its own.
 */
public class AppInfo implements Parcelable {

    public String packageName;
    public String sourcePath;
    public long size;
    public Drawable icon;
    public String label;
    public String versionName;
    public long firstInstallTimeMillis;
    public long lastUpdateTimeMillis;
    public long versionCode;
    public long lastModified;
    public boolean systemApp;
    /**
     * Both lists are created here so that readStringList in the parcel constructor has an existing
     * list to fill.
     */
    public ArrayList<String> grantedPermissions = new ArrayList<>();
    public ArrayList<String> deniedPermissions = new ArrayList<>();

    public AppInfo() {
    }

    protected AppInfo(Parcel in) {
        packageName = in.readString();
        sourcePath = in.readString();
        size = in.readLong();
        label = in.readString();
        versionName = in.readString();
        firstInstallTimeMillis = in.readLong();
        lastUpdateTimeMillis = in.readLong();
        versionCode = in.readLong();
        lastModified = in.readLong();
        // The boolean travels as an int, 1 for true and 0 for false, so any nonzero value reads
        // back as true.
        systemApp = in.readInt() != 0;
        in.readStringList(grantedPermissions);
        in.readStringList(deniedPermissions);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(sourcePath);
        dest.writeLong(size);
        dest.writeString(label);
        dest.writeString(versionName);
        dest.writeLong(firstInstallTimeMillis);
        dest.writeLong(lastUpdateTimeMillis);
        dest.writeLong(versionCode);
        dest.writeLong(lastModified);
        dest.writeInt(systemApp ? 1 : 0);
        dest.writeStringList(grantedPermissions);
        dest.writeStringList(deniedPermissions);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * Two entries are the same app when their package names are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfo && packageName != null && packageName.equals(((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal package names give equal hashes, and a null name hashes
        // to 0.
        return packageName == null ? 0 : packageName.hashCode();
    }
}
