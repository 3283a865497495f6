/*
 * Acts as the process-wide handler for uncaught exceptions. It writes a crash report to the cache
 * directory: app info, the exception, memory, device and display info, every thread's stack, and a
 * logcat dump. On OutOfMemoryError it also writes a heap dump. It then relaunches the app's launch
 * activity and uploads the report as a multipart POST to AppConfig.slaveServerUrl +
 * "android/crash". Finally it passes the exception to the handler that was installed before it.
 * install must run before any crash it should catch.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.melsadex.android.net.http.HttpRequester;

import com.melsadex.join.homed.AppConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public  final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private CharSequence appLabel;

    /**
     * The instanceof check makes repeated calls harmless: a CrashHandler is never wrapped in
     * another one, which would write and upload every report twice.
     */
    public static synchronized void install(Context context)   {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        }
    }

    Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    private CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        // This runs inside install before setDefaultUncaughtExceptionHandler, so it captures the
        // previous handler, not this one.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.appLabel = context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    /**
     * One shared formatter yields "RP_" followed by 14 digits from year to second. Two crashes in
     * the same second with the same message get the same name.
     */
    static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

     /**
      * The label is cut to 16 characters and then URL-encoded so it can sit in a file name. For
      * example, "Attempt to invoke virtual method" becomes "Attempt+to+invok". A null or empty
      * message adds no suffix.
      */
     String buildLogName(String extraLabel) {
        String ret = "RP_" + DATE_FORMAT.format(new Date());

        if (extraLabel != null && extraLabel.length() > 0) {
            //encode for file path
            String label = extraLabel.length() > 16 ? extraLabel.substring(0, 16) : extraLabel;
            ret = ret + "-" + URLEncoder.encode(label);
        }

        return ret;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // Catching Throwable here means a failure while reporting still reaches the previous
        // handler below.
        try {

            File rootDir = context.getCacheDir();

            String logFileName = buildLogName(e.getMessage());

            //write exception/stack/logcat info to log file
            File logFile = new File(rootDir, logFileName + ".log");
            logFile.setReadable(true, true);
            // PrintWriter(File) creates the file, or truncates an existing one with the same name.
            PrintWriter writeLog = new PrintWriter(logFile);
            writeAppInfo(writeLog);
            writeLog.println();
            writeLog.println("Exception for crash --------");
            writeLog.println("Exception in thread- " + t.getName() + "-" + t.getId());
            e.printStackTrace(writeLog);
            writeDeviceInfo(writeLog);
            writeThreadStacks(writeLog);
            writeLogcat(writeLog);
            writeLog.close();


            //if OutOfMemoryError, generate hprof
            if (e instanceof OutOfMemoryError) {
                File hprof = new File(rootDir, logFileName + ".hprof");
                hprof.setReadable(true, true);
                try {
                    android.os.Debug.dumpHprofData(hprof.getAbsolutePath());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // 启动首页
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            //upload
            uploadFile(AppConfig.slaveServerUrl + "android/crash" ,logFile);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // The previous handler decides what happens to the process after the report.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    public void writeThreadStacks(PrintWriter logStream) {

        logStream.println();
        logStream.println("Thread stack ---------");

        // A snapshot of all live threads, including the crashing one.
        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();

        Iterator<Map.Entry<Thread, StackTraceElement[]>> it = stackTraces.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Thread, StackTraceElement[]> entry = it.next();
            logStream.println("thread - " + entry.getKey().getName() + "-" + entry.getKey().getId());

            StackTraceElement[] stackTrace = entry.getValue();

            for (StackTraceElement element : stackTrace) {
                logStream.println("    " + element.toString());
            }
        }
    }

    public void writeAppInfo(PrintWriter printWriter) {

        try {
            // If the package cannot be found, the whole application section is omitted and the
            // report continues.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            printWriter.println("Application Info ---------");
            printWriter.println("appName: " + appLabel);
            printWriter.println("package: " + context.getPackageName());
            printWriter.println("versionName: " + info.versionName);
            printWriter.println("versionCode: " + info.versionCode);
            printWriter.println("sharedUserId: " + info.sharedUserId);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

    }


    private void writeDeviceInfo(PrintWriter printWriter) {

        printWriter.println();
        printWriter.println("Memory Information --------");
        android.os.Debug.MemoryInfo memInfo = new android.os.Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(memInfo);

        printWriter.println("TotalPss: " + memInfo.getTotalPss() + "KB");
        printWriter.println("TotalPrivateDirty: " + memInfo.getTotalPrivateDirty() + "KB");
        printWriter.println("TotalSharedDirty: " + memInfo.getTotalSharedDirty() + "KB");
        // Debug.MemoryInfo already reports KB, but the native heap sizes are in bytes and are
        // divided here. For example, 10485760 bytes is printed as 10240KB.
        printWriter.println("HeapAllocatedSize: " + android.os.Debug.getNativeHeapAllocatedSize() / 1024 + "KB");
        printWriter.println("HeapSize: " + android.os.Debug.getNativeHeapSize() / 1024 + "KB");

        printWriter.println();
        printWriter.println("Device Information ---------");
        printWriter.println("manufactor: " + android.os.Build.MANUFACTURER);
        printWriter.println("model: " + android.os.Build.MODEL);
        printWriter.println("version: " + android.os.Build.VERSION.RELEASE);
        printWriter.println("product: " + android.os.Build.PRODUCT);
        printWriter.println("hardware: " + android.os.Build.HARDWARE);
        printWriter.println("board: " + android.os.Build.BOARD);
        printWriter.println("device: " + android.os.Build.DEVICE);
        printWriter.println("CPU_ABI: " + android.os.Build.CPU_ABI);
        printWriter.println("CPU_ABI2: " + android.os.Build.CPU_ABI2);


        printWriter.println();
        printWriter.println("Display Information --------");
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();

        printWriter.println("Width: " + displayMetrics.widthPixels);
        printWriter.println("Height: " + displayMetrics.heightPixels);
        printWriter.println("Density: " + displayMetrics.density);
        printWriter.println("DPI: " + displayMetrics.densityDpi);
        printWriter.println("ScaledDensity: " + displayMetrics.scaledDensity);


    }


    private void writeLogcat(PrintWriter printWriter) {

        try {
            printWriter.println();
            printWriter.println("Logcat Information --------");
            List<String> list = new ArrayList<>();
            list.add("logcat");
            // "-d" dumps the buffer and exits, so the read loop below ends. "-v time" adds
            // timestamps, and "*:V" includes every tag at every level.
            list.add("-d");
            list.add("-v");
            list.add("time");
            list.add("*:V");

            String[] cmd = list.toArray(new String[list.size()]);

            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = null;

            while (((line = bufferedReader.readLine()) != null)) {
                String trim = line.trim();
                // Blank lines are dropped, and the kept lines lose their leading indentation to
                // trim().
                if (trim.length() > 0) {
                    printWriter.println(trim);
                }
            }

            bufferedReader.close();


        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the whole multipart body in memory: an opening boundary, a form-data part named
     * "logfile" carrying the file name, the raw file bytes, and then the closing boundary. The
     * POST runs on a new thread that is joined, so this call blocks until it finishes. The result
     * is only logged, and the method returns null on both paths.
     */
    private String uploadFile(String uri, File log) {

        Log.d(CrashHandler.class.getName(), "start upload file to url " + uri);

        StringBuilder sb = new StringBuilder();

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // A multipart body opens with its boundary, and says which boundary it uses.
            sb.append(boundaryStart).append("\r\n");
            sb.append("content-disposition: form-data; name=\"logfile\"; filename=\"" + log.getName() + "\"").append("\r\n");
            sb.append("Content-Type: application/octet-stream; charset=" + "utf-8").append("\r\n").append("\r\n");

            outputStream.write(sb.toString().getBytes());

            InputStream in = new FileInputStream(log);
            byte[] buf = new byte[8192];
            int len = -1;
            try {
                while ((len = in.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
            outputStream.write(("\r\n\r\n").getBytes());
            outputStream.write((boundaryEnd + "\r\n").getBytes());

            final ByteArrayEntity entity = new ByteArrayEntity(outputStream.toByteArray());
            // The header must name the same boundary string that delimits the body, or the server
            // cannot split the parts.
            entity.setContentType("multipart/form-data; boundary=" + randomBoundary);


            final HttpRequester requester = new HttpRequester();

            HttpPost post = new HttpPost(uri);
            post.setEntity(entity);

            Thread uploadThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    String ret = null;

                    try {
                        ret = requester.post(uri, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d(CrashHandler.class.getName(), "result=" + ret);

                }
            });
            uploadThread.start();
            uploadThread.join();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;

    }


    /**
     * Static fields initialise in textual order, so randomBoundary must stay above boundaryStart
     * and boundaryEnd, which are built from it. One value is used per process.
     */
    private static final String randomBoundary = randomString();

    private static final String boundaryStart = ("--" + randomBoundary);

    private static final String boundaryEnd = ("--" + randomBoundary + "--");

    /**
     * Appends 11 characters, for i from 1 to 11, choosing the branch from (time + i) mod 3. For
     * example, time % 3 == 1 with time % 26 == 2 appends 'C'.
     */
    private static String randomString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < 12; i++) {
            long time = System.currentTimeMillis() + i;
            if (time % 3 == 0) {
                sb.append((char) time % 9);
            } else if (time % 3 == 1) {
                sb.append((char) (65 + time % 26));
            } else {
                sb.append((char) (97 + time % 26));
            }
        }
        return sb.toString();
    }


}
