package cn.melsadex.android.net.imgcache;

/**
 * The URL and cache policy of one image load, made by {@link ImageRequestBuilder#createRequest}.
 */
public class ImageRequest {

    private final String url;
    private ImageFetchTask.CachePolicy cachePolicy = ImageFetchTask.CachePolicy.DEFAULT;

    ImageRequest(String url) {
        this.url = url;
    }

    String getUrl() {
        return url;
    }

    ImageFetchTask.CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(ImageFetchTask.CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy == null ? ImageFetchTask.CachePolicy.DEFAULT : cachePolicy;
    }
}
