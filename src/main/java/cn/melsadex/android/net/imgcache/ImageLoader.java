package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads remote images into ImageViews, cached in memory and on disk (Glide does the work).
 * getInstance(ctx).displayImage(url, view) is the plain form; with/create give a builder for
 * requests with a cache policy, a fade-in or retries.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private static ImageLoader instance;

    private final ImageRequestBuilder builder;

    private ImageLoader(Context appContext) {
        builder = new ImageRequestBuilder(appContext, 0);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(appContext(context));
        }
        return instance;
    }

    public void displayImage(String url, ImageView view) {
        builder.loadImage(url, view);
    }

    public static ImageRequestBuilder with(Context context) {
        return new ImageRequestBuilder(appContext(context), 0);
    }

    /**
     * A builder whose failed fetches are tried again up to {@code retries} times.
     */
    public static ImageRequestBuilder create(Context context, int retries) {
        return new ImageRequestBuilder(appContext(context), retries);
    }

    /**
     * Empties Glide's disk cache. The file work runs on its own thread, so this may be called
     * from the main thread.
     */
    public static void clearCache(Context context) {
        final Context appContext = appContext(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(appContext).clearDiskCache();
                } catch (Exception e) {
                    Log.w(TAG, "clearing the image disk cache failed", e);
                }
            }
        }, "image-cache-clear").start();
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
