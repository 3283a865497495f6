package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes image requests and loads them into ImageViews, with an optional fade-in. Obtained from
 * {@link ImageLoader#with(Context)} or {@link ImageLoader#create(Context, int)}.
 */
public class ImageRequestBuilder {

    private final Context context;
    private final int retries;
    private int fadeInTime;

    /**
     * @param context an application context, so loads outlive no screen
     * @param retries how many times a failed fetch is tried again
     */
    ImageRequestBuilder(Context context, int retries) {
        this.context = context;
        this.retries = Math.max(0, retries);
    }

    /** Cross-fade duration in milliseconds for loaded images; 0 shows them at once. */
    public void setFadeInTime(int fadeInTime) {
        this.fadeInTime = Math.max(0, fadeInTime);
    }

    public ImageRequest createRequest(String url) {
        return new ImageRequest(url);
    }

    public void loadImage(ImageRequest request, ImageView view) {
        new ImageFetchTask(context, request, fadeInTime, retries).into(view);
    }

    public void loadImage(String url, ImageView view) {
        loadImage(createRequest(url), view);
    }
}
