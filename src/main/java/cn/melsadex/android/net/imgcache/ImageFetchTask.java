package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One fetch of an {@link ImageRequest} into an ImageView, done by Glide. The request's cache
 * policy picks Glide's caches, and a failed fetch is tried again up to {@code retries} times.
 * Runs on the main thread, like Glide's own into().
 */
public class ImageFetchTask {

    /** Which caches a fetch may use. */
    public enum CachePolicy {
        /** Memory cache, and the downloaded source image kept on disk. */
        DEFAULT,
        /** Neither cache: every load fetches the URL again (ad images that may change). */
        NO_CACHE
    }

    /** The task last started for each view, so a late retry never replaces a newer image. */
    private static final Map<ImageView, ImageFetchTask> latestTasks = new WeakHashMap<ImageView, ImageFetchTask>();

    private final Context context;
    private final ImageRequest request;
    private final int fadeInTime;
    private final int retries;
    private int attempt;

    ImageFetchTask(Context context, ImageRequest request, int fadeInTime, int retries) {
        this.context = context;
        this.request = request;
        this.fadeInTime = fadeInTime;
        this.retries = retries;
    }

    void into(ImageView view) {
        latestTasks.put(view, this);
        start(view);
    }

    private void start(final ImageView view) {
        DrawableRequestBuilder<String> builder = Glide.with(context).load(request.getUrl());
        if (request.getCachePolicy() == CachePolicy.NO_CACHE) {
            builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }
        if (fadeInTime > 0) {
            builder.crossFade(fadeInTime);
        } else {
            builder.dontAnimate();
        }
        if (retries > 0) {
            builder.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                           boolean isFirstResource) {
                    if (model == null || attempt >= retries) {
                        return false;
                    }
                    attempt++;
                    // Started outside Glide's callback: into() on the view clears this request.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (latestTasks.get(view) == ImageFetchTask.this) {
                                start(view);
                            }
                        }
                    });
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            });
        }
        builder.into(view);
    }
}
