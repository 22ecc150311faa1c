/*
 * Collects the host app's package name, label and version name from the package manager, a random
 * app UID kept in the context's settings, and fixed SDK identity strings. The constructor looks up
 * the ApplicationInfo and PackageInfo once; getAppName, getAppVersionName and toString read those
 * lookups, so they need the constructor's lookups to have succeeded.
 */
package com.brarevio.internal.utility.info;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brarevio.internal.SPXContext;
import com.brarevio.v4.SpotX;

import java.util.UUID;

public class AppInfo {
    private static final String UID_KEY = "app_info.uid";

    private ApplicationInfo _appInfo;
    private PackageInfo _pkgInfo;
    private SPXContext _context;
    private String _packageName;

    public AppInfo(SPXContext context) {
        _context = context;
        // Starts empty so that getPkgName returns "" rather than null if getPackageName throws.
        _packageName = "";

        try {
            PackageManager manager = _context.getActivity().getPackageManager();
            _packageName = _context.getActivity().getPackageName();
            _appInfo = manager.getApplicationInfo(_packageName, 0);
            _pkgInfo = manager.getPackageInfo(_packageName, 0);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Returns the persisted app GUID, generating one if none exists.
     */
    public String getAppUid() {
        // The first call stores a random UUID with apply, which writes in the background; later
        // calls, even in a new process, read back the same value.
        String uid = _context.getSettings().getString(UID_KEY, null);

        if(uid == null) {
            uid = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = _context.getSettings().edit();
            edit.putString(UID_KEY, uid);
            edit.apply();
        }

        return uid;
    }

    /**
     * Returns the SDK version.
     */
    public static String getSdkVersion() {
        return SpotX.version;
    }

    /**
     * Returns the SDK package name.
     */
    public static String getSdkPkgName() {
        return "com.brarevio";
    }

    /**
     * Returns the SDK name.
     */
    public static String getSdkName() {
        return "SpotX SDK";
    }

    public String getPkgName() {
        return _packageName;
    }

    public String getAppName() {
        // The label is fetched from the package manager on every call, not cached.
        return _context.getActivity().getPackageManager().getApplicationLabel(_appInfo).toString();
    }

    public String getAppVersionName() {
        return _pkgInfo.versionName;
    }

    @Override
    public String toString() {
        final String LF = "\n";
        // Builds the text by calling the getters, so it depends on the same constructor lookups
        // they do.
        return "AppInfo: " + LF
                + "          appPkg: " + getPkgName() + LF
                + "         appName: " + getAppName() + LF
                + "  appVersionName: " + getAppVersionName() + LF;
    }
}
