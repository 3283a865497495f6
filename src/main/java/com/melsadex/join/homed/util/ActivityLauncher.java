package com.melsadex.join.homed.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Small system helpers: installed-app and tablet checks, an internet probe, file URIs and image
 * sharing, a password-strength hint and starting an activity by class name.
 */
public final class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";
    private static final int PROBE_TIMEOUT_MS = 3000;
    /** Suffix of the FileProvider authority the app declares (package name + this). */
    private static final String FILE_PROVIDER_SUFFIX = ".BoFileProvider";

    private ActivityLauncher() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isTablet() {
        if (BaseApplication.instance == null) {
            return false;
        }
        int layout = BaseApplication.instance.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Opens a TCP connection to AppConfig.internetProbeUrl. The probe runs on its own thread, so it may be
     * called from the UI thread; it waits at most a few seconds.
     */
    public static boolean canReachInternet() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Boolean> result = executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Socket socket = new Socket();
                    try {
                        URI probe = URI.create(AppConfig.internetProbeUrl);
                        socket.connect(new InetSocketAddress(probe.getHost(), probe.getPort() < 0 ? 80 : probe.getPort()),
                                PROBE_TIMEOUT_MS);
                        return true;
                    } catch (Exception e) {
                        return false;
                    } finally {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            return result.get(PROBE_TIMEOUT_MS + 500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.w(TAG, "internet probe failed: " + e);
            return false;
        } finally {
            executor.shutdownNow();
        }
    }

    /**
     * A release time ("yyyy-MM-dd ...") as MM-dd in the current year, yyyy-MM-dd otherwise;
     * "" when there is none.
     */
    public static String formatTime(String releaseTime) {
        if (TextUtils.isEmpty(releaseTime)) {
            return "";
        }
        return DateUtil.formatDate(releaseTime);
    }

    /**
     * A content:// URI through the app's FileProvider on Android 7 and later, a file:// URI
     * before that or when the provider does not cover the file.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + FILE_PROVIDER_SUFFIX, file);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "no FileProvider path for " + file + ": " + e.getMessage());
            }
        }
        return Uri.fromFile(file);
    }

    public static void shareImage(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startShare(context, intent);
    }

    public static void shareImages(Context context, ArrayList<Uri> uris) {
        if (context == null || uris == null || uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startShare(context, intent);
    }

    private static void startShare(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享到");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "没有可以分享的应用");
        }
    }

    /**
     * Shows the strength of the typed password under the input: too short below 6 characters,
     * then weak / medium / strong by how many of digits, letters and other characters it mixes.
     * An empty password hides the hint.
     */
    public static void showPasswordTip(String pwd, TextView tip) {
        if (tip == null) {
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            tip.setVisibility(View.GONE);
            return;
        }
        tip.setVisibility(View.VISIBLE);
        if (pwd.length() < 6) {
            tip.setText("密码长度不能少于6位");
            tip.setTextColor(Color.parseColor("#F44336"));
            return;
        }
        boolean digit = false;
        boolean letter = false;
        boolean other = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        if (kinds <= 1) {
            tip.setText("密码强度：弱");
            tip.setTextColor(Color.parseColor("#F44336"));
        } else if (kinds == 2) {
            tip.setText("密码强度：中");
            tip.setTextColor(Color.parseColor("#FF9800"));
        } else {
            tip.setText("密码强度：强");
            tip.setTextColor(Color.parseColor("#4CAF50"));
        }
    }

    public static void startActivityByName(Activity activity, String className) {
        if (activity == null || TextUtils.isEmpty(className)) {
            return;
        }
        try {
            activity.startActivity(new Intent(activity, Class.forName(className)));
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no activity class " + className);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "activity not declared: " + className);
        }
    }
}
