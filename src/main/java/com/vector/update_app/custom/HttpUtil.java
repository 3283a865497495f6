/*
 * Runs GET and POST requests with HttpURLConnection, one new background thread per call, and reads
 * the whole response body into memory. The text or the exception goes back through Callback on the
 * thread that made the request, by way of a Handler created there. Both request methods build
 * their connections with openGetConnection or openPostConnection, which share applyHeaders and
 * buildQueryString, and both pass null headers. Other helpers map exceptions and status codes to
 * short user-facing messages and report connectivity. Warnings are written only while the shared
 * logEnabled flag is set, and UpdateHelper toggles that flag.
 */
package com.vector.update_app.custom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Http请求和其他公共函数
 *
 */
public class HttpUtil {
    /**
     * Global switch read by logWarn and logException; it is public and static, so one change
     * affects every caller in the process.
     */
    public static boolean logEnabled = true;

    /**
     * 请求网络接口数据
     *
     * @param url      请求url
     * @param map      请求参数
     * @param callback 请求回调
     */
    public static void requestGet(final String url, final Map<String, String> map, final Callback callback) {
        // Created on the calling thread, so that thread needs a Looper, typically the main thread;
        // results are posted back to it instead of running on the worker thread.
        final Handler handler = new Handler();
        // A fresh thread is started per request, and nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = openGetConnection(url, map, null);
                    // A non-200 status only logs a warning here and reading still proceeds; if
                    // getInputStream throws for that status, the IOException branch reports it to
                    // onError.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        logWarn("ResponseCode ERROR:" + getHttpErrorMessage(conn.getResponseCode()));
                    }
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                    // Copies the body in 1 KB chunks until read returns -1 at end of stream, so
                    // the full body is held in memory.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    bis.close();
                    is.close();
                    final byte[] bytes = outStream.toByteArray();
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The bytes are decoded with the platform default charset.
                                callback.onSuccess(new String(bytes));
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    // Bad URLs and I/O failures take the same onError path; with no callback the
                    // error is dropped silently.
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                } finally {
                    // Runs on success and on failure alike, so the connection is released either
                    // way.
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }).start();
    }


    /**
     * 请求网络接口数据
     *
     * @param url      请求url
     * @param map      请求参数
     * @param callback 请求回调
     */
    public static void requestPost(final String url, final Map<String, String> map, final Callback callback) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Unlike requestGet, the body is read only on 200; any other status becomes an
                    // IOException carrying the mapped message.
                    conn = openPostConnection(url, map, null);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }

                        is.close();
                        bis.close();
                        final byte[] bytes = outStream.toByteArray();
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(new String(bytes));
                                }
                            });
                        }


                    } else {
                        // For example, a 503 yields the server-error text, which is both logged
                        // and passed to onError.
                        final String message = getHttpErrorMessage(conn.getResponseCode());
                        logWarn("ResponseCode ERROR:" + message);
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(new IOException(message));
                                }
                            });
                        }
                    }
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * 打开POST连接
     *
     * @param url     地址
     * @param body    参数
     * @param heanden 请求头参数
     */
    private static HttpURLConnection openPostConnection(String url, Map<String, String> body, Map<String, String> heanden) throws IOException {
        HttpURLConnection conn;
        // A malformed url makes this constructor throw MalformedURLException, which the callers
        // catch separately.
        URL postUrl = new URL(url);

        conn = (HttpURLConnection) postUrl.openConnection();

        // Must be set before getOutputStream, otherwise getOutputStream throws.
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000); //连接超时 单位毫秒
        conn.setReadTimeout(10000); //读取超时 单位毫秒
        conn.setRequestMethod("POST");
        applyHeaders(heanden, conn);
        //POST请求参数
        String data = buildQueryString(body);
        // Opening the output stream connects, so headers must be applied before this point; the
        // encoded form body is written as UTF-8 bytes.
        OutputStream os = conn.getOutputStream();
        os.write(data.getBytes("utf-8"));
        return conn;
    }

    /**
     * 打开GET连接
     *
     * @param url     地址
     * @param params  参数
     * @param heanden 请求头参数
     */
    private static HttpURLConnection openGetConnection(String url, Map<String, String> params, Map<String, String> heanden) throws IOException {
        HttpURLConnection conn;
        // Parameters go into the URL: for url X and {v=1} the target becomes X?v=1; with no
        // parameters the URL is used unchanged.
        StringBuilder sb = new StringBuilder(url);
        if (params != null && params.size() > 0) {
            sb.append("?");
            String data = buildQueryString(params);
            sb.append(data);
        }
        URL getUrl = new URL(sb.toString());
        conn = (HttpURLConnection) getUrl.openConnection();

        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(10000); //连接超时 单位毫秒
        conn.setReadTimeout(10000);    //读取超时 单位毫秒
        conn.setRequestMethod("GET");

        applyHeaders(heanden, conn);
        // Connects right after the headers are set, because setRequestProperty throws once the
        // connection is made.
        conn.connect();
        return conn;
    }

    /**
     * 封装请求报头
     */
    private static void applyHeaders(Map<String, String> headen, HttpURLConnection conn) {
        // Null or empty headers leave the connection untouched.
        if (headen == null || headen.size() == 0) {
            return;
        }
        Set<String> keys = headen.keySet();
        for (String key :
                keys) {
            conn.setRequestProperty(key, headen.get(key));
        }
    }

    /**
     * 构建请求参数
     */
    private static String buildQueryString(Map<String, String> map) {
        // A null or empty map gives an empty string, which also keeps the trailing-delimiter
        // removal below from running on an empty builder.
        if (map == null || map.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key :
                map.keySet()) {
            // Values pass through String.valueOf, so a null value is sent as the text null; keys
            // are appended as given, and pair order follows the map's iteration order.
            sb.append(key).append("=");
            sb.append(Uri.encode(String.valueOf(map.get(key))));
            sb.append("&");
        }
        // Drops the trailing ampersand: {a=1 2, b=x} builds a=1%202&b=x& and ends as a=1%202&b=x.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static void logWarn(String msg) {
        if (logEnabled) {
            Log.w("Nimbus_Update", msg);
        }
    }

    public static void logException(Exception e) {
        if (logEnabled) {
            // The stack trace is printed only while logging is enabled.
            e.printStackTrace();
        }
    }

    /**
     * 根据exception 获得错误消息
     */
    public static String getErrorMessage(Exception error) {
        if (error != null) {

            // Checks run in this order and also match subclasses; a null error or any other
            // exception type falls through to the generic unknown-error message.
            if (error instanceof UnknownHostException) {
                return "服务器网络异常";
            } else if (error instanceof java.net.SocketTimeoutException) {
                return "网络连接超时";
            } else if (error instanceof JSONException) {
                return "Json解析异常";
            } else if (error instanceof ConnectException) {
                return "网络连接异常";
            }
        }

        return "未知异常";
    }

    public static String getHttpErrorMessage(int code) {
        // Any code of 500 or above is reported as a server error and 400 to 499 as an interface
        // error; anything else, such as 302, is reported as unknown with the code appended.
        if (code >= 500) {
            return "服务器异常";
        } else if (code >= 400 && code < 500) {
            return "接口异常";
        }
        return String.format(Locale.getDefault(), "未知异常 code = %d", code);
    }


    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager there is no network info, which isNetworkAvailable treats
        // as offline.
        if (connectivity == null) {
            return null;
        }
        return connectivity.getActiveNetworkInfo();
    }

    /**
     * 判断当前网络是否已连接
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // True only when an active network exists and reports itself connected.
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Http 请求回调接口
     */
    public interface Callback {
        /**
         * 请求成功
         */
        void onSuccess(String result);

        /**
         * 请求失败
         */
        void onError(Exception error);
    }
}
