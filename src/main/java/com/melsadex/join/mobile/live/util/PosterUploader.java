/*
 * Sends a local file's bytes with an HTTP PUT and returns the reply body as text; upload runs post
 * on a new thread and reports either the body or the exception, never both.
 */
package com.melsadex.join.mobile.live.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a local image to the file server: the bytes are PUT at the remote URL (which names
 * the file to store) and the server answers JSON with the stored image's {@code url}. Runs on its
 * own thread; the callback is called on that thread.
 */
public class PosterUploader {
    /**
     * Used for both connecting and reading, so a stalled transfer fails after 20 seconds instead
     * of holding the thread.
     */
    private static final int TIMEOUT_MS = 20000;

    public interface UploadCallback {
        void onSuccess(String response);

        void onFailure(Exception e);
    }

    public static void upload(final String localPath, final String remoteUrl, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    // Any exception, including a malformed URL or a missing file, goes to
                    // onFailure; onSuccess is called outside the try, so an exception it throws is
                    // not reported as a failed upload.
                    response = post(localPath, remoteUrl);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(response);
            }
        }, "PosterUploader").start();
    }

    private static String post(String localPath, String remoteUrl) throws IOException {
        if (localPath == null) {
            throw new IOException("no file to upload");
        }
        File file = new File(localPath);
        HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "image/jpeg");
            // Fixed-length mode sends the file size as Content-Length and streams the body without
            // buffering it all in memory.
            conn.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = conn.getOutputStream();
                copy(in, out);
                out.close();
            } finally {
                in.close();
            }
            int code = conn.getResponseCode();
            // Integer division keeps only the status class: 204 gives 2 and passes, while 404
            // gives 4 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + remoteUrl);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream reply = conn.getInputStream();
            try {
                copy(reply, body);
            } finally {
                reply.close();
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Disconnect runs even when writing, or a non-2xx status, throws.
            conn.disconnect();
        }
    }

    /**
     * Copies to end of stream in 8 KB pieces and closes neither stream, which leaves that to the
     * caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
