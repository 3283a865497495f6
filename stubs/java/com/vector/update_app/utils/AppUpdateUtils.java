// Stand-in for the AppUpdate library (com.vector.update_app, published on jcenter only, not served): its helpers.
package com.vector.update_app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.vector.update_app.UpdateAppBean;

import java.io.File;

public class AppUpdateUtils {
    private static final String IGNORE_PREFS = "update_app_ignore_version";

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The update's APK file: the last part of its URL, in its target path. */
    public static File getAppFile(UpdateAppBean updateApp) {
        String url = updateApp.getApkFileUrl();
        String name = url == null ? "update.apk" : Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        return new File(updateApp.getTargetPath(), name);
    }

    public static boolean appIsDownloaded(UpdateAppBean updateApp) {
        File file = getAppFile(updateApp);
        return file.isFile() && file.length() > 0;
    }

    public static void installApp(Activity activity, File file) {
        installApp((Context) activity, file);
    }

    public static void installApp(Fragment fragment, File file) {
        installApp(fragment.getActivity(), file);
    }

    /** Hands the APK to the system's package installer. */
    public static void installApp(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The user chose not to be told about this version again. */
    public static void saveIgnoreVersion(Context context, String newVersion) {
        context.getSharedPreferences(IGNORE_PREFS, Context.MODE_PRIVATE).edit()
                .putString("ignore_version", newVersion).apply();
    }

    public static boolean isNeedIgnore(Context context, String newVersion) {
        return newVersion != null && newVersion.equals(context.getSharedPreferences(IGNORE_PREFS,
                Context.MODE_PRIVATE).getString("ignore_version", null));
    }

    /** External storage can be written. */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
